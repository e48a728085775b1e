/*
 * Dialog that picks a time in ten-minute steps using two number pickers and reports the choice
 * through its own OnTimeSetListener. The constructor only stores the listener and the starting
 * time; the views are built in onCreate when the dialog is first shown. OK passes the picked hour
 * and minute to the listener and then dismisses the dialog.
 */
package com.lorvivio.droidgeyser.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.lorvivio.droidgeyser.R;

public class DroidTimePicker  extends Dialog {

    /**
     * Display labels for minute indices 0 to 5; the minute picker holds the index, and OK
     * multiplies it by 10.
     */
    private String minutes[] = {"0", "10", "20", "30", "40", "50"};

    private NumberPicker hourPicker, minutePicker;
    OnTimeSetListener onTimeSetListener;
    private Button cancelButton, okButton;
    int hour, minute;

    public DroidTimePicker(@NonNull Context context, OnTimeSetListener onTimeSetListener, int hour, int minute) {
        super(context);
        this.onTimeSetListener=onTimeSetListener;
        this.hour=hour;
        this.minute=minute;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.droid_time_picker);
        setTitle("Set Time");
        initView();
        setActions();
    }

    private void setActions() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be non-null here; the minute is the index times 10, so the
                // "40" entry yields 40.
                onTimeSetListener.onTimeSet(hourPicker.getValue(), minutePicker.getValue()*10);
                DroidTimePicker.this.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DroidTimePicker.this.dismiss();
            }
        });
    }

    private void initView() {
        hourPicker = findViewById(R.id.hour_picker);
        hourPicker.setMaxValue(23);
        hourPicker.setValue(hour);
        minutePicker = findViewById(R.id.minute_picker);
        minutePicker.setMaxValue(5);
        // The starting minute is rounded down to a step, so 37 becomes index 3 and is shown as
        // "30".
        minutePicker.setValue(minute/10);
        minutePicker.setDisplayedValues(minutes);
        cancelButton = findViewById(R.id.button3);
        okButton = findViewById(R.id.button4);
    }

    public interface OnTimeSetListener {
        void onTimeSet(int hourOfDay, int minute);
    }


}
