/*
 * Shows how many recordings are still unsynced, with a spinner while a sync runs or a button while
 * they wait, and hides itself when nothing is pending or the device is offline. onCreateView
 * inflates the layout and caches the text view, spinner, button and a SyncStatus. refresh must run
 * after that, since it dereferences those fields with !!. It reads network state, the unsynced
 * count and the sync flag, then picks one of three view states, with syncInProgress keeping the
 * syncing state sticky.
 */
package com.torlavio.noiseapp.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.torlavio.noiseapp.R
import com.torlavio.noiseapp.libraries.Api.NetworkStatus
import com.torlavio.noiseapp.libraries.Repositories.RecordingRepository
import com.torlavio.noiseapp.libraries.Synchronisation.SyncStatus

class SyncStatusFragment : Fragment() {

    private var syncStatus: SyncStatus?                 = null
    private var syncTextView: TextView?                 = null
    private var syncSpinner: ProgressBar?               = null
    private var syncButton: Button?                     = null
    /**
     * Once set, this stays true until no unsynced recordings remain or the device goes offline, so
     * the syncing view persists even if SyncStatus stops reporting a sync.
     */
    private var syncInProgress: Boolean                 = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view: View? = inflater.inflate(R.layout.fragment_sync_status, container, false)

        this.syncStatus = SyncStatus(context!!)
        // The casts throw if the view or widget is missing, so these fields are non-null once
        // onCreateView returns.
        this.syncTextView = view?.findViewById<TextView>(R.id.textViewSyncStatus) as TextView
        this.syncSpinner = view?.findViewById<ProgressBar>(R.id.syncSpinner) as ProgressBar
        this.syncButton = view?.findViewById<Button>(R.id.syncBtn) as Button

        return view
    }

    fun refresh() {
        val isOnline = NetworkStatus.Factory.isOnline(context!!)
        val repo = RecordingRepository()
        val unsyncedCount = repo.getAllUnsyncedAudio(false).size
        // The repository is closed straight after counting, and only the size is kept.
        repo.close()
        val isSyncing = this.syncStatus!!.isSyncing

        if (unsyncedCount > 0 && isOnline) {
            if (isSyncing || this.syncInProgress) {
                this.syncInProgress = true
                this.setViewForRecordingsSyncing(unsyncedCount)
            } else {
                this.setViewForRecordingsWaiting(unsyncedCount)
            }
        } else {
            this.syncInProgress = false
            this.hideView()
        }
    }

    private fun setViewForRecordingsSyncing(recordingsToSync: Int) {
        var message = "$recordingsToSync ${getString(R.string.SYNC_STATUS_SYNCING_SINGULAR)}"
        // With 1 recording the singular string is used, while 3 gives "3 " followed by the plural
        // string.
        if (recordingsToSync > 1) {
            message = "$recordingsToSync ${getString(R.string.SYNC_STATUS_SYNCING_PLURAL)}"
        }

        this.syncTextView!!.text = message
        this.syncSpinner!!.visibility = View.VISIBLE
        this.syncButton!!.visibility = View.GONE
        this.view?.visibility = View.VISIBLE
    }

    private fun setViewForRecordingsWaiting(recordingsToSync: Int) {
        var message = "$recordingsToSync ${getString(R.string.SYNC_STATUS_WAITING_SINGULAR)}"
        if (recordingsToSync > 1) {
            message = "$recordingsToSync ${getString(R.string.SYNC_STATUS_WAITING_PLURAL)}"
        }

        this.syncTextView!!.text = message
        this.syncSpinner!!.visibility = View.GONE
        this.syncButton!!.visibility = View.VISIBLE
        this.view?.visibility = View.VISIBLE
    }

    private fun hideView() {
        if (this.view != null) {
            this.view?.visibility = View.GONE
        }
    }
}
