/*
 * Shows the signed-in user's complaints from the local store in a list grouped under today,
 * yesterday, this month and older headers, and sends taps either to the complaint detail screen or
 * into recording. Data flows from ComplaintRepository.getAll through prepareListViewData, which
 * fills the shared sections map and sortedSectionHeaders list; the anonymous SectionAdapter reads
 * both on every layout pass, and updateUI then sets the empty-state label and record button. While
 * the activity is resumed, receivers for connectivity, notification refreshes, session refreshes
 * and sync start and finish are registered, and each finished sync reloads the list. setListView
 * must run before the first fetch because prepareListViewData notifies the adapter it creates.
 */
package com.torlavio.noiseapp.activities.complaints;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.applidium.headerlistview.HeaderListView;
import com.applidium.headerlistview.SectionAdapter;
import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.activities.NavigationActivity;
import com.torlavio.noiseapp.activities.complaints.create.NewExistingSelectionActivity;
import com.torlavio.noiseapp.activities.complaints.create.RecordActivity;
import com.torlavio.noiseapp.activities.complaints.detail.DetailActivity;
import com.torlavio.noiseapp.libraries.ActivityNotificationsService;
import com.torlavio.noiseapp.libraries.Api.NetworkStateReceiver;
import com.torlavio.noiseapp.libraries.Api.NetworkStatus;
import com.torlavio.noiseapp.libraries.Auth.Auth;
import com.torlavio.noiseapp.libraries.Auth.ServerSessionChecker;
import com.torlavio.noiseapp.libraries.BlockedUserService;
import com.torlavio.noiseapp.libraries.Database.RealmHelper;
import com.torlavio.noiseapp.libraries.DateFormatter;
import com.torlavio.noiseapp.libraries.LanguageListener;
import com.torlavio.noiseapp.libraries.LanguageManager;
import com.torlavio.noiseapp.libraries.Licences.LicenceChecker;
import com.torlavio.noiseapp.libraries.PaymentPlans.IAPHelper;
import com.torlavio.noiseapp.libraries.PaymentPlans.PaymentPlan;
import com.torlavio.noiseapp.libraries.PaymentPlans.PlanHelper;
import com.torlavio.noiseapp.libraries.RatingDialog;
import com.torlavio.noiseapp.libraries.Recordings.DailyRecordingChecker;
import com.torlavio.noiseapp.libraries.Repositories.ActivityRepository;
import com.torlavio.noiseapp.libraries.Repositories.ComplaintRepository;
import com.torlavio.noiseapp.libraries.Repositories.RecordingRepository;
import com.torlavio.noiseapp.libraries.Synchronisation.SyncService;
import com.torlavio.noiseapp.libraries.Synchronisation.SyncStatus;
import com.torlavio.noiseapp.models.ActivityNotification;
import com.torlavio.noiseapp.models.Complaint;
import com.torlavio.noiseapp.models.User;
import com.torlavio.noiseapp.view.SyncStatusFragment;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ComplaintsListActivity extends NavigationActivity implements LanguageListener, NetworkStateReceiver.NetworkStateReceiverListener {
    /**
     * Assigned only by prepareIAP, and only when a payment plan resolves for the current user, so
     * it stays null otherwise.
     */
    private IAPHelper iapHelper;

    /**
     * fetchComplaints reloads only while this flag is false.
     */
    private Boolean isFetchingComplaints = false;
    private LayoutInflater inflater;
    /**
     * Maps each section header string to its complaints, kept in the order the repository returned
     * them.
     */
    private HashMap<String, ArrayList<Complaint>> sections;
    /**
     * Section order by first appearance, used as the index into sections. For complaints updated
     * yesterday, today, yesterday, it becomes [yesterday, today], and the yesterday entry holds
     * two complaints.
     */
    private ArrayList<String> sortedSectionHeaders;
    private SectionAdapter listViewAdapter = null;

    private NetworkStateReceiver networkStateReceiver;

    /**
     * On REFRESH_NOTIFICATIONS it resets the navigation menu items when the menu exists, then
     * starts a sync that keeps queued work.
     */
    private BroadcastReceiver activityNotificationsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("REFRESH_NOTIFICATIONS")) {
                if (noiseDiaryMenu != null) {
                    noiseDiaryMenu.resetMenuItems();
                }
                startSync(false);
            }
        }
    };

    /**
     * Relays the sync service's start and finish broadcasts so the status view refreshes and the
     * list reloads after a sync.
     */
    private BroadcastReceiver syncServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("SYNC_STARTED")) {
                didStartSync();
            }

            if (intent.getAction().equals("SYNC_FINISHED")) {
                didFinishSync();
            }
        }
    };

    /**
     * After a session refresh it re-runs the agreement checks for this activity, passing false as
     * the second argument.
     */
    private BroadcastReceiver serverSessionRefreshedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("SESSION_REFRESHED")) {
                new LicenceChecker().checkAllAgreements(ComplaintsListActivity.this, false);
            }
        }
    };


    /**
     * updateUI reads its current revision to pick the empty-list text.
     */
    private SyncStatus syncStatus = new SyncStatus(this);
    /**
     * Caps recordings for users without a plan in onRecordBtnTap.
     */
    private DailyRecordingChecker dailyRecordingChecker = new DailyRecordingChecker(this);
    private SyncStatusFragment syncStatusFragment;

    /**
     * Held for the whole activity lifetime because the adapter reads the results it returns; it is
     * closed in onDestroy.
     */
    private ComplaintRepository complaintRepository = new ComplaintRepository();

    /**
     * Extra key under which a tapped complaint's object id is passed to DetailActivity.
     */
    private static final String COMPLAINT_OBJECT_ID_KEY = "COMPLAINT_OBJECT_ID";
    /**
     * Name of the private preferences file that holds the rating-dialog counters.
     */
    private static final String PREFS_KEY = "Preferences";

    // ////////////////// Lifecycle

    public void onDestroy() {
        super.onDestroy();
        // Closed after super.onDestroy, once nothing else in the activity still reads the
        // repository's results.
        complaintRepository.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, and super.onCreate is
        // where the content view used below comes from, so this call goes first.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        prepareIAP();

        inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sections = new HashMap<String, ArrayList<Complaint>>();
        sortedSectionHeaders = new ArrayList<String>();
        // Builds the adapter before fetchComplaints, whose prepareListViewData calls
        // notifyDataSetChanged on it.
        setListView();
        fetchComplaints();
        showToast();
        showRatingDialog();

        // Created here, but registered and unregistered only in onResume and onPause.
        networkStateReceiver = new NetworkStateReceiver();
        networkStateReceiver.addListener(this);

        LanguageManager.getInstance(this).setLanguageListener(this);

        // Looked up after super.onCreate has set the content; refreshSyncStatusView relies on this
        // fragment.
        syncStatusFragment = (SyncStatusFragment) getSupportFragmentManager().findFragmentById(R.id.syncStatusFragment);

        checkBlockedUserStatus();
        updateActivityNotifications();
    }

    /**
     * Does nothing while offline. clearQueued is true only for a manual sync tap, and the
     * CLEAR_QUEUED extra is added only in that case. ContextCompat uses startForegroundService on
     * newer Android versions and plain startService on older ones.
     */
    private void startSync(Boolean clearQueued) {
        if (NetworkStatus.Factory.isOnline(this)) {
            Intent i = new Intent(getApplicationContext(), SyncService.class);

            if (clearQueued) {
                i.putExtra("CLEAR_QUEUED", true);
            }

            ContextCompat.startForegroundService(this, i);
        }
    }

    /**
     * Stops the sync service whether or not it is running; onNetworkUnavailable calls it after
     * connectivity drops.
     */
    private void stopSync() {
        Intent i = new Intent(getApplicationContext(), SyncService.class);
        stopService(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Purchase flow results are offered to the billing helper first, and only results it does
        // not handle reach the superclass.
        if (!iapHelper.getIabHelper().handleActivityResult(
                requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sync starts 100 ms after resume, posted to the main thread's queue instead of running
        // inside onResume.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startSync(false);
            }
        }, 100);


        // Each registration here is paired with an unregister in onPause, so the receivers listen
        // only while the activity is in the foreground.
        registerReceiver(networkStateReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(activityNotificationsReceiver, new IntentFilter(
                "REFRESH_NOTIFICATIONS"));

        registerReceiver(serverSessionRefreshedReceiver, new IntentFilter(
                "SESSION_REFRESHED"));

        IntentFilter syncServiceFilter = new IntentFilter();
        syncServiceFilter.addAction("SYNC_STARTED");
        syncServiceFilter.addAction("SYNC_FINISHED");

        registerReceiver(syncServiceReceiver, syncServiceFilter);

        // Stores the server session status on every resume.
        refreshServerSession();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Mirrors the four registrations in onResume; Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered, so both lists must stay in step.
        if (networkStateReceiver != null) {
            unregisterReceiver(networkStateReceiver);
        }

        if (activityNotificationsReceiver != null) {
            unregisterReceiver(activityNotificationsReceiver);
        }

        if (syncServiceReceiver != null) {
            unregisterReceiver(syncServiceReceiver);
        }

        if (serverSessionRefreshedReceiver != null) {
            unregisterReceiver(serverSessionRefreshedReceiver);
        }
    }

    @Override
    public void onUpdateLanguage() {
        // Recreating the activity rebuilds every view with the newly chosen language.
        recreate();
    }

    @Override
    public void onNetworkAvailable() {
        refreshSyncStatusView();
    }

    @Override
    public void onNetworkUnavailable() {
        refreshSyncStatusView();
        // Once connectivity drops, the status view is refreshed and the sync service is stopped.
        stopSync();
    }


    /**
     * Reloads complaints from the local store so rows written by the sync appear, then refreshes
     * the status view and the menu items.
     */
    public void didFinishSync() {
        fetchComplaints();
        refreshSyncStatusView();

        if (noiseDiaryMenu != null) {
            noiseDiaryMenu.resetMenuItems();
        }
    }

    public void didStartSync() {
        refreshSyncStatusView();
    }

    /**
     * Starts the blocked-user service only when a user is signed in.
     */
    private void checkBlockedUserStatus() {
        User user = Auth.getCurrentUser(this);

        if (user != null) {
            Context context = getApplicationContext();
            Intent i = new Intent(getApplicationContext(), BlockedUserService.class);
            ContextCompat.startForegroundService(context, i);
        }
    }

    private void refreshServerSession() {
        Context context = getApplicationContext();
        ServerSessionChecker serverSessionChecker = new ServerSessionChecker(context);

        serverSessionChecker.storeSessionStatus();
    }

    /**
     * Starts the activity notification service only when a user is signed in.
     */
    private void updateActivityNotifications() {
        User user = Auth.getCurrentUser(this);

        if (user != null) {
            Context context = getApplicationContext();
            Intent i = new Intent(getApplicationContext(), ActivityNotificationsService.class);
            ContextCompat.startForegroundService(context, i);
        }
    }

    /**
     * Any exception while resolving the plan is swallowed, which leaves iapHelper unset without
     * stopping onCreate.
     */
    private void prepareIAP() {
        try {
            User user = Auth.getCurrentUser(this);
            PaymentPlan paymentPlan = PlanHelper.getPlan(ComplaintsListActivity.this, user);

            if (paymentPlan != null) {
                this.iapHelper = new IAPHelper(ComplaintsListActivity.this, paymentPlan.getProductId());
            }

        } catch (Exception e) {
        }
    }

    /**
     * The Toast extra is removed after it is shown, so a recreate, which reuses this intent, does
     * not show it a second time.
     */
    private void showToast() {
        String toast = this.getIntent().getStringExtra("Toast");

        if (toast != null) {
            this.getIntent().removeExtra("Toast");
            Toast.makeText(ComplaintsListActivity.this, toast, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the rating prompt when there are at least 10 recordings, at least 3 recorded app
     * opens, and no completed review. For example, 12 recordings and 3 opens shows it; 9
     * recordings does not. This method only reads AppOpenCount and never increments it.
     */
    private void showRatingDialog() {
        RecordingRepository repo = new RecordingRepository();

        SharedPreferences prefs = getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        int openCount = prefs.getInt("AppOpenCount", 0);
        int recordingsCount = repo.getTotalRecordings();

        if (recordingsCount >= 10 && !prefs.getBoolean("CompletedReview", false) && openCount >= 3) {
            new RatingDialog(this).open();
        }
    }

    /**
     * Rebuilds both section structures from every complaint of the signed-in user, then updates
     * the empty-state UI; with no signed-in user nothing changes.
     */
    private void fetchComplaints() {
        User user = Auth.getCurrentUser(this);
        if (user != null && this.isFetchingComplaints == false) {
            RealmResults<Complaint> list = complaintRepository.getAll(user.getId());
            this.prepareListViewData(list);
            this.updateUI();
        }
    }

    /**
     * Three states: with no sections and revision 0, the please-wait text shows and record stays
     * hidden; with no sections and any other revision, the tap-to-begin text and record button
     * show; when sections exist, only the record button shows.
     */
    private void updateUI() {
        TextView textViewBeginLabel = findViewById(R.id.textViewBegin);
        ImageButton recordBtn = findViewById(R.id.recordBtn);

        textViewBeginLabel.setVisibility(View.INVISIBLE);
        recordBtn.setVisibility(View.INVISIBLE);

        if (sections.isEmpty()) {
            if (this.syncStatus.getCurrentRevision() == 0) {
                textViewBeginLabel.setText(R.string.PLEASE_WAIT);
                recordBtn.setVisibility(View.INVISIBLE);
                textViewBeginLabel.setVisibility(View.VISIBLE);
                textViewBeginLabel.bringToFront();
            } else {
                textViewBeginLabel.setText(R.string.TAP_BEGIN);
                textViewBeginLabel.setVisibility(View.VISIBLE);
                textViewBeginLabel.bringToFront();
                recordBtn.setVisibility(View.VISIBLE);
            }
        } else {
            textViewBeginLabel.setVisibility(View.INVISIBLE);
            recordBtn.setVisibility(View.VISIBLE);
        }
        recordBtn.bringToFront();
    }




    /**
     * Checks run from narrowest to widest, so a date from today returns the today header even
     * though it is also in this month.
     */
    private String getSectionHeader(Date date) {
        Boolean isToday = isToday(date);
        Boolean isYesterday = isYesterday(date);
        Boolean isThisMonth = isThisMonth(date);

        if (isToday) {
            return getResources().getString(R.string.TODAY);
        } else if (isYesterday) {
            return getResources().getString(R.string.YESTERDAY);
        } else if (isThisMonth) {
            return getResources().getString(R.string.THIS_MONTH);
        } else {
            return getResources().getString(R.string.OLDER);
        }
    }

    /**
     * Matches year and day of year in the default time zone and locale calendar.
     */
    private boolean isToday(Date date) {
        Date now = new Date();

        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(now);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date);
        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1
                .get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Moving now back one day before comparing handles year boundaries. On 1 January the
     * comparison day becomes 31 December of the previous year, so a complaint from that day still
     * matches.
     */
    private boolean isYesterday(Date date) {
        Date now = new Date();

        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(now);

        cal1.add(Calendar.DATE, -1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date);
        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1
                .get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Matches calendar year and month, so dates from earlier days in the current month fall under
     * this month.
     */
    private boolean isThisMonth(Date date) {
        Date now = new Date();

        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(now);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date);
        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1
                .get(Calendar.MONTH) == cal2.get(Calendar.MONTH));
    }

    /**
     * Clears both structures before regrouping, so reloading never duplicates rows; an empty
     * result leaves zero sections for updateUI.
     */
    private void prepareListViewData(RealmResults<Complaint> complaints) {
        String sectionHeader = "";

        sortedSectionHeaders.clear();
        sections.clear();

        if (!complaints.isEmpty()) {
            for (Complaint complaint : complaints) {
                sectionHeader = getSectionHeader(complaint.getUpdatedAt());
                ArrayList<Complaint> sectionComplaints = null;

                // The first complaint with a new header creates its list and fixes that header's
                // position in sortedSectionHeaders.
                if (sections.get(sectionHeader) == null) {
                    sectionComplaints = new ArrayList<Complaint>();
                    sectionComplaints.add(complaint);
                    sortedSectionHeaders.add(sectionHeader);
                } else {
                    sectionComplaints = sections.get(sectionHeader);
                    sectionComplaints.add(complaint);
                }

                sections.put(sectionHeader, sectionComplaints);
            }
        }

        // Tells the list to re-query section and row counts from the rebuilt data.
        listViewAdapter.notifyDataSetChanged();
    }

    private void setListView() {
        final HeaderListView headerListView = new HeaderListView(
                ComplaintsListActivity.this);

        listViewAdapter = new SectionAdapter() {

            @Override
            public int numberOfSections() {
                return sections.size();
            }

            @Override
            public int numberOfRows(int section) {
                // Negative or out-of-range section indexes report zero rows instead of failing.
                if (section < 0) {
                    return 0;
                }

                try {
                    String sectionKeyName = sortedSectionHeaders.get(section);
                    return sections.get(sectionKeyName).size();
                } catch (IndexOutOfBoundsException exception) {
                    return 0;
                }
            }

            @Override
            public Object getRowItem(int section, int row) {
                // Returns no item for any row; clicks instead look up the complaint through the
                // section lists.
                return null;
            }

            @Override
            public View getRowView(int section, int row, View convertView,
                                   ViewGroup parent) {

                // Each row inflates a new view and does not reuse convertView.
                String sectionName = sortedSectionHeaders.get(section);
                Complaint complaint = sections.get(sectionName).get(row);

                convertView = inflater.inflate(
                        R.layout.fragment_complaints_list_item, parent, false);

                TextView titleLabel = (TextView) convertView
                        .findViewById(R.id.titleLabel);

                TextView statusLabel = (TextView) convertView
                        .findViewById(R.id.statusLabel);

                TextView unreadLabel = (TextView) convertView
                        .findViewById(R.id.unreadLabel);

                String dateString = new DateFormatter().getLocalShortDateString(complaint.getUpdatedAt());
                TextView dateLabel = (TextView) convertView
                        .findViewById(R.id.dateLabel);

                ImageView imageView = convertView.findViewById(R.id.image);

                // Without an address the title keeps the text from the layout.
                if (complaint.getAddress() != null) {
                    titleLabel.setText(complaint.getAddress().getAddress1() + ", " + complaint.getAddress().getCity());
                }

                dateLabel.setText(dateString);
                statusLabel.setText(complaint.getStatus().getTranslatedName(ComplaintsListActivity.this));
                statusLabel.setTextColor(getResources().getColorStateList(complaint.getStatus().getTextColour()));

                // The icon is found by drawable name, synced or unsynced, through getIdentifier on
                // this package.
                Boolean synced = RealmHelper.isSynced(complaint);
                String resourceName = (synced) ? "synced" : "unsynced";

                imageView.setImageResource(getResources().getIdentifier(resourceName, "drawable",
                        getPackageName()));

                if (!synced) {
                    imageView.setContentDescription("This case has not been synced.");
                }

                // Unread messages are queried per row on every bind; the count badge is hidden
                // when there are none.
                RealmResults<ActivityNotification> notifications = new ActivityRepository().getAllUnreadMessages(complaint.getId());

                if (notifications.size() > 0) {
                    unreadLabel.setVisibility(View.VISIBLE);
                    unreadLabel.setText(String.valueOf(notifications.size()));
                } else {
                    unreadLabel.setVisibility(View.INVISIBLE);
                }


                return convertView;
            }

            @Override
            public boolean hasSectionHeaderView(int section) {
                // Every section shows a header view.
                return true;
            }

            @Override
            public View getSectionHeaderView(int section, View convertView,
                                             ViewGroup parent) {

                convertView = inflater.inflate(
                        R.layout.fragment_complaints_list_header, parent, false);

                // Set the section title in the list
                TextView sectionTitle = (TextView) convertView
                        .findViewById(R.id.headerLabel);
                sectionTitle.setText(sortedSectionHeaders.get(section));

                return convertView;
            }

            @Override
            public void onRowItemClick(AdapterView<?> parent, View view,
                                       int section, int row, long id) {
                super.onRowItemClick(parent, view, section, row, id);
                // Finds the complaint with the same section and row lookup that getRowView uses.
                String sectionName = sortedSectionHeaders.get(section);
                Complaint complaint = sections.get(sectionName).get(row);

                Intent detailActivity = new Intent(ComplaintsListActivity.this,
                        DetailActivity.class);
                detailActivity.putExtra(COMPLAINT_OBJECT_ID_KEY,
                        complaint.getObjectId());
                startActivity(detailActivity);
            }
        };

        // The list is created in code and added into the content layout, not declared in XML.
        headerListView.setAdapter(listViewAdapter);

        headerListView.getListView().setBackgroundResource(
                android.R.color.white);
        headerListView.getListView().setDrawSelectorOnTop(true);
        ((RelativeLayout) findViewById(R.id.content)).addView(headerListView);
    }

    // ///////////////////// NetworkStatus

    public void refreshSyncStatusView() {
        // Delegates to the fragment found in onCreate.
        syncStatusFragment.refresh();
    }

    // ////////////////// Actions

    public void onSyncBtnTap(View view) {
        // A manual sync passes true, so the service is asked to clear queued work.
        startSync(true);
    }

    /**
     * When a plan exists, has expired, and no payment transaction is being saved, the product
     * offer opens. When there is no plan and the daily limit is reached, a toast explains it.
     * Otherwise, users with existing complaints choose between new and existing, and users with
     * none go straight to recording.
     */
    public void onRecordBtnTap(View view) {
        if (Auth.hasPlan(this)
                && !iapHelper.isSavingPaymentTransaction()
                && PlanHelper.hasUserPlanExpired(
                ComplaintsListActivity.this,
                Auth.getCurrentUser(this))) {
            iapHelper.showProductDetails();
        } else if (!Auth.hasPlan(this) && dailyRecordingChecker.hasReachedMaximum()) {
            Toast.makeText(this, R.string.DAILY_RECORDING_ALLOWANCE,
                    Toast.LENGTH_LONG).show();
        } else {
            if (this.sections.size() > 0) {
                Intent intent = new Intent(this, NewExistingSelectionActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, RecordActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing this activity.
        moveTaskToBack(true);
    }
}
