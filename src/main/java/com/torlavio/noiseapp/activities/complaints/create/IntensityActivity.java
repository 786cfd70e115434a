/*
 * Records how loud the noise is with a seek bar, plus an optional free-text comment, on the
 * manager's recording. Seek bar changes go straight to the recording, and the comment is copied on
 * next and on stop. Next leads to the address screen for a new complaint and straight to
 * confirmation otherwise.
 */
package com.torlavio.noiseapp.activities.complaints.create;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.google.android.material.textfield.TextInputLayout;
import com.torlavio.noiseapp.R;

public class IntensityActivity extends ManagerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intensity);

        initSeekBarListener();

    }

    @Override
    protected void onStart() {
        super.onStart();

        updateUI();

    }

    @Override
    protected void onStop() {
        super.onStop();

        // The comment is kept in the manager, which onStart shows again.
        saveComment();

    }

    public void onNextBtnTap(View v) {

        saveComment();

        // An existing complaint already has its address, so that step is skipped.
        if (complaintManager.isNewComplaint()) {

            transitionToNextActivity(AddressActivity.class);

        } else {

            transitionToNextActivity(ConfirmationActivity.class);

        }

    }

    private void saveComment() {

        EditText comment = ((TextInputLayout)findViewById(R.id.editTextComment)).getEditText();
        complaintManager.getRecording().setComment(comment.getText().toString());

    }

    private void initSeekBarListener() {

        SeekBar seekBar = (SeekBar)findViewById(R.id.seekBar);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Every move of the bar, by the user or by code, is written to the recording at
                // once.
                complaintManager.getRecording().setIntensity(progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }

        });

    }

    private void updateUI() {

        SeekBar seekBar = (SeekBar)findViewById(R.id.seekBar);
        EditText comment = ((TextInputLayout)findViewById(R.id.editTextComment)).getEditText();

        Integer intensity = complaintManager.getRecording().getIntensity();

        // A stored intensity moves the bar, which can fire the listener and write the same value
        // back.
        if (intensity != null) {

            seekBar.setProgress(intensity);

        } else {

            // With nothing stored, the bar's starting value is taken as the choice even if the
            // user never moves it.
            complaintManager.getRecording().setIntensity(seekBar.getProgress());

        }

        // Shows any comment kept from an earlier visit or screen.
        comment.setText(complaintManager.getRecording().getComment());

    }
}
