/*
 * Builds and submits one geyser schedule from weekday checkboxes, on and off times picked in a
 * dialog, and a temperature picked from a list. On save the inputs are validated and packed into
 * hex packet strings. duration() writes ConstantUtils.SCHEDULE_DURATION,
 * createCompareSchedulePacket builds a comparison key, and getScheduleforday fetches the stored
 * schedules. In Cloud mode, waitAndSendGetSchedule then rejects a duplicate or a full table before
 * calling addSchedule, and waitAndSend polls the result. Cloud requests go through ApiServices
 * with RxJava, and other modes go through TcpSocketConnection over Wi-Fi. Header parts are shared
 * static ConstantUtils fields that each builder overwrites just before concatenating.
 */
package com.lorvivio.droidgeyser.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;
import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.model.Device;
import com.lorvivio.droidgeyser.rest.ApiServices;
import com.lorvivio.droidgeyser.rest.GetStatusPacket;
import com.lorvivio.droidgeyser.rest.GeyserStatusResponse;
import com.lorvivio.droidgeyser.rest.Response;
import com.lorvivio.droidgeyser.rest.RestClient;
import com.lorvivio.droidgeyser.rest.SendRequestPacket;
import com.lorvivio.droidgeyser.utils.CheckWifiAndMobileData;
import com.lorvivio.droidgeyser.utils.ConstantUtils;
import com.lorvivio.droidgeyser.utils.DroidTimePicker;
import com.lorvivio.droidgeyser.utils.TcpSocketConnection;

