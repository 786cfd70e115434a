/*
 * Lets the user pick a duration as hours from 0 to 23 and minutes in five-minute steps from 0 to
 * 55, and converts it to and from seconds. onCreateView finds the two NumberPickers and their
 * inner text fields, then setupPickers sets ranges, labels and hints; getDuration and setDuration
 * rely on that having run.
 */
package com.torlavio.noiseapp.fragments;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.torlavio.noiseapp.R;

import java.util.ArrayList;

public class DurationPickerFragment extends Fragment {
    private NumberPicker minutesPicker;
    private NumberPicker hoursPicker;
    private EditText hoursPickerEditText;
    private EditText minutesPickerEditText;

    public DurationPickerFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_duration_picker, container, false);
        minutesPicker = rootView.findViewById(R.id.numberPickerMinutes);
        hoursPicker = rootView.findViewById(R.id.numberPickerHours);
        // Looks up the platform's numberpicker_input id by name to reach the text field inside
        // each picker.
        hoursPickerEditText = hoursPicker.findViewById(Resources.getSystem().
                getIdentifier("numberpicker_input", "id", "android"));
        minutesPickerEditText = minutesPicker.findViewById(Resources.getSystem().
                getIdentifier("numberpicker_input", "id", "android"));
        setupPickers();
        return rootView;
    }

    public void setupPickers(){
        setupHourPicker();
        setupMinutePicker();
    }

    /**
     * Example: hours 2 and minute index 3 (shown as "15") give 2*3600 + 15*60 = 8100 seconds.
     */
    public int getDuration(){
        int hour = hoursPicker.getValue();
        int minute = minutesPicker.getValue() * 5;
        return hour*3600 + minute*60;
    }

    /**
     * Inverse of getDuration; seconds and minutes below a full five-minute step are dropped.
     * Example: 8100 gives hours 2 and step (900/60)/5 = 3, and 8159 gives the same.
     */
    public void setDuration(int duration){
        int hours = duration / 3600;
        // the minutes picker holds the index of a five-minute step
        int minuteStep = (duration%3600)/60/5;
        hoursPicker.setValue(hours);
        minutesPicker.setValue(minuteStep);
    }

    /**
     * Labels "0", "5", … "55": 12 entries, so the minutes picker's indices run 0 to 11.
     */
    private String[] getMinuteValues(){
        ArrayList<String> values = new ArrayList<>();
        int minute = 0;
        while(minute <= 55){
            values.add(String.valueOf(minute));
            minute+=5;
        }
        return values.toArray(new String[0]);
    }

    public void setupHourPicker(){
        hoursPicker.setMinValue(0);
        hoursPicker.setMaxValue(23);
        hoursPickerEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        hoursPickerEditText.setHint("Hours");
    }

    public void setupMinutePicker(){
        String[] minutes = getMinuteValues();
        minutesPicker.setMinValue(0);
        // The picker's value is the index into these labels, not the minute count.
        minutesPicker.setDisplayedValues(minutes);
        minutesPicker.setMaxValue(minutes.length - 1);
        minutesPickerEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        minutesPickerEditText.setHint("Minutes. Please enter a multiple of five.");
    }

}
