package com.lorvivio.droidgeyser.utils;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * Time picker dialog that snaps minutes to 10-minute steps.
 */
public class CustomTimePicker extends TimePickerDialog {
    private final int TIME_PICKER_INTERVAL = 10;
    private boolean mIgnoreEvent = false;

    public CustomTimePicker(Context context, OnTimeSetListener onTimeSetListener, int hour, int minute, boolean is24HourView)
    {
        super(context, onTimeSetListener, hour, minute, is24HourView);
    }

    @Override
    public void onTimeChanged(TimePicker timePicker, int hour, int minute)
    {
        if (mIgnoreEvent)
            return;

        // Minutes already on an interval are left alone
        if (minute % TIME_PICKER_INTERVAL != 0) {
            // For example, 21 goes up to 30 (one past the floor counts as an up-arrow tap), 25
            // drops to 20, and 51 wraps to 0 with the hour unchanged.
            int minuteFloor = minute - (minute % TIME_PICKER_INTERVAL);
            int minuteCeil = minuteFloor;

            // Check if minute is exactly 1 minute higher than floor
            if (minute == minuteFloor + 1){
                //Means the user might have tried to click the upper arrow button of the minute Picker
                // So we need to adjust the minute to the next interval
                minuteCeil += TIME_PICKER_INTERVAL;
            }

            if (minuteCeil == 60)
                minuteCeil = 0;

            // setCurrentMinute fires onTimeChanged again, and this flag makes that nested call
            // return at once instead of snapping again.
            mIgnoreEvent = true;
            timePicker.setCurrentMinute(minuteCeil);
            mIgnoreEvent = false;
        }
    }
}
