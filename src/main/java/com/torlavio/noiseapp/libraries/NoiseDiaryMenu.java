/*
 * Fills an activity's toolbar menu with a report-count item and, for users without a plan, an
 * activity bell, and routes taps on them. Users with a plan and a stored payment transaction see
 * their own remaining report count; everyone else gets the count from RecordingCountPresenter.
 * Tapping the bell marks all activity read, opens the activity dialog and asks the activity to
 * rebuild its menu.
 */
package com.torlavio.noiseapp.libraries;

import android.app.Activity;
import android.os.Build;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.libraries.Auth.Auth;
import com.torlavio.noiseapp.libraries.PaymentPlans.PlanHelper;
import com.torlavio.noiseapp.libraries.Presenters.RecordingCountPresenter;
import com.torlavio.noiseapp.libraries.Repositories.ActivityRepository;

public class NoiseDiaryMenu {

    private Activity activity;
    private MenuInflater menuInflater;
    private Menu menu;
    private ActivityRepository activityRepository;
    private RecordingCountPresenter recordingCountPresenter;

    public NoiseDiaryMenu(Activity activity, MenuInflater menuInflater, Menu menu) {
        this.activity = activity;
        this.menuInflater = menuInflater;
        this.menu = menu;

        this.activityRepository = new ActivityRepository();
        this.recordingCountPresenter = new RecordingCountPresenter(this.activity);
    }

    /**
     * The report count is inflated before the bell, so it is added to the menu first.
     */
    public void setMenuItems() {
        this.setReportCountMenuItem();
        this.setActivityBellMenuItem();
    }

    /**
     * Returns true for the two items handled here and false for any other id, so the caller can
     * pass those on.
     */
    public boolean handleSelectedItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.itemReportCount:
                this.onReportCountTap();
                return true;
            case R.id.activityBell:
                this.onActivityBellTap();
                return true;
            default:
                return false;
        }
    }

    public void resetMenuItems() {
        // Asks the system to recreate the options menu; items are not changed in place here.
        this.activity.invalidateOptionsMenu();
    }

    private void setActivityBellMenuItem() {
        // Users with a plan get no bell at all.
        if (!Auth.hasPlan(this.activity)) {
            if (this.activityRepository.hasNewActivity()) {
                this.setActiveBellMenuItem();
            } else {
                this.setEmptyBellMenuItem();
            }
        }
    }

    private void setActiveBellMenuItem() {
        this.menuInflater.inflate(R.menu.activity_bell, this.menu);

        // MenuItem.setContentDescription exists from API 26, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.menu.findItem(R.id.activityBell).setContentDescription(this.activity.getResources().getString(R.string.ACTIVITY));
        }
    }

    private void setEmptyBellMenuItem() {
        this.menuInflater.inflate(R.menu.activity_bell_empty, this.menu);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.menu.findItem(R.id.activityBell).setContentDescription(this.activity.getResources().getString(R.string.ACTIVITY));
        }
    }

    private void setReportCountMenuItem() {
        this.menuInflater.inflate(R.menu.report_count, this.menu);

        // The title is set here only on the plan path; on the other path the presenter fills the
        // item.
        if (this.isShowingPersonalDiaryCount()) {
            MenuItem item = this.menu.findItem(R.id.itemReportCount);
            item.setTitle(PlanHelper.getFormattedReportCount(this.activity, Auth.getCurrentUser(this.activity)));
        } else {
            this.recordingCountPresenter.presentForMenuToolbar(this.menu);
        }
    }

    private boolean isShowingPersonalDiaryCount() {
        // Both a plan and a non-null payment transaction for the current user are needed; a plan
        // alone falls back to the presenter's count.
        return Auth.hasPlan(activity) && PlanHelper.getPaymentTransaction(this.activity, Auth.getCurrentUser(this.activity)) != null;
    }

    private void onActivityBellTap() {
        // Marks activity read before the menu rebuild, so the rebuild runs after the change.
        this.activityRepository.setAllRead(this.activity);
        ActivityDialog.open(this.activity);
        this.resetMenuItems();
    }

    private void onReportCountTap() {
        // Uses the same test as the menu title, so the tap matches what the item shows.
        if (this.isShowingPersonalDiaryCount()) {
            Utils.showDialog(this.activity,
                    this.activity.getResources().getString(R.string.REPORTS_REMAINING),
                    PlanHelper.getFormattedReportCount(this.activity, Auth.getCurrentUser(this.activity)) + " " + this.activity.getResources().getString(R.string.REPORTS_REMAINING_MESSAGE)
            );
        } else {
            this.recordingCountPresenter.onRecordingCountTap(this.activity);
        }
    }
}
