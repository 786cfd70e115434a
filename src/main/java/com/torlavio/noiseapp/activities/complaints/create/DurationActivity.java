/*
 * Lets the user pick how long the noise lasted through a DurationPickerFragment and keeps the
 * value on the manager's recording. The fragment is placed in onCreate. The picker is filled from
 * the recording in onStart and read back on next and on stop.
 */
package com.torlavio.noiseapp.activities.complaints.create;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.fragments.DurationPickerFragment;

public class DurationActivity extends ManagerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duration);
        setFragment(new DurationPickerFragment());
        // complaintManager is still null during onCreate, so this call sets nothing and the call
        // in onStart does the work.
        setDurationPickerValue();
    }

    @Override
    protected void onStart() {
        super.onStart();

        setDurationPickerValue();

    }

    @Override
    protected void onStop() {
        super.onStop();

        // The picked duration is kept in the manager, which onStart shows again.
        DurationPickerFragment fragment = (DurationPickerFragment)getFragmentManager().findFragmentById(R.id.fragmentDurationPicker);
        // Stores the value even when the screen is left without tapping next.
        complaintManager.getRecording().setDuration(fragment.getDuration());

    }

    private void setFragment(Fragment fragment) {

        FragmentManager fragmentManager = getFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Replace puts the picker into its container, so the fragment can later be found by that
        // container id.
        fragmentTransaction.replace(R.id.fragmentDurationPicker, fragment);
        fragmentTransaction.commit();

    }

    public void onNextBtnTap(View v) {

        DurationPickerFragment fragment = (DurationPickerFragment)getFragmentManager().findFragmentById(R.id.fragmentDurationPicker);

        complaintManager.getRecording().setDuration(fragment.getDuration());

        // Duration is followed by the source screen.
        transitionToNextActivity(SourceActivity.class);

    }

    private void setDurationPickerValue() {

        DurationPickerFragment fragment = (DurationPickerFragment)getFragmentManager().findFragmentById(R.id.fragmentDurationPicker);

        // Guards the onCreate call, made before the base class has restored the manager.
        if (complaintManager != null) {

            fragment.setDuration(complaintManager.getRecording().getDuration());

        }

    }

}
