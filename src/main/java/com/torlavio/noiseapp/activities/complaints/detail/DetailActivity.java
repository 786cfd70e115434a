/*
 * Shows one complaint, taken by objectId from the intent, in two fragments added once and then
 * shown or hidden by tab. Opening the activity tab marks the complaint's messages and activity
 * read. While the screen is resumed, a SYNC_FINISHED broadcast refreshes the timeline from the
 * stored complaint. The repository is kept open for the activity's life and closed in onDestroy.
 */
package com.torlavio.noiseapp.activities.complaints.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.activities.complaints.create.RecordActivity;
import com.torlavio.noiseapp.fragments.ActivityFragment;
import com.torlavio.noiseapp.fragments.SummaryFragment;
import com.torlavio.noiseapp.libraries.GsonHelper;
import com.torlavio.noiseapp.libraries.Repositories.ActivityRepository;
import com.torlavio.noiseapp.libraries.Repositories.ComplaintRepository;
import com.torlavio.noiseapp.libraries.Repositories.MessageRepository;
import com.torlavio.noiseapp.models.Complaint;
import com.torlavio.noiseapp.models.ComplaintManager;

/**
 * One complaint in two tabs: the summary and the activity timeline. The intent carries the
 * complaint's objectId and, optionally, the tab to open (0 summary, 1 activity).
 */
public class DetailActivity extends AppCompatActivity {

    /**
     * Used both for the intent extra and for the fragments' argument bundle.
     */
    private static final String COMPLAINT_OBJECT_ID_KEY = "COMPLAINT_OBJECT_ID";
    private static final String ACTIVE_DETAIL_TAB_KEY = "ACTIVE_DETAIL_TAB";
    /**
     * The extra under which RecordActivity receives the JSON ComplaintManager.
     */
    private static final String COMPLAINT_MANAGER_KEY = "ComplaintManager";
    private static final int SUMMARY_TAB = 0;
    private static final int ACTIVITY_TAB = 1;
    private static final String SUMMARY_TAG = "Summary";
    private static final String ACTIVITY_TAG = "Activity";

    private String complaintObjectId;
    private SummaryFragment summaryFragment;
    private ActivityFragment activityFragment;
    /**
     * Opened with the activity and closed in onDestroy, after which it must not be used.
     */
    private ComplaintRepository complaintRepository = new ComplaintRepository();

    /**
     * Only registered between onResume and onPause, so a sync that finishes while the screen is
     * paused is not delivered; activityFragment is set in onCreate before that.
     */
    private BroadcastReceiver syncServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("SYNC_FINISHED")) {
                // The timeline is rebuilt from the stored complaint, which the sync may have
                // changed.
                activityFragment.onComplaintDidUpdate(complaintRepository.getByObjectId(complaintObjectId));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // Null when the intent has no objectId extra.
        complaintObjectId = getIntent().getStringExtra(COMPLAINT_OBJECT_ID_KEY);

        // Both fragments are added once and shown or hidden, so their views (and the summary's
        // map) are built only once. A recreated activity gets them back from the fragment
        // manager.
        if (savedInstanceState == null) {
            summaryFragment = SummaryFragment.newInstance();
            summaryFragment.setArguments(getFragmentArguments());
            activityFragment = ActivityFragment.newInstance();
            activityFragment.setArguments(getFragmentArguments());

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.detailContainer, summaryFragment, SUMMARY_TAG)
                    .add(R.id.detailContainer, activityFragment, ACTIVITY_TAG)
                    .commitNow();
        } else {
            summaryFragment = (SummaryFragment) getSupportFragmentManager().findFragmentByTag(SUMMARY_TAG);
            activityFragment = (ActivityFragment) getSupportFragmentManager().findFragmentByTag(ACTIVITY_TAG);
        }

        // Taken from the intent each time, so after recreation the intent's tab is shown again
        // rather than the one last chosen.
        int activeTab = getIntent().getIntExtra(ACTIVE_DETAIL_TAB_KEY, SUMMARY_TAB);

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // The tab is added already selected, before the listener exists, so no callback fires and
        // showTab is called directly below.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.TAB_SUMMARY), activeTab == SUMMARY_TAB);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.ACTIVITY), activeTab == ACTIVITY_TAB);
        showTab(activeTab);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }

            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(syncServiceReceiver, new IntentFilter("SYNC_FINISHED"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(syncServiceReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        complaintRepository.close();
    }

    private Bundle getFragmentArguments() {
        Bundle arguments = new Bundle();
        arguments.putString(COMPLAINT_OBJECT_ID_KEY, complaintObjectId);
        return arguments;
    }

    private void showTab(int tab) {
        // Only tab 1 shows the timeline; any other value, such as 0, shows the summary and hides
        // the timeline.
        Fragment shown = (tab == ACTIVITY_TAB) ? activityFragment : summaryFragment;
        Fragment hidden = (tab == ACTIVITY_TAB) ? summaryFragment : activityFragment;

        getSupportFragmentManager().beginTransaction()
                .show(shown)
                .hide(hidden)
                .commit();

        if (tab == ACTIVITY_TAB) {
            // Runs on every switch to the timeline, including when the screen opens on it.
            markActivityRead();
        }
    }

    /**
     * Seeing the timeline reads the complaint's messages and its message notifications, locally
     * and on the server.
     */
    private void markActivityRead() {
        Complaint complaint = complaintRepository.getByObjectId(complaintObjectId);
        // Both calls take the stored complaint's id, not the objectId.
        new MessageRepository().setAllMessagesRead(complaint.getId(), this);
        new ActivityRepository().setComplaintRead(complaint.getId(), this);
    }

    /**
     * The summary's add recordings button: records a new recording for this complaint, as
     * NewExistingSelectionActivity does for a chosen complaint.
     */
    public void onAddRecordingsBtnTap(View view) {
        Complaint complaint = complaintRepository.getByObjectId(complaintObjectId);

        ComplaintManager complaintManager = new ComplaintManager(false);
        complaintManager.setComplaint(complaint.getAsPojo());
        complaintManager.setAddress(complaint.getAddress().getAsPojo());

        Intent intent = new Intent(this, RecordActivity.class);
        // Sent as JSON built by GsonHelper's Gson, under the key RecordActivity reads.
        intent.putExtra(COMPLAINT_MANAGER_KEY,
                new GsonHelper().getGson().toJson(complaintManager, ComplaintManager.class));
        startActivity(intent);
    }
}
