/*
 * Builds a list dialog from the stored activity notifications. Each entry is up to three lines: a
 * title chosen by notification type, the complaint's street and city when that complaint is stored
 * locally with an address, and the short local creation date. The notifications are copied once
 * into a list, and the tap handler indexes that same list. A tap reads the complaint again from a
 * new ComplaintRepository and starts DetailActivity with the complaint's object id and the tab to
 * open. Each repository is closed after use.
 */
package com.torlavio.noiseapp.libraries;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.activities.complaints.detail.DetailActivity;
import com.torlavio.noiseapp.libraries.Repositories.ActivityRepository;
import com.torlavio.noiseapp.libraries.Repositories.ComplaintRepository;
import com.torlavio.noiseapp.models.ActivityNotification;
import com.torlavio.noiseapp.models.Complaint;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored activity notifications, newest first. A tap opens that complaint's detail: the
 * activity tab for a message, the summary otherwise.
 */
public class ActivityDialog {

    /**
     * Extra names under which the complaint id and the starting tab travel to DetailActivity.
     */
    private static final String COMPLAINT_OBJECT_ID_KEY = "COMPLAINT_OBJECT_ID";
    private static final String ACTIVE_DETAIL_TAB_KEY = "ACTIVE_DETAIL_TAB";
    /**
     * Tab positions sent as the ACTIVE_DETAIL_TAB extra: a message notification gets 1, and any
     * other type gets 0.
     */
    private static final int SUMMARY_TAB = 0;
    private static final int ACTIVITY_TAB = 1;

    public static void open(final Activity activity) {
        // The dialog items are built from this list in the same order, so the position a tap
        // reports is also an index into this list.
        final List<ActivityNotification> notifications = new ArrayList<>(new ActivityRepository().getAll());
        ComplaintRepository complaintRepository = new ComplaintRepository();
        DateFormatter dateFormatter = new DateFormatter();

        ArrayList<String> items = new ArrayList<>();
        for (ActivityNotification notification : notifications) {
            String item = getTitle(activity, notification);
            // A null complaint is allowed here: the entry then keeps only its title and date
            // lines.
            Complaint complaint = complaintRepository.getOne(notification.getNoiseComplaintId());
            if (complaint != null && complaint.getAddress() != null) {
                // For example, a message notification becomes three lines: the message title, then
                // "Street 1, Town", then the short date.
                item += "\n" + complaint.getAddress().getAddress1() + ", " + complaint.getAddress().getCity();
            }
            item += "\n" + dateFormatter.getLocalShortDateString(notification.getCreatedAt());
            items.add(item);
        }
        // One repository serves the whole loop and is closed before the dialog shows, so the tap
        // handler opens its own repository.
        complaintRepository.close();

        new MaterialDialog.Builder(activity)
                .title(R.string.ACTIVITY)
                .items(items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // position counts from 0 in items, which line up one to one with
                        // notifications.
                        openComplaint(activity, notifications.get(position));
                    }
                })
                .show();
    }

    /**
     * The three known types map to string resources. Any other type is shown as its raw type
     * string.
     */
    private static String getTitle(Activity activity, ActivityNotification notification) {
        switch (notification.getType()) {
            case ActivityNotification.ACTIVITY_NOTIFICATION_MESSAGE:
                return activity.getString(R.string.ACTIVITY_NOTIFICATION_MESSAGE);
            case ActivityNotification.ACTIVITY_NOTIFICATION_APPROVED:
                return activity.getString(R.string.ACTIVITY_NOTIFICATION_APPROVED);
            case ActivityNotification.ACTIVITY_NOTIFICATION_WAITING_APPROVAL:
                return activity.getString(R.string.WAITING_APPROVAL);
            default:
                return notification.getType();
        }
    }

    /**
     * A complaint not yet synced to this device has no detail to open.
     */
    private static void openComplaint(Activity activity, ActivityNotification notification) {
        ComplaintRepository complaintRepository = new ComplaintRepository();
        Complaint complaint = complaintRepository.getOne(notification.getNoiseComplaintId());

        if (complaint != null) {
            Intent intent = new Intent(activity, DetailActivity.class);
            intent.putExtra(COMPLAINT_OBJECT_ID_KEY, complaint.getObjectId());
            // Only the MESSAGE type opens the activity tab. Approved, waiting-approval and unknown
            // types open the summary.
            intent.putExtra(ACTIVE_DETAIL_TAB_KEY,
                    ActivityNotification.ACTIVITY_NOTIFICATION_MESSAGE.equals(notification.getType()) ? ACTIVITY_TAB : SUMMARY_TAB);
            activity.startActivity(intent);
        }
        // The repository is closed whether or not the complaint was found.
        complaintRepository.close();
    }
}
