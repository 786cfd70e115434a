/*
 * Runs the hold-to-record step of a complaint: holding the record button records audio, draws a
 * live level graph, shows a 0 to 30 second counter and starts location lookup, while releasing it
 * or reaching the limit stops all of these and toggles the record, play, reset and next buttons.
 * Recording needs audio and storage permission; otherwise the missing permissions, location
 * included, are requested and a warning shows if audio or storage is refused. Play, reset and next
 * all act on the same AudioManager file, and next stores it as a Recording in the inherited
 * complaint manager before moving to DurationActivity. isRecording, the timer and the handler loop
 * are shared state switched together by onRecordBtnDown and onRecordBtnUp.
 */
package com.torlavio.noiseapp.activities.complaints.create;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.libraries.AudioManager;
import com.torlavio.noiseapp.libraries.Auth.Auth;
import com.torlavio.noiseapp.libraries.RecordingVerifier;
import com.torlavio.noiseapp.models.Complaint;
import com.torlavio.noiseapp.models.ComplaintManager;
import com.torlavio.noiseapp.models.Recording;
import com.torlavio.noiseapp.models.User;
import com.torlavio.noiseapp.view.RecorderVisualizerView;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RecordActivity extends ManagerActivity {

    /**
     * Matched in onRequestPermissionsResult, so only results of this activity's own request are
     * examined.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1;
    /**
     * Last second the counter shows; the tick after it stops the recording (see startTimer).
     */
    private static final int TIMER_LIMIT = 30;

    private RecorderVisualizerView mVisualizerView;
    /**
     * Keeps the visualizer loop going and makes onRecordBtnUp do nothing when no recording was
     * started, e.g. a touch refused for lack of permissions.
     */
    private Boolean isRecording = false;
    private Timer timer;
    private AudioManager mAudioManager;
    private MaterialDialog warningMaterialDialog = null;
    private MaterialDialog shortRecordingDialog = null;
    private MaterialDialog lowFrequencyDialog = null;

    /**
     * Lets the low-frequency dialog appear once per recording; cleared on each stop so the next
     * recording can show it again.
     */
    private Boolean lowFrequencyWarningShown = false;

    /**
     * Created on the activity's thread, so posted visualizer updates run on the UI thread where
     * the view may be invalidated.
     */
    private Handler handler = new Handler();
    Runnable updateVisualizer = new Runnable() {
        @Override
        public void run() {
            // The loop reposts itself every 50 ms, about 20 samples a second, and ends by not
            // reposting once isRecording is false; onRecordBtnUp also removes any pending post.
            if (isRecording) {
                // The amplitude is truncated to an int before it is added to the graph.
                int amplitudeDb = (int) mAudioManager.getAmplitudeDb();
                mVisualizerView.addAmplitude(amplitudeDb);
                mVisualizerView.invalidate();

                handler.postDelayed(this, 50);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        mAudioManager = new AudioManager(this);
        initListeners();

        mVisualizerView = findViewById(R.id.visualizerView);

        // Built once here and reused; updateViewForStopped shows it only if it is not already
        // visible.
        shortRecordingDialog = new MaterialDialog.Builder(this)
                .title(R.string.SHORT_RECORDING_WARN_TITLE)
                .content(R.string.SHORT_RECORDING_WARN_MESSAGE)
                .positiveText(R.string.OK)
                .build();
    }

    /*
     * checks for permissions and requests permissions if
     * any are denied
     */
    private void requestMultiplePermissions() {
        // Granted permissions are left out, so with only audio missing the request holds just
        // RECORD_AUDIO, and with none missing no request is made.
        int fineLocationCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int audioCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        int externalStorageCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (fineLocationCheck != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (audioCheck != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
        }

        if (externalStorageCheck != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (permissions.length == 0)
            return;

        // Location is not needed to record, so only a denied audio or storage permission warns.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE: {
                // Each denied audio or storage entry calls showWarningDialog, which keeps a single
                // dialog and skips show while it is visible, so two denials still give one dialog.
                for (int i = 0; i < grantResults.length; i++) {
                    if (!permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)
                            && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        showWarningDialog();
                    }
                }
            }
        }
    }

    /*
     * shows a warning dialog when a required permission is denied
     */
    private void showWarningDialog() {
        // Built lazily on the first denial and reused after that.
        if (warningMaterialDialog == null) {
            warningMaterialDialog = new MaterialDialog.Builder(this)
                    .title(R.string.PERMISSION_WARN_TITLE)
                    .content(R.string.PERMISSION_WARN_CONTENT)
                    .positiveText(R.string.OK)
                    .build();
        }

        if (!warningMaterialDialog.isShowing()) {
            warningMaterialDialog.show();
        }
    }

    public void onRecordBtnDown() {
        // Location is not checked here; only audio and storage gate recording, and the else branch
        // asks for whatever is missing, location included.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            // Set before updateVisualizer is posted, because the runnable exits without reposting
            // while the flag is false.
            isRecording = true;
            startTimer();

            updateViewForRecording();

            // start the recording
            mAudioManager.startRecording();

            // start getting the user's location
            addressManager.getLocation();

            handler.post(updateVisualizer);
        } else {
            requestMultiplePermissions();
        }
    }

    public void onRecordBtnUp() {
        if (isRecording) {
            // Removing the pending callback first stops graph updates before the recorder itself
            // is stopped.
            handler.removeCallbacks(updateVisualizer);
            mAudioManager.stopRecording();
            // Toggles the four buttons; onResetBtnTap toggles them back, so the two calls must
            // stay paired to return to the record layout.
            switchButtons();
            stopTimer();

            updateViewForStopped();
            isRecording = false;
            // Re-arms the one-time low-frequency warning for the next playback.
            lowFrequencyWarningShown = false;
        }
    }

    /**
     * Shows the playing label, starts playback and, once per recording, shows the low-frequency
     * warning.
     */
    public void onPlayBtnTap(View view) {
        updateViewForPlaying();

        mAudioManager.startPlaying(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                TextView textViewPlaying = findViewById(R.id.textViewPlaying);
                TextView textViewStopped = findViewById(R.id.textViewStopped);

                // Switches to the stopped label only if the playing label is still visible, so a
                // reset during playback, which hides both, is not undone.
                if (textViewPlaying.getVisibility() == View.VISIBLE) {
                    textViewPlaying.setVisibility(View.GONE);
                    textViewStopped.setVisibility(View.VISIBLE);
                }
            }
        });

        if (!lowFrequencyWarningShown) {
            // create the low frequency warning dialog
            if (lowFrequencyDialog == null && hasWindowFocus()) {
                lowFrequencyDialog = new MaterialDialog.Builder(this)
                        .title(R.string.LOW_FREQUENCY_WARN_TITLE)
                        .content(R.string.LOW_FREQUENCY_WARN_MESSAGE)
                        .positiveText(R.string.OK)
                        .build();
            }

            // show the warning dialog
            if (lowFrequencyDialog != null && !lowFrequencyDialog.isShowing() && hasWindowFocus()) {
                lowFrequencyDialog.show();
                lowFrequencyWarningShown = true;
            }
        }
    }

    public void onResetBtnTap(View view) {
        // Order: labels and graph cleared, buttons toggled back, recording file removed and
        // location updates stopped, then the timer from the last startTimer cancelled.
        resetView();
        switchButtons();
        reset();
        stopTimer();
    }

    public void onNextBtnTap(View view) {
        // Playback is stopped before the recording is handed on.
        mAudioManager.stopPlaying();

        // Must run before createRecording, which reads the complaint's objectId through
        // complaintManager.
        createComplaintManager();
        createRecording();
        transitionToNextActivity(DurationActivity.class);
    }

    /*
     * creates the complaintManager
     */
    private void createComplaintManager() {
        // An existing inherited manager is kept; only when none exists is a new complaint for the
        // current user, with an empty recording list, wrapped in a new one.
        if (complaintManager == null) {
            User currentUser = Auth.getCurrentUser(this);

            // create a new complaint
            Complaint complaint = new Complaint();
            complaint.setRecordings(new RealmList<Recording>());
            complaint.setUser(currentUser);

            // create a new complaint manager
            complaintManager = new ComplaintManager(complaint, null, null, true);
        }
    }

    private void createRecording() {
        // create a recording
        String complaintObjectId = complaintManager.getComplaint().getObjectId();
        // The recording points at the AudioManager's file by name and path and links to the
        // complaint by its objectId.
        Recording recording = new Recording(mAudioManager.getFileName(), mAudioManager.getFilePath(), complaintObjectId);

        complaintManager.setRecording(recording);

        // This activity is passed as both constructor arguments; verification starts only after
        // the recording is set on the manager.
        RecordingVerifier recordingVerifier = new RecordingVerifier(this, this);
        recordingVerifier.verifyRecordingAsynchronously();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Home in the action bar discards the recording and stops location updates before the
            // default handling runs.
            reset();
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * stops playback, removes the recording and stops location updates
     */
    private void reset() {
        // The null check covers calls before onCreate has built mAudioManager; location updates
        // are stopped either way.
        if (mAudioManager != null) {
            mAudioManager.stopPlaying();
            mAudioManager.remove();
        }
        addressManager.stopLocationUpdates();
    }

    /*
     * update the timer
     */
    private void startTimer() {
        // A new Timer for each recording; stopTimer cancels only this latest one.
        timer = new Timer();
        final TextView textViewTimer = findViewById(R.id.textViewTimer);
        textViewTimer.setText("0");
        timer.scheduleAtFixedRate(new TimerTask() {
            // Per-task counter, so every recording counts again from 0.
            private Integer count = 0;

            @Override
            public void run() {
                // TimerTask runs on a background thread, so the view update and the stop call are
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Trace: ticks at 0 s to 30 s show 0 to 30 and leave count at 31; the tick
                        // at about 31 s finds 31 above TIMER_LIMIT and calls onRecordBtnUp, which
                        // cancels this timer.
                        if (count <= TIMER_LIMIT) {
                            textViewTimer.setText(count.toString());
                            // Spoken label for accessibility, e.g. "5 seconds".
                            textViewTimer.setContentDescription(count.toString() + " seconds");
                            count++;
                        } else {
                            onRecordBtnUp();
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    private void stopTimer() {
        timer.cancel();
    }

    /*
     * Switches the views to be displayed
     */
    private void switchButtons() {
        final ImageButton recordBtn = findViewById(R.id.recordBtn);
        final ImageButton playBtn = findViewById(R.id.playBtn);
        final ImageButton resetBtn = findViewById(R.id.resetBtn);
        final ImageButton nextBtn = findViewById(R.id.nextBtn);

        // Each button flips between GONE and VISIBLE from its current state, so two calls restore
        // the starting layout.
        recordBtn.setVisibility(recordBtn.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        playBtn.setVisibility(playBtn.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        resetBtn.setVisibility(resetBtn.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        nextBtn.setVisibility(nextBtn.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
    }

    /*
     * change visibility for different views recording
     * changes view from intial to vizualizing the recording
     */
    private void updateViewForRecording() {
        final TextView textViewRecording = findViewById(R.id.textViewRecording);
        final TextView textViewIntro = findViewById(R.id.textViewIntroFirst);
        final TextView textViewTimer = findViewById(R.id.textViewTimer);

        textViewRecording.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the intro's space, so the surrounding views do not
        // shift.
        textViewIntro.setVisibility(View.INVISIBLE);
        textViewTimer.setVisibility(View.VISIBLE);
    }

    /*
     * change visibility for different views playing
     * changes view from recording / stopped to playing
     */
    private void updateViewForPlaying() {
        final TextView textViewRecording = findViewById(R.id.textViewRecording);
        final TextView textViewPlaying = findViewById(R.id.textViewPlaying);
        final TextView textViewStopped = findViewById(R.id.textViewStopped);

        textViewRecording.setVisibility(View.INVISIBLE);
        textViewPlaying.setVisibility(View.VISIBLE);
        textViewStopped.setVisibility(View.INVISIBLE);
    }

    /*
     * resets the view
     */
    private void resetView() {
        final TextView textViewRecording = findViewById(R.id.textViewRecording);
        final TextView textViewIntro = findViewById(R.id.textViewIntroFirst);
        final TextView textViewTimer = findViewById(R.id.textViewTimer);
        final TextView textViewPlaying = findViewById(R.id.textViewPlaying);
        final TextView textViewStopped = findViewById(R.id.textViewStopped);

        textViewRecording.setVisibility(View.INVISIBLE);
        textViewIntro.setVisibility(View.VISIBLE);
        textViewTimer.setVisibility(View.INVISIBLE);
        textViewPlaying.setVisibility(View.INVISIBLE);
        textViewStopped.setVisibility(View.INVISIBLE);

        // Clears the amplitude graph drawn during the last recording.
        mVisualizerView.clear();
    }

    /*
     * change visbility for different views stopped
     * changes view from recording to stopped
     */
    private void updateViewForStopped() {
        final TextView textViewStopped = findViewById(R.id.textViewStopped);
        final TextView textViewRecording = findViewById(R.id.textViewRecording);

        // A track length under 5000 shows the short-recording warning, only with window focus and
        // never twice at once; the labels still switch to stopped.
        if (mAudioManager.getTrackLength() < 5000) {
            if (!shortRecordingDialog.isShowing() && hasWindowFocus()) {
                shortRecordingDialog.show();
            }
        }

        textViewStopped.setVisibility(View.VISIBLE);
        textViewRecording.setVisibility(View.INVISIBLE);
    }

    private void initListeners() {
        ImageButton recordBtn = findViewById(R.id.recordBtn);
        recordBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming ACTION_DOWN is needed for the view to receive the later ACTION_UP.
                // A cancelled touch ends the recording as lifting the finger does.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    onRecordBtnDown();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    onRecordBtnUp();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Discards the recording and stops location updates before the activity is left.
        reset();
        super.onBackPressed();
    }

    @Override
    public boolean onNavigateUp() {
        // Same cleanup as back, for up navigation.
        reset();
        return super.onNavigateUp();
    }
}
