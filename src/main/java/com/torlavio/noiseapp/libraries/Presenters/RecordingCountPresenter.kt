/*
 * Shows the user's daily recording allowance in three places: a toolbar menu item reading
 * submitted/max, a fading pane on the case detail screen, and a dialog when the count is tapped.
 * Every figure comes from DailyRecordingChecker, which rebuilds its state from the repositories on
 * each call, so nothing is cached between calls. generateWarningText turns a remaining count into
 * the message shared by the pane and the dialog.
 */
package com.torlavio.noiseapp.libraries.Presenters

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.Menu
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.torlavio.noiseapp.R
import com.torlavio.noiseapp.libraries.Auth.Auth
import com.torlavio.noiseapp.libraries.Recordings.DailyRecordingChecker
import com.torlavio.noiseapp.libraries.Utils
import com.torlavio.noiseapp.models.Complaint
import com.torlavio.noiseapp.models.User

class RecordingCountPresenter(private val context: Context) {
    private val dailyRecordingChecker = DailyRecordingChecker(this.context)

    fun onRecordingCountTap(activity: Activity) {
        val recordingRemainingCount = this.dailyRecordingChecker.recordingsRemainingToday
        val title = activity.resources.getString(R.string.REPORTS_REMAINING)
        // Precondition: the provider must set a positive daily maximum, because
        // recordingsRemainingToday is null otherwise and the !! throws.
        Utils.showDialog(activity, title, this.generateWarningText(recordingRemainingCount!!))
    }

    fun presentForMenuToolbar(menu: Menu) {
        // The count item is hidden both when there is no service provider and when the provider
        // sets no daily limit.
        if (Auth.hasServiceProvider(this.context)) {
            val state = this.dailyRecordingChecker.getDailyRecordingStateForUser()
            if (state.dailyMaxRecordings != null) {
                val menuItem = menu.findItem(R.id.itemReportCount)
                // For example, 3 submitted against a limit of 5 reads "3/5".
                val text = state.recordingsSubmittedToday.toString() + "/" + state.dailyMaxRecordings
                menuItem.title = text
                // Menu item content descriptions need API 26, so older devices get only the
                // visible title.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        menu.findItem(R.id.itemReportCount).contentDescription =
                                            this.context.getString(R.string.ACCESSIBILITY_YOUVEUSED) +
                                            state.recordingsSubmittedToday +
                                            this.context.getString(R.string.ACCESSIBILITY_RECORDINGSOUTOF) +
                                            state.dailyMaxRecordings +
                                            this.context.getString(R.string.TODAY)
                }
            } else {
                menu.findItem(R.id.itemReportCount).isVisible = false
            }
        } else {
            menu.findItem(R.id.itemReportCount).isVisible = false
        }
    }

    fun presentForCaseDetail(sessionUser: User, complaint: Complaint, view: View) {

        // The status is matched by its name string, so the pane appears only for complaints that
        // are not closed, for users without a plan.
        val isComplaintClosed = complaint.status.name == "Closed"
        val hasPlan = sessionUser.plan != null

        if (!isComplaintClosed && !hasPlan) {
            val recordingRemainingCount = this.dailyRecordingChecker.recordingsRemainingToday

            // Null means there is no positive limit, so no pane is shown.
            if (recordingRemainingCount != null) {
                this.setRecordingsRemainingText(recordingRemainingCount, view)
            }
        }
    }

    private fun setRecordingsRemainingText(recordingsRemaining: Int, view: View) {
        val dailyAllowancePane = view.findViewById<RelativeLayout>(R.id.layoutDailyAllowance)
        val dailyAllowanceText = dailyAllowancePane.findViewById<TextView>(R.id.textViewDailyAllowance)

        dailyAllowancePane.visibility = View.VISIBLE
        // After five seconds the pane fades out over half a second; its visibility stays VISIBLE
        // and only its alpha drops to zero.
        dailyAllowancePane.animate()
                .alpha(0f)
                .setStartDelay(5000)
                .setDuration(500)
        dailyAllowanceText.text = this.generateWarningText(recordingsRemaining)
    }

    private fun generateWarningText(recordingsRemaining: Int): String {
        // A count of zero or below, which happens once submissions reach or pass the limit, gets
        // the allowance-used message instead.
        return if (recordingsRemaining > 0) {
            // For example, 1 picks the singular string and 2 the plural, and the parts join as
            // DAILY_MAX_1, count, noun, DAILY_MAX_2 with single spaces.
            val recordingsRemainingText: String =
                    if (recordingsRemaining > 1)
                        this.context.getString(R.string.DAILY_MAX_PLURAL)
                    else
                        this.context.getString(R.string.DAILY_MAX_SINGULAR)
            this.context.getString(R.string.DAILY_MAX_1) + " " + recordingsRemaining + " " + recordingsRemainingText + " " + this.context.getString(R.string.DAILY_MAX_2)
        } else {
            this.context.getString(R.string.DAILY_RECORDING_ALLOWANCE)
        }
    }
}