import io.fabric.sdk.android.Fabric;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class scheduler extends AppCompatActivity {

    /**
     * Lowercase hex digits, indexed by a nibble value from 0 to 15. asHex reads one entry per
     * half-byte, so its output is always lowercase.
     */
    private static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();
    private String TAG = scheduler.class.getSimpleName();
    private Context context;

    /**
     * Eight-character string of '0' and '1' used as the weekday mask. No listener ever writes
     * index 0. Monday owns index 1 and Sunday owns index 7, so the value parsed from it is at most
     * 127 (hex 7f). OnclickScheduleSave parses it as base 2 into dayMaskHex.
     */
    private String intialByte = "00000000";
    private Device device;
    /**
     * Last time chosen in either picker. Both pickers open at these values, and they start at 0,
     * so the first picker shows 00:00. updateTime also reads minute, which each listener sets
     * before calling it.
     */
    private int hour;
    private int minute;
    private ConstraintLayout onTime;
    private ConstraintLayout offTime;
    private ConstraintLayout temperatureSpinner;
    private TextView onTimeTextView;
    private TextView offTimeTextView;
    private TextView tempTextView;
    private RelativeLayout repeatTickLayout;
    private ImageView repeatTick;
    private CheckBox monday;
    private CheckBox tuesDay;
    private CheckBox wednesDay;
    private CheckBox thursDay;
    private CheckBox friDay;
    private CheckBox saturDay;
    private CheckBox sunDay;
    /**
     * Weekday mask as unpadded lowercase hex, set on save. addSchedule and
     * createCompareSchedulePacket pad a single digit to two, so Sunday alone gives 1 and is sent as
     * 01.
     */
    private String dayMaskHex = "";
    /**
     * These are compile-time constants, which is what lets them serve as case labels in the switch
     * in createDialog.
     */
    private final int TIME_DIALOG_ID = 1;
    private final int DROID_TIME_DIALOG_ID = 2;
    /**
     * Spinner owned by showDialogCloud and cancelDialogCloud. It is separate from mProgress, which
     * the REST callbacks dismiss.
     */
    private ProgressDialog progressDialog;
    /**
     * Filled once in onCreate and adapted by createListDialog, so a row position picked in the
     * dialog indexes straight into this list.
     */
    private ArrayList temperatureList = new ArrayList();
    private ApiServices mApiServices;
    private ProgressDialog mProgress;

    /**
     * Schedule entries gathered from the cloud get-schedule reply in waitAndSendGetSchedule. In
     * Cloud mode, addSchedule scans it for the first slot whose day is 00 to choose the scheduler
     * id.
     */
    List<Response> response = new ArrayList<>();
    private String startTime;
    private String endTime;
    /**
     * Full add-schedule packet from the latest addSchedule call.
     * onSuccessfullAddScheduleBackPressed slices it, so it must be built before that method runs.
     */
    private String addSchedulePacket;
    private AlertDialog alertDialog;
    public boolean isDiaLogShowing;

    public boolean isDiaLogShowing() {
        return isDiaLogShowing;
    }

    public void setDiaLogShowing(boolean diaLogShowing) {
        isDiaLogShowing = diaLogShowing;
    }

    /**
     * True while the cloud error dialog is up, so the polling callbacks do not stack a second one.
     * showCloudException sets it and its OK button clears it.
     */
    private boolean isCloudErrorDialogShowing;

    public boolean isCloudErrorDialogShowing() {
        return isCloudErrorDialogShowing;
    }

    public void setCloudErrorDialogShowing(boolean cloudErrorDialogShowing) {
        isCloudErrorDialogShowing = cloudErrorDialogShowing;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar()!=null)
            getSupportActionBar().hide();
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.scheduler);
        ButterKnife.bind(this);
        mProgress = new ProgressDialog(this);
        mApiServices = new RestClient().getApiService();
        // context must be assigned before getSystemTime below, which passes it to the connectivity
        // checks and to TcpSocketConnection.
        context = this;
        temperatureSpinner = findViewById(R.id.temperature_spinner);
        // The Device comes from the launching Intent under the key bundle. Every mode, MAC and
        // type check in this class dereferences it, so the activity needs that extra to be
        // present.
        device = (Device) getIntent().getSerializableExtra("bundle");
        // Requests the geyser's time as soon as the screen opens, before the views are looked up.
        // getSystemTime picks the transport from the device mode.
        getSystemTime();


        repeatTickLayout = findViewById(R.id.rl_repeat_tick_layout);
        repeatTick = findViewById(R.id.iv_repeat_tick);

        onTime = findViewById(R.id.on_time_edit_box);
        offTime = findViewById(R.id.et_off_time);
        onTimeTextView = findViewById(R.id.on_time_text_view);
        offTimeTextView = findViewById(R.id.end_time_text_view);

        tempTextView = findViewById(R.id.temp_text_view);

        monday = findViewById(R.id.checkbox_monday);
        tuesDay = findViewById(R.id.checkbox_tuesday);
        wednesDay = findViewById(R.id.checkbox_wednesday);
        thursDay = findViewById(R.id.checkbox_thursday);
        friDay = findViewById(R.id.checkbox_friday);
        saturDay = findViewById(R.id.checkbox_saturday);
        sunDay = findViewById(R.id.checkbox_sunday);
        // Options run from 25 to 75 inclusive, 51 entries in all, each written as the number, a
        // space and the degree symbol. addSchedule strips the symbol and parses the number back,
        // so the number must stay first in this text.
        for (int i = 25; i <= 75; i++) {
            temperatureList.add(i + " " + getString(R.string.degree_celsius_symbol));
        }
        ArrayAdapter<String> temperatureAdapter = new ArrayAdapter<String>(this, R.layout.my_spinner, temperatureList);
        temperatureAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        temperatureAdapter.notifyDataSetChanged();

        // Tapping the temperature row opens a plain list dialog. The chosen entry's text is copied
        // into tempTextView, which save validates and the packet builders parse.
        temperatureSpinner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AlertDialog alertDialog = createListDialog(temperatureList, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row position. It matches the index into
                        // temperatureList because createListDialog adapts that same list.
                        tempTextView.setText(temperatureList.get(which).toString());

                    }
                });
                alertDialog.show();
            }
        });

        // The two static flags tell updateTime which field the next picker result fills. After
        // either tap, exactly one of them is true.
        onTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ConstantUtils.onTimeStamp = true;
                ConstantUtils.offTimeStamp = false;
                // Device types containing the droid string get the custom DroidTimePicker, and all
                // others get the stock 24-hour TimePickerDialog. Both report back through
                // updateTime.
                if (device.getDeviceType().contains(getString(R.string.droid))) {
                    createDialog(DROID_TIME_DIALOG_ID).show();
                } else {
                    createDialog(TIME_DIALOG_ID).show();
                }
            }
        });
        // Mirror of the on-time handler with the flags reversed, so the picked time goes to the
        // off-time field.
        offTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ConstantUtils.offTimeStamp = true;
                ConstantUtils.onTimeStamp = false;
                if (device.getDeviceType().contains(getString(R.string.droid))) {
                    createDialog(DROID_TIME_DIALOG_ID).show();
                } else {
                    createDialog(TIME_DIALOG_ID).show();
                }
            }
        });

        // Each weekday listener rewrites one character of intialByte: checked sets it to 1 and
        // unchecked sets it to 0. For example, Monday and Wednesday checked give 01010000, which
        // save turns into 80 decimal, hex 50.
        monday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // The null check guards only the checking path. The unchecking path builds the
                    // StringBuilder directly.
                    if (intialByte != null) {
                        StringBuilder dayBits = new StringBuilder(intialByte);
                        dayBits.setCharAt(1, '1');
                        intialByte = String.valueOf(dayBits);
                    }
                } else {
                    StringBuilder dayBits = new StringBuilder(intialByte);
                    dayBits.setCharAt(1, '0');
                    intialByte = String.valueOf(dayBits);
                }
            }
        });
        // Tuesday owns index 2 of the mask, using the same scheme as Monday.
        tuesDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    if (intialByte != null) {
                        StringBuilder dayBits = new StringBuilder(intialByte);
                        dayBits.setCharAt(2, '1');
                        intialByte = String.valueOf(dayBits);
                    }
                } else {
                    StringBuilder dayBits = new StringBuilder(intialByte);
                    dayBits.setCharAt(2, '0');
                    intialByte = String.valueOf(dayBits);
                }
            }
        });
        // Wednesday owns index 3 of the mask.
        wednesDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    if (intialByte != null) {
                        StringBuilder dayBits = new StringBuilder(intialByte);
                        dayBits.setCharAt(3, '1');
                        intialByte = String.valueOf(dayBits);
                    }
                } else {
                    StringBuilder dayBits = new StringBuilder(intialByte);
                    dayBits.setCharAt(3, '0');
                    intialByte = String.valueOf(dayBits);
                }
            }
        });
        // Thursday owns index 4 of the mask.
        thursDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    if (intialByte != null) {
                        StringBuilder dayBits = new StringBuilder(intialByte);
                        dayBits.setCharAt(4, '1');
                        intialByte = String.valueOf(dayBits);
                    }
                } else {
                    StringBuilder dayBits = new StringBuilder(intialByte);
                    dayBits.setCharAt(4, '0');
                    intialByte = String.valueOf(dayBits);
                }
            }
        });
        // Friday owns index 5 of the mask.
        friDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    if (intialByte != null) {
                        StringBuilder dayBits = new StringBuilder(intialByte);
                        dayBits.setCharAt(5, '1');
                        intialByte = String.valueOf(dayBits);
                    }
                } else {
                    StringBuilder dayBits = new StringBuilder(intialByte);
                    dayBits.setCharAt(5, '0');
                    intialByte = String.valueOf(dayBits);
                }
            }
        });
        // Saturday owns index 6 of the mask.
        saturDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    if (intialByte != null) {
                        StringBuilder dayBits = new StringBuilder(intialByte);
                        dayBits.setCharAt(6, '1');
                        intialByte = String.valueOf(dayBits);
                    }
                } else {
                    StringBuilder dayBits = new StringBuilder(intialByte);
                    dayBits.setCharAt(6, '0');
                    intialByte = String.valueOf(dayBits);
                }
            }
        });
        // Sunday owns index 7, the last character, so Sunday alone yields 00000001, which is value
        // 1.
        sunDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    if (intialByte != null) {
                        StringBuilder dayBits = new StringBuilder(intialByte);
                        dayBits.setCharAt(7, '1');
                        intialByte = String.valueOf(dayBits);
                    }
                } else {
                    StringBuilder dayBits = new StringBuilder(intialByte);
                    dayBits.setCharAt(7, '0');
                    intialByte = String.valueOf(dayBits);
                }
            }
        });

    }

    /**
     * Returns a new picker of the requested kind, opened at the last chosen hour and minute,
     * without showing it; callers call show. Both picker kinds route their result to updateTime.
     */
    private Dialog createDialog(int dialogId) {

        switch (dialogId) {
            case TIME_DIALOG_ID:
                // The final true argument makes the stock picker use a 24-hour clock, which
                // matches the HH:MM strings that updateTime writes.
                return new TimePickerDialog(this, TimePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, timePickerListener, hour, minute,
                        true);
            case DROID_TIME_DIALOG_ID:
                return new DroidTimePicker(this, droidTimePickerListener, hour, minute);
            // Any other id falls back to the stock picker, the same as TIME_DIALOG_ID.
            default:
                return new TimePickerDialog(this, TimePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, timePickerListener, hour, minute,
                        true);
        }
    }

    /**
     * Stores the chosen hour and minute in the fields before calling updateTime, which relies on
     * the minute field already holding the new value.
     */
    private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
            view.setIs24HourView(true);
            hour = selectedHour;
            minute = selectedMinute;
            updateTime(hour, minute);

        }
    };
    /**
     * Works like timePickerListener for the custom picker, whose callback passes no view.
     */
    private DroidTimePicker.OnTimeSetListener droidTimePickerListener = new DroidTimePicker.OnTimeSetListener() {
        @Override
        public void onTimeSet(int selectedHour, int selectedMinute) {
            hour = selectedHour;
            minute = selectedMinute;

            updateTime(hour, minute);

        }
    };




    /*Onclick of Schedule Save Button*/
    public void OnclickScheduleSave(View v) {
        // Checks run in a fixed order and stop at the first failure with a toast: at least one
        // day, an on time, an off time, times that differ, then a chosen temperature. Only after
        // all of them pass are the mask converted and the duration computed.
        if (monday.isChecked() || tuesDay.isChecked() || wednesDay.isChecked() || thursDay.isChecked() || friDay.isChecked() || saturDay.isChecked() || sunDay.isChecked()) {
            if (onTimeTextView.getText().toString().isEmpty()) {
                Toast.makeText(context, R.string.on_schedule_time, Toast.LENGTH_SHORT).show();
            } else if (offTimeTextView.getText().toString().isEmpty()) {
                Toast.makeText(context, R.string.off_schedule_time, Toast.LENGTH_SHORT).show();
            } else if (onTimeTextView.getText().toString().equals(offTimeTextView.getText().toString())) {
                Toast.makeText(context, R.string.on_off_time_cannot_same, Toast.LENGTH_SHORT).show();
            } else {
                if (tempTextView.getText().toString().trim().length() > 0) {
                    Log.i(">>>sheduler", "intialByte:" + intialByte);
                    // Parses the mask as binary and renders it again as lowercase hex without
                    // padding. For example, 01010000 is 80, giving 50, while 00000001 gives 1,
                    // which the builders later pad to 01.
                    dayMaskHex = Integer.toString(Integer.parseInt(intialByte, 2), 16);
                    Log.i(">>>sheduler", "ShedulerDecimalValue:" + dayMaskHex);

                    // Must run before createCompareSchedulePacket and addSchedule, because it
                    // writes ConstantUtils.SCHEDULE_DURATION, which both of them read. It returns
                    // that same hex string.
                    String durationHex = duration();
                    // Droid devices skip the length limit, and duration() has already counted
                    // their duration in tens of minutes.
                    if (device.getDeviceType().contains(getString(R.string.droid))) {
                        compareSchedulePacket=createCompareSchedulePacket();
                        getScheduleforday();
                    } else {

                        // Other devices accept at most 240 minutes. For example, 06:00 to 10:30
                        // gives 270 minutes, hex 10e, which parses back to 270, so the toast is
                        // shown and nothing is sent.
                        int duration = Integer.parseInt(durationHex, 16);
                        if (duration <= 240) {
                            compareSchedulePacket=createCompareSchedulePacket();
                            getScheduleforday();
                        } else {
                            Toast.makeText(context, getString(R.string.please_select_duration_less_than_4_hours), Toast.LENGTH_SHORT).show();
                        }
                    }


                } else {
                    Toast.makeText(context, R.string.please_select_temp, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(context, R.string.days, Toast.LENGTH_SHORT).show();
        }
    }

    /*Back arrow onClick method*/
    public void BackToGeyser(View v) {
        // The fade-in starts on the back arrow, but onBackPressed below finishes the activity
        // right away.
        ImageView BackArrow = findViewById(R.id.back_arrow_to_geyser_id);
        Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        BackArrow.startAnimation(animation);
        BackArrow.setVisibility(View.VISIBLE);
        onBackPressed();
    }

    /**
     * Called from waitAndSend once the geyser reports status 00. The two substrings are only
     * logged. Both branches end in onBackPressed, and the Cloud branch first dismisses the cloud
     * spinner.
     */
    public void onSuccessfullAddScheduleBackPressed() {
        // addSchedulePacket must hold at least 48 characters here; otherwise substring throws
        // StringIndexOutOfBoundsException.
        String onTimeAndOnTimeDuration = addSchedulePacket.substring(32, 48);
        Log.e("Schedule MainData", onTimeAndOnTimeDuration);
        String ScheduleDb = onTimeAndOnTimeDuration.substring(0, 2) + onTimeAndOnTimeDuration.substring(4);
        Log.e("Schedule DB", ScheduleDb);
        if (device.getMode().equalsIgnoreCase("Cloud")) {
            cancelDialogCloud();
            onBackPressed();
        } else
            onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back always opens ViewSchedule with the same Device and finishes this activity instead
        // of popping the back stack. It clears ConstantUtils.isScheduleSet first.
        ConstantUtils.isScheduleSet = false;
        Intent backScheduleviewIntent = new Intent(this, ViewSchedule.class);
        backScheduleviewIntent.putExtra("bundle", device);
        startActivity(backScheduleviewIntent);
        this.finish();
    }

    public void OnClickViewSchedule(View v) {
        // Viewing schedules takes the same route as back.
        onBackPressed();
    }

    /**
     * Builds the add-schedule packet and sends it over the cloud or directly to the geyser, depending on the device mode
     */
    public void addSchedule() {
        // The header fields are static and shared with the other packet builders, so they are
        // reassigned here right before this packet is concatenated.
        ConstantUtils.OPERATION = "01";
        ConstantUtils.PACKET_LENGTH = "0015";
        ConstantUtils.SEQUENCE_NUM = "00000001";
        ConstantUtils.MAC_ID = device.getMacId();

        // tempTextView holds text such as 60 followed by the degree symbol. Removing the symbol
        // and trimming leaves 60, which becomes hex 3c. Every list value, from 25 (hex 19) to 75
        // (hex 4b), is two hex digits, so no padding is needed.
        String tempText = tempTextView.getText().toString();
        tempText = tempText.replace(getString(R.string.degree_celsius_symbol), "");
        tempText = tempText.trim();
        int tempDec = Integer.parseInt(tempText);
        String temperatureHex = Integer.toHexString(tempDec);
        ////////////////SCHEDULE TIME/////////////////////////
        String TimeOn = onTimeTextView.getText().toString().trim();
        // Trimming removes the trailing space that updateTime appends, and the colon is then
        // removed. So 07:05 becomes 0705 before ConstantUtils.stringToHex encodes it.
        TimeOn = TimeOn.replace(":", "");
        try {
            TimeOn = ConstantUtils.stringToHex(TimeOn);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            TimeOn = null;
        }
        // Starts as 00. Every branch below replaces it, and the final steps turn any result of 00
        // into 01.
        String SCHEDULER_ID = "00";
        // Pads the day mask in place to two hex digits, so 1 becomes 01.
        if (dayMaskHex != null) {
            int size = dayMaskHex.length();
            if (size == 1) {
                dayMaskHex = "0" + dayMaskHex;
            }
        }

        // Cloud mode picks the first entry in response whose day is 00 and uses its 1-based
        // position as a decimal id. A null or empty list gives 01.
        if (device.getMode().equalsIgnoreCase("Cloud")) {
            /**
             * getting the scheduler id here
             */
            if (response != null && response.size() > 0) {
                for (int i = 0; i < response.size(); i++) {
                    SCHEDULER_ID = response.get(i).getDay();
                    if (SCHEDULER_ID != null && SCHEDULER_ID.equals("00")) {
                        SCHEDULER_ID = String.valueOf(i + 1);
                        break;
                    }
                }
            } else {
                SCHEDULER_ID = "01";
            }
        } else if (device.getMode().equalsIgnoreCase("station_mode") ) {
            // station_mode runs the same search over ConstantUtils.responseForGetSchedule, but
            // reads each entry's id instead of its day.
            if(ConstantUtils.responseForGetSchedule != null && ConstantUtils.responseForGetSchedule.size() > 0) {
                for (int i = 0; i < ConstantUtils.responseForGetSchedule.size(); i++) {
                    SCHEDULER_ID = ConstantUtils.responseForGetSchedule.get(i).getId();
                    if (SCHEDULER_ID != null && SCHEDULER_ID.equals("00")) {
                        SCHEDULER_ID = String.valueOf(i + 1);
                        break;
                    }
                }
            } else {
                SCHEDULER_ID = "01";
            }
        }
        else{
            // Any other mode always uses slot 01.
            SCHEDULER_ID = "01";
        }
            // The id is parsed as decimal and rendered as two-digit lowercase hex. For example, a
            // free slot at index 10 gives 11, then b, then 0b, while 00 gives 0, then 00, then 01.
            SCHEDULER_ID = Integer.toHexString(Integer.parseInt(SCHEDULER_ID));
            if (SCHEDULER_ID.length() == 1) {
                SCHEDULER_ID = "0" + SCHEDULER_ID;
            }
            if (SCHEDULER_ID.equals("00")) {
                SCHEDULER_ID = "01";
            }



        // The packet layout, in order, is: the 7E delimiter, length, MAC, sequence, type 1001,
        // operation, day mask, scheduler id, on time, duration and temperature. The day mask, on
        // time, duration and temperature without the id form the same key that
        // createCompareSchedulePacket builds.
        addSchedulePacket = "7E" + ConstantUtils.PACKET_LENGTH + ConstantUtils.MAC_ID + ConstantUtils.SEQUENCE_NUM + "1001" + ConstantUtils.OPERATION + dayMaskHex + SCHEDULER_ID + TimeOn + ConstantUtils.SCHEDULE_DURATION + temperatureHex;

        Log.v(TAG, "add schedule packet !!" + addSchedulePacket + "\nDELIMETER:7E" + "\nPACKET_LENGTH:" + ConstantUtils.PACKET_LENGTH + "\nMAC_ID:" + ConstantUtils.MAC_ID + "\nSEQUENCE_NUM:" + ConstantUtils.SEQUENCE_NUM + "\nSCHEDULE_PACKET_TYPE:1001" + "\nOPERATION:" + ConstantUtils.OPERATION + "\nsheduleDecimal:" + dayMaskHex + "\nSCHEDULER_ID:" + SCHEDULER_ID + "\nTimeOn:" + TimeOn + "\nSCHEDULE_DURATION:" + ConstantUtils.SCHEDULE_DURATION + "\ntemperatureValue:" + temperatureHex);
        // Cloud mode needs any internet link and sends through REST. station_mode sends over TCP
        // to the device's own IP, and any other mode sends over TCP to a fixed local address. Both
        // TCP paths need Wi-Fi and show a toast otherwise.
        if (device.getMode().equalsIgnoreCase("Cloud")){
            if(!CheckWifiAndMobileData.IsConnected(context)){
                Toast.makeText(context, R.string.please_check_internet, Toast.LENGTH_SHORT).show();
            }else
                addGeyserScheduleToServer(addSchedulePacket);
        } else if(device.getMode().equalsIgnoreCase("station_mode")) {
                // SERVERIP is a shared static, so it is set to this device's address before the
                // task is started with it.
                ConstantUtils.SERVERIP = device.getIpAddress();
                if (CheckWifiAndMobileData.IsWiFiConnected(context)) {
                    final TcpSocketConnection task = new TcpSocketConnection(context, device.getMacId(), device.getMode());
                    task.execute(ConstantUtils.SERVERIP, ConstantUtils.PORT, addSchedulePacket);
                } else {
                    Toast.makeText(context, getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();
                }

        }else{
            if (CheckWifiAndMobileData.IsWiFiConnected(context)) {
                ConstantUtils.SERVERIP = ConstantUtils.SOFTAP_IP;
                final TcpSocketConnection task = new TcpSocketConnection(context, device.getMacId(), device.getMode());
                task.execute(ConstantUtils.SERVERIP, ConstantUtils.PORT, addSchedulePacket);
            } else {
                Toast.makeText(context, getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();
            }
        }


    }

    private boolean isExists(String time, String temp, String dayValue, List<Response> dailyScheduleInfo_cmp) {

        for (Response responses : dailyScheduleInfo_cmp) {
            int minluteValue_cmp = Integer.parseInt(responses.getStartTime().substring(0, 2));

            int h = Integer.parseInt(time.substring(0, 2));
            int m = Integer.parseInt(time.substring(3, 5));

            int newMin = Integer.parseInt(temp, 16) + m;
            Log.v(TAG, "Duration : " + newMin);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "ON DESTROY");

    }


    /**
     * Builds the get-time request and dispatches it by mode in the same way as addSchedule. In
     * Cloud mode, getSystemCurrentTime sends it and waitAndSendGetTime polls for the answer.
     */
    private void getSystemTime() {
        // Overwrites the shared header fields with the get-time values. The next builder
        // overwrites them again, so none of these values carry over between requests.
        ConstantUtils.PACKET_LENGTH = "000D";
        ConstantUtils.SEQUENCE_NUM = "00000002";
        ConstantUtils.OPERATION = "00";
        ConstantUtils.MAC_ID = device.getMacId();
        // The tail 100201 is a literal, so the ConstantUtils.OPERATION value set above is not part
        // of this string.
        String getSysTime = "7E" + ConstantUtils.PACKET_LENGTH + ConstantUtils.MAC_ID + ConstantUtils.SEQUENCE_NUM + "100201";

        Log.i(">>>scheduler", "getSystime:" + getSysTime);
        // Uses the same mode routing as addSchedule. The TCP tasks here receive an extra fourth
        // constructor argument.
        if (device.getMode().equalsIgnoreCase("Cloud")) {
            if (!CheckWifiAndMobileData.IsConnected(context)) {
                Toast.makeText(context, R.string.please_check_internet, Toast.LENGTH_SHORT).show();
            } else
                getSystemCurrentTime(getSysTime);
        } else if(device.getMode().equalsIgnoreCase("station_mode")) {
                if (CheckWifiAndMobileData.IsWiFiConnected(context)) {
                    ConstantUtils.SERVERIP = device.getIpAddress();
                    final TcpSocketConnection task = new TcpSocketConnection(context, device.getMacId(), device.getMode(), "01");
                    task.execute(ConstantUtils.SERVERIP, ConstantUtils.PORT, getSysTime);
                } else {
                    Toast.makeText(context, getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();
                }
        } else {

            if (CheckWifiAndMobileData.IsWiFiConnected(context)) {
                ConstantUtils.SERVERIP = ConstantUtils.SOFTAP_IP;
                final TcpSocketConnection task = new TcpSocketConnection(context, device.getMacId(), device.getMode(), "01");
                task.execute(ConstantUtils.SERVERIP, ConstantUtils.PORT, getSysTime);
            } else {
                Toast.makeText(context, getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();
            }
        }

    }

    private void setSystemTime() {
        ConstantUtils.PACKET_LENGTH = "001B";
        ConstantUtils.SEQUENCE_NUM = "00000002";
        ConstantUtils.OPERATION = "00";
        ConstantUtils.MAC_ID = device.getMacId();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentTime = sdf.format(Calendar.getInstance().getTime());
        String year = currentTime.substring(0, 4).trim();
        String month = currentTime.substring(5, 7).trim();
        String date = currentTime.substring(8, 11).trim();
        String hour = currentTime.substring(11, 13).trim();
        String minutes = currentTime.substring(14, 16).trim();
        String seconds = currentTime.substring(17, 19).trim();

        try {
            year = ConstantUtils.stringToHex(year);
            month = ConstantUtils.stringToHex(month);
            date = ConstantUtils.stringToHex(date);
            hour = ConstantUtils.stringToHex(hour);
            minutes = ConstantUtils.stringToHex(minutes);
            seconds = ConstantUtils.stringToHex(seconds);
            String setTime = "7E" + ConstantUtils.PACKET_LENGTH + ConstantUtils.MAC_ID + ConstantUtils.SEQUENCE_NUM + "1002" + ConstantUtils.OPERATION + year + month + date + hour + minutes + seconds;
            if (device.getMode().equalsIgnoreCase("Cloud")) {
                if (!CheckWifiAndMobileData.IsConnected(context)) {
                    Toast.makeText(context, R.string.please_check_internet, Toast.LENGTH_SHORT).show();
                } else
                    setSystemCurrentTime(setTime);
            } else if(device.getMode().equalsIgnoreCase("station_mode")) {
                if (CheckWifiAndMobileData.IsWiFiConnected(context)) {
                    ConstantUtils.SERVERIP = device.getIpAddress();
                    final TcpSocketConnection task = new TcpSocketConnection(context, device.getMacId(), device.getMode(), "00");
                    task.execute(ConstantUtils.SERVERIP, ConstantUtils.PORT, setTime);
                } else {
                    Toast.makeText(context, getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();
                }
        } else
            if (CheckWifiAndMobileData.IsWiFiConnected(context)) {
                ConstantUtils.SERVERIP = ConstantUtils.SOFTAP_IP;
                final TcpSocketConnection task = new TcpSocketConnection(context, device.getMacId(), device.getMode(), "00");
                task.execute(ConstantUtils.SERVERIP, ConstantUtils.PORT, setTime);
            } else {
                Toast.makeText(context, getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the get-time packet through ApiServices.packetRequest. A success reply carries an id,
     * which waitAndSendGetTime uses to poll for the geyser's answer.
     */
    private void getSystemCurrentTime(String systemTime) {
        if (systemTime == null) {
            Toast.makeText(this, R.string.request_unsent, Toast.LENGTH_SHORT).show();
        }
        showDialog();
        final SendRequestPacket request = new SendRequestPacket();
        request.setPacket(systemTime);
        Observable<JsonObject> jsonObject = mApiServices.packetRequest(request, null);
        // The request runs on a new thread and both callbacks are delivered on the main thread,
        // which lets them touch dialogs and toasts.
        jsonObject.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<JsonObject>() {
                    @Override
                    public void call(JsonObject object) {
                        if (mProgress != null) {
                            mProgress.dismiss();
                        }

                        // Only a message of success leads to polling; any other message ends here
                        // without feedback.
                        if (object.get("message").getAsString().equalsIgnoreCase("success")) {
                            String id = object.get("id").getAsString();
                            waitAndSendGetTime(id);
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the spinner is dismissed and the error is only printed.
                        if (mProgress != null) {
                            mProgress.dismiss();
                        }
                        throwable.printStackTrace();
                    }
                });
    }

    private void setSystemCurrentTime(String systemTime) {
        if (systemTime == null) {
            Toast.makeText(this, R.string.request_unsent, Toast.LENGTH_SHORT).show();
        }
        showDialog();
        final SendRequestPacket request = new SendRequestPacket();
        request.setPacket(systemTime);
        Observable<JsonObject> jsonObject = mApiServices.packetRequest(request, null);
        jsonObject.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<JsonObject>() {
                    @Override
                    public void call(JsonObject object) {
                        if (mProgress != null) {
                            mProgress.dismiss();
                        }

                        if (object.get("message").getAsString().equalsIgnoreCase("success")) {
                            String id = object.get("id").getAsString();
                            waitAndSendTimeSet(id);
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (mProgress != null) {
                            mProgress.dismiss();
                        }
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Creates the progress dialog when mProgress is null, then configures and shows it.
     */
    private void showDialog() {
        if (mProgress == null) {
            mProgress = new ProgressDialog(this);
        }
        mProgress.setMessage(getString(R.string.please_wait));
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.show();
    }

    /**
     * Computes the minutes from the displayed on time to the off time and stores the hex form in
     * ConstantUtils.SCHEDULE_DURATION. For example, 06:30 to 08:15 is two hours apart, so the
     * result is 15 + (60 - 30 + 60) = 105, hex 69.
     */
    private String duration() {
        startTime = onTimeTextView.getText().toString();
        endTime = offTimeTextView.getText().toString();
        SimpleDateFormat format = new SimpleDateFormat("hh:mm");
        try {
            // Hours are read from characters 0-1 and minutes from characters 3-4, matching the
            // format updateTime writes. An empty field makes substring throw, and the catch below
            // then keeps the previous duration.
            int fromHour = Integer.parseInt(startTime.substring(0, 2));
            int fromMinute = Integer.parseInt(startTime.substring(3, 5));

            int toHour = Integer.parseInt(endTime.substring(0, 2));
            int toMinute = Integer.parseInt(endTime.substring(3, 5));

            int value = 0;

            // Each branch adds the minutes left in the start hour, the full hours in between and
            // the minutes into the end hour. For example, 09:10 to 09:40 gives 30, and 09:50 to
            // 10:05 gives 5 + 10 = 15.
            if (fromHour == toHour) {
                //Start and End times are in the same hour
                value = toMinute - fromMinute;
            } else if (fromHour + 1 == toHour) {
                value = toMinute + (60 - fromMinute);
            } else if (fromHour + 2 == toHour) {
                value = toMinute + (60 - fromMinute + 60);
            } else if (fromHour + 3 == toHour) {
                value = toMinute + (60 - fromMinute + 60 + 60);
            } else if (fromHour + 4 == toHour) {
                value = toMinute + (60 - fromMinute + 60 + 60 + 60);
            } else if (fromHour + 5 == toHour) {
                value = toMinute + (60 - fromMinute + 60 + 60 + 60 + 60);
            } else {
                // For six or more hours apart, DROID types use the general formula: 06:00 to 13:30
                // gives dif 6 and 30 + 60 + 360 = 450. Other types get a fixed 300 minutes.
                if (device.getDeviceType().contains("DROID")) {

                    int dif = toHour - fromHour - 1;
                    value = toMinute + ((60 - fromMinute) + (dif * 60));
                } else {
                    value = 60 + 60 + 60 + 60 + 60;
                }

            }
            Log.v(TAG, "Actual Duration : " + value);

            // Droid types send the duration in tens of minutes with truncation, so 105 becomes 10
            // and 450 becomes 45.
            if (device.getDeviceType().contains(getString(R.string.droid))) {
                value = value / 10;
                Log.v(TAG, "Changed Duration : " + value);
            }

            // The hex is lowercase and padded to at least two digits: 10 becomes 0a and 105
            // becomes 69, while 270 stays three digits as 10e.
            String durationHex = Integer.toHexString(value);

            if (durationHex.length() < 2) {
                ConstantUtils.SCHEDULE_DURATION = "0" + durationHex;
            } else {
                ConstantUtils.SCHEDULE_DURATION = durationHex;
            }
            Log.v(TAG, "ConstantUtils.SCHEDULE_DURATION : " + ConstantUtils.SCHEDULE_DURATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ConstantUtils.SCHEDULE_DURATION;
    }


    /**
     * Sends the finished add packet to the cloud. A success reply shows a toast and starts
     * waitAndSend with the returned id. A reply other than success, or an error, only dismisses
     * the spinners.
     */
    private void addGeyserScheduleToServer(String addSchedulePacket) {
        Log.v(TAG, "addGeyserScheduleToServer");
        final SendRequestPacket packet = new SendRequestPacket();
        packet.setPacket(addSchedulePacket);

        Observable<JsonObject> jsonObject = mApiServices.packetRequest(packet, null);
        jsonObject.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<JsonObject>() {
                    @Override
                    public void call(JsonObject object) {
                        if (mProgress != null) {
                            mProgress.dismiss();
                        }
                        if (object.get("message").getAsString().equalsIgnoreCase("success")) {
                            Toast.makeText(scheduler.this, R.string.success, Toast.LENGTH_SHORT).show();
                            String id = object.get("id").getAsString();
                            waitAndSend(id);
                        } else {
                            cancelDialogCloud();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (mProgress != null) {
                            mProgress.dismiss();
                        }
                        cancelDialogCloud();
                        throwable.printStackTrace();
                    }
                });
    }


    private void waitAndSendTimeSet(final String id) {
        Log.d(TAG, "this is the wait And Send ");

        /**
         * poll the status after an 8 second delay
         */

        new Timer().schedule(new TimerTask() {
            public void run() {

                Log.d(TAG, "wait here for 10 seconds");
                final GetStatusPacket request = new GetStatusPacket();
                request.setMacAddress(ConstantUtils.MAC_ID);
                request.setId(id);
                Observable<GeyserStatusResponse> getStatus = mApiServices.getStatusGeyser(request, "");
                getStatus.subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<GeyserStatusResponse>() {
                            @Override
                            public void call(GeyserStatusResponse response) {
                                if (mProgress != null) {
                                    mProgress.dismiss();
                                }
                                if (response != null) {
                                    if (ConstantUtils.MAC_ID.equalsIgnoreCase(response.getMac())) {
                                        if (response.getPktStatus().equalsIgnoreCase("")) {
                                            if (!isCloudErrorDialogShowing()) {
                                                showCloudException(getString(R.string.geyser_not_polling), getString(R.string.attention));
                                            }
                                        } else if (response.getPktStatus().equalsIgnoreCase("00")) {

                                        }
                                    }
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                if (mProgress != null) {
                                    mProgress.dismiss();
                                }
                                throwable.printStackTrace();
                            }
                        });
            }
        }, 8000);
    }


    /**
     * Polls the get-time request after eight seconds, in the same way as waitAndSend. An empty
     * status shows the not-polling dialog; status 00 sets the geyser's clock from the phone's
     * when the two are more than a minute apart.
     */
    private void waitAndSendGetTime(final String id) {
        Log.d(TAG, "this is the wait And Send ");

        /**
         * poll the status after an 8 second delay
         */

        new Timer().schedule(new TimerTask() {
            public void run() {

                Log.d(TAG, "wait here for 10 seconds");
                final GetStatusPacket request = new GetStatusPacket();
                request.setMacAddress(ConstantUtils.MAC_ID);
                request.setId(id);
                Observable<GeyserStatusResponse> getStatus = mApiServices.getStatusGeyser(request, "");
                getStatus.subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<GeyserStatusResponse>() {
                            @Override
                            public void call(GeyserStatusResponse response) {
                                if (mProgress != null) {
                                    mProgress.dismiss();
                                }
                                if (response != null) {
                                    if (ConstantUtils.MAC_ID.equalsIgnoreCase(response.getMac())) {
                                        if (response.getPktStatus().equalsIgnoreCase("")) {
                                            if (!isCloudErrorDialogShowing()) {
                                                showCloudException(getString(R.string.geyser_not_polling), getString(R.string.attention));
                                            }
                                        } else if (response.getPktStatus().equalsIgnoreCase("00")) {
                                            try {
                                                Date clock = new SimpleDateFormat("yyyyMMddHHmmss").parse(response.getResponse().get(0).getTime());
                                                if (Math.abs(clock.getTime() - System.currentTimeMillis()) > 60000) {
                                                    setSystemTime();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                if (mProgress != null) {
                                    mProgress.dismiss();
                                }
                                throwable.printStackTrace();
                            }
                        });
            }
        }, 8000);
    }


    /**
     * Waits 8000 ms on a new Timer thread, then asks the cloud for the packet status by MAC and
     * id. Status 00 from the matching MAC saves the schedule and leaves the screen. An empty
     * status means the geyser never fetched the packet and raises the error dialog.
     */
    private void waitAndSend(final String id) {

        /**
         * poll the status after an 8 second delay
         */
        new Timer().schedule(new TimerTask() {
            public void run() {

                // ConstantUtils.MAC_ID is read when the timer fires eight seconds later, so it
                // holds whatever value the most recent builder assigned.
                final GetStatusPacket request = new GetStatusPacket();
                request.setMacAddress(ConstantUtils.MAC_ID);
                request.setId(id);
                Observable<GeyserStatusResponse> getStatus = mApiServices.getStatusGeyser(request, "");
                getStatus.subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<GeyserStatusResponse>() {
                            @Override
                            public void call(GeyserStatusResponse response) {
                                if (mProgress != null) {
                                    mProgress.dismiss();
                                }
                                if (response != null) {
                                    // Replies for another MAC are ignored, apart from the spinner
                                    // already being dismissed.
                                    if (ConstantUtils.MAC_ID.equalsIgnoreCase(response.getMac())) {
                                        if (response.getPktStatus().equalsIgnoreCase("")) {
                                            cancelDialogCloud();
                                            if (!isCloudErrorDialogShowing()) {
                                                showCloudException(getString(R.string.geyser_not_polling), getString(R.string.attention));
                                            }
                                        } else if (response.getPktStatus().equalsIgnoreCase("00")) {
                                            // Success leaves the screen through
                                            // onSuccessfullAddScheduleBackPressed, which opens
                                            // ViewSchedule.
                                            onSuccessfullAddScheduleBackPressed();
                                            Toast.makeText(context, getString(R.string.schedule_saved), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                if (mProgress != null) {
                                    mProgress.dismiss();
                                }
                                throwable.printStackTrace();
                                cancelDialogCloud();
                            }
                        });
                cancelDialogCloud();
            }
        }, 8000);
    }

    /**
     * Formats the picked time as a two-digit hour, a colon, a two-digit minute and a trailing
     * space, so 7 and 5 give 07:05 followed by a space. It then writes the time to the field
     * selected by the ConstantUtils flags, but only if the on time stays before the off time.
     */
    private void updateTime(int hours, int mins) {
        String timeSet = "";

        if (mins < 10)
            timeSet = "0" + mins;
        else
            timeSet = String.valueOf(mins);

        // Append in a StringBuilder
        String aTime = new StringBuilder().append((hours < 10) ? "0" + hours : String.valueOf(hours)).append(':').append(timeSet).append(' ').toString();


        // An on time is accepted when no off time exists, when the off time's hour is later, or
        // when the hours match and the off minute is greater. For example, with off at 08:15,
        // picking 08:20 is refused with a toast.
        if (ConstantUtils.onTimeStamp) {
            if (offTimeTextView.getText().toString().isEmpty()) {
                onTimeTextView.setText(aTime);
            } else if (Integer.parseInt(offTimeTextView.getText().toString().substring(0, 2)) == hours) {

                if (Integer.parseInt(offTimeTextView.getText().toString().substring(3, 5)) > minute) {
                    onTimeTextView.setText(aTime);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.on_time_cannot_after_off_time, Toast.LENGTH_LONG).show();
                }
            } else if (Integer.parseInt(offTimeTextView.getText().toString().substring(0, 2)) > hours) {
                onTimeTextView.setText(aTime);
            } else {
                Toast.makeText(getApplicationContext(), R.string.on_time_cannot_after_off_time, Toast.LENGTH_LONG).show();
            }
        } else if (ConstantUtils.offTimeStamp) {
            // The off time follows the mirror rule: it must be strictly after the on time. With on
            // at 08:15, picking 08:15 is refused and 08:16 is accepted. Because only hours and
            // minutes are compared, a range crossing midnight, such as 22:00 to 02:00, is always
            // refused.
            if (onTimeTextView.getText().toString().isEmpty()) {
                offTimeTextView.setText(aTime);

            } else if (Integer.parseInt(onTimeTextView.getText().toString().substring(0, 2)) == hours) {

                if (Integer.parseInt(onTimeTextView.getText().toString().substring(3, 5)) < minute) {
                    offTimeTextView.setText(aTime);

                } else {
                    Toast.makeText(getApplicationContext(), R.string.off_time_cannot_before_off_time, Toast.LENGTH_LONG).show();

                }
            } else if (Integer.parseInt(onTimeTextView.getText().toString().substring(0, 2)) < hours) {
                offTimeTextView.setText(aTime);
            } else {
                Toast.makeText(getApplicationContext(), R.string.off_time_cannot_before_off_time, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Requests every stored schedule before adding a new one. In Cloud mode the reply id goes to
     * waitAndSendGetSchedule, which decides whether to call addSchedule. The TCP modes hand the
     * packet to TcpSocketConnection and return.
     */
    private void getScheduleforday() {
        // Header for the get-schedule request. The packet ends with type 2001 and has no body.
        ConstantUtils.PACKET_LENGTH = "000c";
        ConstantUtils.SEQUENCE_NUM = "00000001";
        ConstantUtils.OPERATION = "00";
        ConstantUtils.MAC_ID = device.getMacId();
        String GET_SCHEDULE_PACKET = "7E" + ConstantUtils.PACKET_LENGTH + ConstantUtils.MAC_ID + ConstantUtils.SEQUENCE_NUM + "2001";
        Log.i(">>>scheduler", "GET_SCHEDULE_PACKET:" + GET_SCHEDULE_PACKET);

        if (device.getMode().equalsIgnoreCase("Cloud")) {
            if (!CheckWifiAndMobileData.IsConnected(context)) {
                Toast.makeText(context, R.string.please_check_internet, Toast.LENGTH_SHORT).show();
            } else {

                // Two spinners are involved: showDialogCloud's progressDialog stays up until
                // cancelDialogCloud is called, while mProgress is dismissed in each callback.
                showDialogCloud();
                final SendRequestPacket request = new SendRequestPacket();
                request.setPacket(GET_SCHEDULE_PACKET);
                showDialog();
                Observable<JsonObject> jsonObject = mApiServices.packetRequest(request, "");
                jsonObject.subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<JsonObject>() {
                            @Override
                            public void call(JsonObject object) {
                                Log.i(">>>scheduler", "Response:" + object.toString());
                                if (mProgress != null) {
                                    mProgress.dismiss();
                                }
                                if (object != null) {
                                    // A reply other than success shows a network toast, closes the
                                    // cloud spinner and starts no poll.
                                    if (object.get("message").getAsString().equalsIgnoreCase("success")) {
                                        String id = object.get("id").getAsString();
                                        waitAndSendGetSchedule(id);
                                    } else {
                                        cancelDialogCloud();
                                        Toast.makeText(context, R.string.network_problem, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                if (mProgress != null) {
                                    mProgress.dismiss();
                                }
                                cancelDialogCloud();
                                throwable.printStackTrace();
                            }
                        });
            }
        } else if(device.getMode().equalsIgnoreCase("station_mode")) {
                if (CheckWifiAndMobileData.IsWiFiConnected(context)) {
                    ConstantUtils.SERVERIP = device.getIpAddress();
                    final TcpSocketConnection task = new TcpSocketConnection(context, device.getMacId(), device.getMode());
                    task.execute(ConstantUtils.SERVERIP, ConstantUtils.PORT, GET_SCHEDULE_PACKET);
                } else {
                    Toast.makeText(context, getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();
                }
        } else
            if (CheckWifiAndMobileData.IsWiFiConnected(context)) {
                ConstantUtils.SERVERIP = ConstantUtils.SOFTAP_IP;
                final TcpSocketConnection task = new TcpSocketConnection(context, device.getMacId(), device.getMode());
                task.execute(ConstantUtils.SERVERIP, ConstantUtils.PORT, GET_SCHEDULE_PACKET);
            } else {
                Toast.makeText(context, getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();
            }
        }


    /**
     * Polls the get-schedule status after eight seconds. On status 00 from the matching MAC, it
     * replaces response with the returned entries and counts the occupied slots. The new schedule
     * is added only when fewer than 32 slots are used and no stored entry equals
     * compareSchedulePacket.
     */
    private void waitAndSendGetSchedule(final String Id) {


        /**
         * poll the status after an 8 second delay
         */

        new Timer().schedule(new TimerTask() {
            public void run() {

                final GetStatusPacket request = new GetStatusPacket();
                request.setMacAddress(ConstantUtils.MAC_ID);
                request.setId(Id);
                Observable<GeyserStatusResponse> getStatus = mApiServices.getStatusGeyser(request, "");
                getStatus.subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<GeyserStatusResponse>() {
                            @Override
                            public void call(GeyserStatusResponse response) {
                                Log.i(">>>scheduler", "GeyserStatusResponse:" + response.getResponse().toString());
                                if (mProgress != null) {
                                    mProgress.dismiss();
                                }
                                if (response != null) {
                                    if (ConstantUtils.MAC_ID.equalsIgnoreCase(response.getMac())) {
                                        if (response.getPktStatus().equalsIgnoreCase("00")) {
                                            scheduler.this.response.clear();
                                            int count = response.getResponse().size();
                                            for (int i = 0; i < count; i++) {
                                                Response scheduleResponse = response.getResponse().get(i);
                                                scheduler.this.response.add(scheduleResponse);
                                            }
                                            Log.v(TAG, "response : " + scheduler.this.response);
                                            if (scheduler.this.response != null && scheduler.this.response.size() > 0) {
                                                /**
                                                 * number of schedule slots already in use
                                                 */
                                                int size = 0;
                                                // A slot counts as occupied when its day mask is not
                                                // 00. Free slots keep 00, which is also how
                                                // addSchedule finds the id to use.
                                                for (int i = 0; i < scheduler.this.response.size(); i++) {

                                                    if (!scheduler.this.response.get(i).getDay().equals("00")) {
                                                        size++;
                                                    }
                                                }

                                                // With 32 or more occupied slots, the user is told
                                                // to delete one and nothing is sent.
                                                if (size < 32) {
                                                    Log.v(TAG, "addSchedule");

                                                    boolean exists = false;
                                                    for (int i = 0; i < scheduler.this.response.size(); i++) {
                                                        // Each stored entry is rebuilt as day, start time,
                                                        // duration and temperature, then lowercased, so it
                                                        // can match the lowercase hex key from
                                                        // createCompareSchedulePacket.
                                                        String geyserScedule = scheduler.this.response.get(i).getDay() + scheduler.this.response.get(i).getStartTime() + scheduler.this.response.get(i).getDuration() + scheduler.this.response.get(i).getTemperature();
                                                        geyserScedule = geyserScedule.toLowerCase();
                                                        Log.i(">>>scheduler", "geyserScedule" + geyserScedule);
                                                        if (geyserScedule != null && geyserScedule.equals(compareSchedulePacket)) {
                                                            exists = true;
                                                            break;
                                                        }
                                                    }
                                                    // An exact match means the same schedule already
                                                    // exists, so the spinner is closed and nothing is
                                                    // sent.
                                                    if (exists) {
                                                        Toast.makeText(context, R.string.same_schedule, Toast.LENGTH_SHORT).show();
                                                        cancelDialogCloud();
                                                    } else {
                                                        // addSchedule reads response to pick the slot id, so
                                                        // the entries must already be stored above.
                                                        addSchedule();
                                                    }
                                                } else {
                                                    cancelDialogCloud();
                                                    Toast.makeText(context, R.string.delete_one_schedule, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        } else {
                                            // Any status other than 00 just closes the cloud
                                            // spinner.
                                            cancelDialogCloud();
                                        }
                                    }
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                if (mProgress != null) {
                                    mProgress.dismiss();
                                }
                                cancelDialogCloud();
                                throwable.printStackTrace();
                            }
                        });
            }
        }, 8000);
    }

    /**
     * Shows a non-cancelable alert with a single OK button that clears the showing flag. The flag
     * is set right after show, so the polling callbacks skip a second dialog.
     */
    private void showCloudException(String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        setCloudErrorDialogShowing(false);
                    }
                });
        builder.show();
        setCloudErrorDialogShowing(true);
    }

    /**
     * Each call creates and shows a new spinner stored in progressDialog. Any exception while
     * showing is only printed.
     */
    private void showDialogCloud() {
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.sending_command_over_cloud));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the spinner that progressDialog currently refers to. It does nothing when none was
     * created, and any exception from dismiss is only printed.
     */
    private void cancelDialogCloud() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Encodes the string's bytes in the named charset and returns them as lowercase hex, two
     * characters per byte. A null input throws NullPointerException, and an unknown charset name
     * makes getBytes throw UnsupportedEncodingException.
     */
    public static String hexadecimal(String input, String charsetName) throws UnsupportedEncodingException {
        if (input == null) throw new NullPointerException();
        return asHex(input.getBytes(charsetName));
    }


    /**
     * The output is exactly twice as long as the byte count, and each byte contributes its high
     * nibble and then its low nibble.
     */
    public static String asHex(byte[] buf) {
        char[] chars = new char[2 * buf.length];
        for (int i = 0; i < buf.length; ++i) {
            // Masking with 0xF0 before the unsigned shift keeps negative bytes in range. Byte -1
            // is 0xFF and gives f and f, while 0x3A gives 3 and a.
            chars[2 * i] = HEX_CHARS[(buf[i] & 0xF0) >>> 4];
            chars[2 * i + 1] = HEX_CHARS[buf[i] & 0x0F];
        }
        return new String(chars);
    }

    /**
     * Wraps the strings in a simple list adapter inside an AlertDialog and returns it without
     * showing it. The listener receives the tapped row's index into stringList.
     */
    public final AlertDialog createListDialog(List<String> stringList, DialogInterface.OnClickListener clickListener) {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, stringList);

        AlertDialog.Builder builder = new AlertDialog.Builder(this).setAdapter(arrayAdapter,clickListener);
        return builder.create();
    }
    /**
     * Static, so the value is shared by every instance. createCompareSchedulePacket writes it on
     * save, and waitAndSendGetSchedule reads it after the poll.
     */
    public static String compareSchedulePacket;
    /**
     * Builds the comparison key from the current inputs, using the same temperature and time
     * conversions as addSchedule. duration() must run first so that SCHEDULE_DURATION is current.
     */
    private String createCompareSchedulePacket() {
        String tempText = tempTextView.getText().toString();
        tempText = tempText.replace(getString(R.string.degree_celsius_symbol), "");
        tempText = tempText.trim();
        int tempDec = Integer.parseInt(tempText);
        String temperatureHex = Integer.toHexString(tempDec);
        ////////////////SCHEDULE TIME/////////////////////////
        String TimeOn = onTimeTextView.getText().toString().trim();
        TimeOn = TimeOn.replace(":", "");
        try {
            TimeOn = ConstantUtils.stringToHex(TimeOn);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            TimeOn = null;
        }

        // Pads the day mask in place, so dayMaskHex is already two digits by the time
        // addSchedule reuses it.
        if (dayMaskHex != null) {
            int size = dayMaskHex.length();
            if (size == 1) {
                dayMaskHex = "0" + dayMaskHex;
            }
        }
        // The key is the day mask, on time, duration and temperature. For example, Monday and
        // Wednesday with a 105-minute run at 60 degrees gives 50, then the encoded on time, then
        // 69, then 3c.
        compareSchedulePacket = dayMaskHex +TimeOn+ ConstantUtils.SCHEDULE_DURATION+ temperatureHex;
        Log.i(">>>Scheuler", "compareSchedulePacket:" + compareSchedulePacket);
        return compareSchedulePacket;
    }

}
