/*
 * Controls one geyser from a single screen: an on/off switch, a temperature arc and an auto-off
 * timer arc, with readouts of the current and target temperature. Every command and status request
 * is a hex string sent one of three ways, chosen by the device's mode: posted to a REST API in
 * cloud mode, where the returned id is looked up again after a delay; sent over TCP to the
 * device's stored IP in station_mode; or sent over TCP to the soft-AP address otherwise. Status is
 * fetched on open, every two minutes while the screen is visible, and after commands, and cloud
 * status replies are applied by updateUI. Much of the state is shared through static ConstantUtils
 * fields (MAC, server IP, on/off state, remaining minutes), and flags such as isProgrammatically
 * and IS_SENDING_COM stop code-driven changes and pending commands from starting more sends. When
 * the device's host cannot be resolved, UDP discovery relearns its IP and stores it.
 */
package com.lorvivio.droidgeyser.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.Socket.UDPSocketManager;
import com.lorvivio.droidgeyser.Socket.callback.UdpCallback;
import com.lorvivio.droidgeyser.adapter.AreaAdapterForAlert;
import com.lorvivio.droidgeyser.database_services.db_files.DBHelper;
import com.lorvivio.droidgeyser.model.Device;
import com.lorvivio.droidgeyser.rest.ApiServices;
import com.lorvivio.droidgeyser.rest.GetStatusPacket;
import com.lorvivio.droidgeyser.rest.GeyserStatusResponse;
import com.lorvivio.droidgeyser.rest.PushNotificationRequest;
import com.lorvivio.droidgeyser.rest.PushNotificationResponse;
import com.lorvivio.droidgeyser.rest.RestClient;
import com.lorvivio.droidgeyser.rest.SendRequestPacket;
import com.lorvivio.droidgeyser.utils.CheckWifiAndMobileData;
import com.lorvivio.droidgeyser.utils.ConstantUtils;
import com.lorvivio.droidgeyser.utils.ErrorDialog;
import com.lorvivio.droidgeyser.utils.ServiceForUDP;
import com.lorvivio.droidgeyser.utils.TcpSocketConnection;
import com.triggertrap.seekarc.SeekArc;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class geyser extends AppCompatActivity {

    /**
     * Static, so the intent that starts the background UDP service is held at class level rather
     * than per instance of this screen.
     */
    static Intent serviceIntent;
    private String TAG = geyser.class.getSimpleName();
    private Activity context;
    private TextView textGeyserTitle, textCurrentTemp, textCurrentTemp1, timerText;
    private CheckBox geyserOnOff, schedulerOnOff;
    private SeekArc tempSeekbar;
    private SeekArc timerSeekbar;
    private TextView tempProgressTextView;
    private TextView timerProgressTextView;
    private LinearLayout offOverlay;
    /**
     * Set just before code changes the on/off switch, so that the switch listener ignores the
     * change; the listener clears it after every call. It must only be set when setChecked will
     * really flip the state, because CompoundButton calls the listener only on a change, and a
     * flag left true would swallow the user's next tap.
     */
    private boolean isProgrammatically = false;
    private boolean isProgrammaticallySeekbar = false;
    /**
     * True from timerMethod until the user confirms turning the timer off or acknowledges the
     * timer-completed dialog; the switch listener reads it to ask before switching off a running
     * timer.
     */
    private boolean isTimerRunning = false;
    private DBHelper dbHelper;
    private WifiManager wifiManager;
    private ProgressDialog progressDialog;
    /**
     * True from sending a cloud on command until the cloud refuses it or its status lookup
     * answers or fails. While it is true, cloud status polls are skipped so a pending command is
     * not overtaken by a refresh.
     */
    private boolean IS_SENDING_COM = false;
    private int geyserIntialTemperature;
    private Device device;
    private ProgressDialog mProgress;
    private ApiServices mApiServices;
    private ApiServices mApiservices;
    private Handler statusPollHandler;
    private TextView modeText;
    private ImageView modeIcon;
    private ConstraintLayout scheduleInfoLayout;
    private ConstraintLayout timerLayout;
    private ConstraintLayout tempLayout;
    /**
     * True while the temperature arc is shown and false while the timer arc is shown; each tap on
     * the schedule info layout flips it.
     */
    private boolean tempMode = true;
    /**
     * Last current temperature from a status reply, restored into the big readout after a
     * temperature drag in cloud mode, because dragging overwrites that readout with the target.
     */
    int savedCurrentTemp = 0;
    private String currentTempText = "";
    Thread blinkThread = null;
    /**
     * Loop condition of the blink thread. It is needed alongside interrupt() because the thread
     * catches InterruptedException from its sleep, which clears the interrupt status, so this flag
     * is what ends the loop.
     */
    private boolean runningThread = false;
    private CountDownTimer mCountDown;
    private CountDownTimer counterTimer;
    /**
     * Created by setUpUDPSocket; onDataReceive checks it before acting, and onBackPressed ends the
     * connection and clears it.
     */
    private UDPSocketManager udpSocketManager;
    private Runnable statusPollRunnable;
    /**
     * True while an error-status dialog is open; updateUI opens no further error alerts until it
     * is cleared.
     */
    private boolean isErrorDiaLogShowing;
    private boolean temperatureSendPending;
    private boolean timerSendPending;
    /**
     * True while the not-polling dialog is open, so repeated cloud replies show that dialog only
     * once.
     */
    private boolean isCloudErrorDialogShowing;
    /**
     * The single progress dialog used by showProgressDialog and hideProgressDialog, for status
     * fetches and for UDP discovery.
     */
    protected ProgressDialog progressDialog1;
    private AlertDialog alertDialog;
    /**
     * Cleared in onPause and set in onResume; the status poll turns cloud refresh back on only
     * while this is true.
     */
    boolean isActivityInForeground = true;
    /**
     * Cleared when the schedule screen is opened; while it is false, a cloud-mode poll skips its
     * status request.
     */
    boolean shouldRefreshInCloud = true;

    /**
     * Only the first unknown-host error in this activity's life starts UDP discovery. The field is
     * only ever set to false, so every later error goes straight to the not-responding dialog.
     */
    boolean isFirstTimeError = true;

    public boolean isDiaLogShowing() {
        return isDiaLogShowing;
    }

    public void setDiaLogShowing(boolean diaLogShowing) {
        isDiaLogShowing = diaLogShowing;
    }

    public boolean isDiaLogShowing = false;

    public boolean isErrorDiaLogShowing() {
        return isErrorDiaLogShowing;
    }

    private void setErrorDiaLogShowing(boolean errorDiaLogShowing) {
        isErrorDiaLogShowing = errorDiaLogShowing;
    }

    public boolean isCloudErrorDialogShowing() {
        return isCloudErrorDialogShowing;
    }

    public void setCloudErrorDialogShowing(boolean cloudErrorDialogShowing) {
        isCloudErrorDialogShowing = cloudErrorDialogShowing;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.geyser);
        dbHelper = new DBHelper(this);

        ButterKnife.bind(this);

        context = this;

        // The device arrives as a serialized Device in the "bundle" extra. Every later step reads
        // its MAC, mode and IP, and the next line dereferences it, so the extra must be present.
        device = (Device) getIntent().getSerializableExtra("bundle");
        // The status requests and replies below go by the global MAC, whichever list opened this.
        ConstantUtils.MAC_ID = device.getMacId();


        // mApiServices carries the status requests and the push registration, while mApiservices
        // carries on/off commands and the status lookups by id; each comes from its own
        // RestClient.
        mApiServices = new RestClient().getApiService();
        mProgress = new ProgressDialog(context);
        mApiservices = new RestClient().getApiService();


        String macId = device.getMacId();
        // Registers this phone's push token against the geyser's MAC; skipped when the MAC is
        // null.
        if (macId != null) {
            addDetailsForNotification(macId);
        }

        textGeyserTitle = findViewById(R.id.text_geyser_title);
        textCurrentTemp = findViewById(R.id.txt_current_temp);
        textCurrentTemp1 = findViewById(R.id.txt_current_temp1);
        timerText = findViewById(R.id.timer_text);
        modeText = findViewById(R.id.mode_text);
        modeIcon = findViewById(R.id.mode_icon);

        timerProgressTextView = findViewById(R.id.timer_progress_text_view);

        geyserOnOff = findViewById(R.id.geyser_on_off_switch);
        offOverlay = findViewById(R.id.off_overlay);

        // Swallows touches so the controls beneath the overlay stay inactive while the geyser is off
        offOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        tempSeekbar = findViewById(R.id.temp_progress_bar);
        tempProgressTextView = findViewById(R.id.temp_progress_text);
        timerSeekbar = findViewById(R.id.timer_progress_bar);

        scheduleInfoLayout = findViewById(R.id.schedule_info_text_view);
        tempLayout = findViewById(R.id.temp_layout);
        timerLayout = findViewById(R.id.timer_layout);
        // Each tap swaps which arc is visible. Going to the timer view, the label becomes "Temp "
        // and the small text shows the target temperature cut from the temperature label, so "Set
        // Temp 65°C" becomes "65°C". Going back, the label becomes "Auto Off " and the small text
        // shows the minutes, so "15 m" plus "in" gives "15 min"; the text is hidden when the timer
        // reads 0.
        scheduleInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tempMode = !tempMode;

                if (!tempMode) {
                    modeIcon.setImageResource(R.drawable.ic_brightness);
                    modeText.setText("Temp ");
                    timerText.setVisibility(View.VISIBLE);
                    timerText.setText(tempProgressTextView.getText().toString().replace("Set Temp ", ""));
                    tempLayout.setVisibility(View.GONE);
                    timerLayout.setVisibility(View.VISIBLE);
                } else {
                    modeIcon.setImageResource(R.drawable.ic_access_time);
                    modeText.setText("Auto Off ");

                    // A timer label that does not parse as a number still gets "in" appended,
                    // through the catch branch.
                    if (!timerProgressTextView.getText().toString().replace(" m", "").equals("0")) {
                        timerText.setVisibility(View.VISIBLE);
                        try {
                            if (Integer.parseInt(timerProgressTextView.getText().toString().replace(" m", "")) > 0) {
                                timerText.setText(timerProgressTextView.getText().toString() + "in");
                            } else {
                                timerText.setText("");
                            }
                        } catch (Exception e) {
                            timerText.setText(timerProgressTextView.getText().toString() + "in");
                        }
                    } else {
                        timerText.setVisibility(View.GONE);
                    }
                    tempLayout.setVisibility(View.VISIBLE);
                    timerLayout.setVisibility(View.GONE);
                }
            }
        });

        final ConstraintLayout tempBg = findViewById(R.id.temp_bg);

        // Fetches status, with a progress dialog, as soon as the screen opens, over the cloud or
        // TCP depending on the device mode.
        getCurrentGeyserStatus(true);

        if (isTimerRunning && ConstantUtils.REMAINING_DURATION_TIMER > 0) {
            startTimerUI(0);
        }

        textGeyserTitle.setText(device.getName());
        // Only user taps reach the send paths; changes made by code are skipped through
        // isProgrammatically. Turning on sends an on command at once. Turning off while a timer
        // runs, judged by the global remaining minutes or the local flag, opens a confirmation
        // dialog instead of sending. The overlay is shown in either case, and cancelling that
        // dialog restores both the switch and the overlay.
        geyserOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(TAG, "Checked once programatically :" + isProgrammatically);
                if (!isProgrammatically) {
                    if (isChecked) {
                        geyserOnMethod();

                        offOverlay.setVisibility(View.GONE);
                    } else {

                        if (ConstantUtils.REMAINING_DURATION_TIMER > 0) {
                            timerRunningAlertDialog();
                        } else {
                            if (isTimerRunning) {
                                timerRunningAlertDialog();
                            } else {
                                geyserOffMethod();
                            }
                        }

                        offOverlay.setVisibility(View.VISIBLE);
                    }
                }
                isProgrammatically = false;
            }
        });
        // Both globals are written before startService, so they already hold this device's mode
        // and MAC when the service is started.
        ConstantUtils.MODEFORSERVICE = device.getMode();
        ConstantUtils.MACIDFORSERVICE = device.getMacId();
        serviceIntent = new Intent(this, ServiceForUDP.class);
        startService(serviceIntent);
        // The switch's first position comes from the global on/off state as last written by a
        // status reply, before this screen's own status request has answered.
        if (ConstantUtils.GEYSER_IS_ON == 1) {
            if (!geyserOnOff.isChecked())
                isProgrammatically = true;
            geyserOnOff.setChecked(true);
            offOverlay.setVisibility(View.GONE);
        } else {
            if (geyserOnOff.isChecked())
                isProgrammatically = true;
            geyserOnOff.setChecked(false);
            offOverlay.setVisibility(View.VISIBLE);
        }

        // The arc's progress is an offset from 25 °C, so progress 40 shows 65°C. The background
        // fades in with the progress and reaches full opacity at 49; progress 40 gives an alpha of
        // about 0.82.
        tempSeekbar.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                tempBg.setAlpha(progress / 49f);
                int tempProgress = progress + 25;
                textCurrentTemp.setText(tempProgress + "\u00B0C");
                tempProgressTextView.setText("Set Temp " + tempProgress + "\u00B0C");
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {
            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {

                // On release the readout blinks for 800 ms, then the command is sent, and at 1000
                // ms the readout is forced visible, because the blink thread can leave it hidden
                // on its last toggle.
                blink();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopBlink();
                                // In cloud mode the readout goes back to the last reported current
                                // temperature, since onProgressChanged replaced it with the target
                                // during the drag.
                                if (device.getMode().equalsIgnoreCase("Cloud")) {
                                    textCurrentTemp.setText(savedCurrentTemp + getString(R.string.degree_celsius_symbol));
                                }
                            }
                        });
                    }
                }, 800);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // With no timer set, a plain on command carrying the new
                                // temperature is sent. With a timer set, the timer command is sent
                                // again, so the new temperature travels together with the
                                // remaining minutes.
                                if (timerSeekbar.getProgress() == 0) {

                                    // Guards against sending twice when several drags end before
                                    // the first delayed send runs. sendTemperatureUpdate and
                                    // sendTimerUpdate reset it.
                                    if (temperatureSendPending) return;
                                    temperatureSendPending = true;
                                    sendTemperatureUpdate();
                                } else {
                                    if (timerSendPending) return;
                                    timerSendPending = true;
                                    sendTimerUpdate();
                                }
                            }
                        });
                    }
                }, 800);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                textCurrentTemp.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }, 1000);
            }
        });

        // Progress is whole minutes. While the temperature arc is visible, the small text mirrors
        // it: 15 gives "15 m" and "15 min", and 0 gives empty text.
        timerSeekbar.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                timerProgressTextView.setText(progress + " m");
                if (tempMode) {

                    try {
                        if (Integer.parseInt(timerProgressTextView.getText().toString().replace(" m", "")) > 0) {
                            timerText.setText(timerProgressTextView.getText().toString() + "in");
                        } else {
                            timerText.setText("");
                        }
                    } catch (Exception e) {
                        timerText.setText(timerProgressTextView.getText().toString() + "in");
                    }

                }
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {
            }

            // Releasing the timer arc at 0 sends an off command; any other value starts a timer of
            // that many minutes and sends it.
            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {
                setTimerAndTemperature(timerSeekbar.getProgress(), tempSeekbar.getProgress() + 25);
            }
        });
    }

    /**
     * Clears the loop flag and interrupts the blink thread unless that thread is already marked
     * interrupted. Does nothing if blink has never run.
     */
    private void stopBlink() {

        if (blinkThread != null) {
            if (!blinkThread.isInterrupted()) {
                runningThread = false;
                blinkThread.interrupt();
            }
        }
    }

    /**
     * Starts a thread that toggles the readout's visibility every 200 ms, on the UI thread, until
     * stopBlink is called. Each call replaces blinkThread, so stopBlink interrupts only the newest
     * thread, but clearing the shared runningThread flag ends every blink thread.
     */
    private void blink() {
        runningThread = true;
        blinkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!Thread.currentThread().isInterrupted() && runningThread) {
                        try {
                            Thread.sleep(200);
                        } catch (Exception e) {
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (textCurrentTemp.getVisibility() == View.VISIBLE) {
                                    textCurrentTemp.setVisibility(View.INVISIBLE);
                                } else {
                                    textCurrentTemp.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textCurrentTemp.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
        blinkThread.start();

    }

    /**
     * Asked when the user switches off while a timer runs. OK goes through timerOffConfirmation,
     * which clears the timer and sends off; Cancel checks the switch again. Here the flag is set
     * without checking the state, because the switch was just turned off, so setChecked(true) does
     * flip it and the listener then clears the flag.
     */
    private void timerRunningAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.information);
        builder.setMessage(R.string.timer_running);
        builder.setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        timerOffConfirmation();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        isProgrammatically = true;
                        geyserOnOff.setChecked(true);
                        offOverlay.setVisibility(View.GONE);

                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Unchecks the switch, builds an off packet with zero minutes, and routes it by mode. Cloud
     * mode goes through REST when any network is up. station_mode uses TCP to the device's stored
     * IP, and any other mode uses TCP to the soft-AP address; both TCP paths need WiFi.
     * ConstantUtils.SERVERIP is global, so it is set before each TCP send.
     */
    private void geyserOffMethod() {

        if (geyserOnOff.isChecked())
            isProgrammatically = true;
        geyserOnOff.setChecked(false);
        offOverlay.setVisibility(View.VISIBLE);


        // The off packet also reads the temperature from the arc, so the device receives the
        // current target along with it.
        String packet = makeGeyserOnOffPacket("00");

        if (device.getMode().equalsIgnoreCase("Cloud")) {
            if (!CheckWifiAndMobileData.IsConnected(context)) {
                Toast.makeText(context, getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();
            } else
                geyserOff(packet);
        } else if (device.getMode().equalsIgnoreCase("station_mode")) {
            if (CheckWifiAndMobileData.IsWiFiConnected(context)) {
                ConstantUtils.SERVERIP = device.getIpAddress();
                TcpSocketConnection tcpSocketConnection = new TcpSocketConnection(context, device.getMacId(), device.getMode());
                tcpSocketConnection.execute(new String[]{ConstantUtils.SERVERIP, ConstantUtils.PORT, packet});
            } else
                Toast.makeText(context, getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();
        } else {
            ConstantUtils.SERVERIP = ConstantUtils.SOFTAP_IP;
            if (CheckWifiAndMobileData.IsWiFiConnected(context)) {
                TcpSocketConnection tcpSocketConnection = new TcpSocketConnection(context, device.getMacId(), device.getMode());
                tcpSocketConnection.execute(new String[]{ConstantUtils.SERVERIP, ConstantUtils.PORT, packet});
            } else
                Toast.makeText(context, getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops the on-screen countdown; onResume restarts it from the last reported remaining
     * minutes.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isActivityInForeground = false;
        if (mCountDown != null) {
            mCountDown.cancel();
            Log.d(TAG, "!!on pause of start ui timer");
        }
    }

    /**
     * Takes the same route as geyserOffMethod, but first zeroes the timer arc, clears
     * isTimerRunning and stops the countdown. The TCP paths also schedule a status refresh 17
     * seconds later, while the cloud path relies on waitAndSend for its follow-up.
     */
    private void timerOffConfirmation() {
        isProgrammaticallySeekbar = true;
        timerSeekbar.setProgress(0);
        isTimerRunning = false;

        if (mCountDown != null)
            mCountDown.cancel();

        if (geyserOnOff.isChecked())
            isProgrammatically = true;
        geyserOnOff.setChecked(false);
        offOverlay.setVisibility(View.VISIBLE);

        String packet = makeGeyserOnOffPacket("00");
        Log.v(TAG, "offPacket: " + packet);

        if (device.getMode().equalsIgnoreCase("Cloud")) {
            if (!CheckWifiAndMobileData.IsConnected(context)) {
                Toast.makeText(context, getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();
            } else
                geyserOff(packet);
        } else if (device.getMode().equalsIgnoreCase("station_mode")) {
            if (CheckWifiAndMobileData.IsWiFiConnected(context)) {
                ConstantUtils.SERVERIP = device.getIpAddress();
                TcpSocketConnection tcpSocketConnection = new TcpSocketConnection(context, device.getMacId(), device.getMode());
                tcpSocketConnection.execute(new String[]{ConstantUtils.SERVERIP, ConstantUtils.PORT, packet});
                delayGetstatus();

            } else
                Toast.makeText(context, getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();
        } else {
            if (CheckWifiAndMobileData.IsWiFiConnected(context)) {
                ConstantUtils.SERVERIP = ConstantUtils.SOFTAP_IP;
                TcpSocketConnection tcpSocketConnection = new TcpSocketConnection(context, device.getMacId(), device.getMode());
                tcpSocketConnection.execute(new String[]{ConstantUtils.SERVERIP, ConstantUtils.PORT, packet});
                delayGetstatus();
            } else
                Toast.makeText(context, getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves the timer arc down once per minute. onTick sets the arc to the whole minutes left,
     * rounded down, so 179,999 ms shows 2. Any countdown already running is cancelled first, so
     * only one drives the arc. When time runs out, a non-cancelable dialog appears; its OK zeroes
     * the arc, unchecks the switch and clears isTimerRunning. A zero-minute countdown finishes at
     * once.
     */
    private void startTimerUI(int minute) {
        int milliSecond = minute * 60 * 1000;

        if (mCountDown != null)
            mCountDown.cancel();

        mCountDown = new CountDownTimer(milliSecond, 60 * 1000) {

            @Override
            public void onFinish() {
                AlertDialog.Builder builder = new AlertDialog.Builder(geyser.this)
                        .setMessage(getString(R.string.timer_completed))
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (timerSeekbar != null) {
                                    isProgrammaticallySeekbar = true;
                                    timerSeekbar.setProgress(0);
                                }

                                if (geyserOnOff != null) {
                                    if (geyserOnOff.isChecked())
                                        isProgrammatically = true;
                                    geyserOnOff.setChecked(false);
                                    offOverlay.setVisibility(View.VISIBLE);
                                }

                                if (getApplicationContext() != null) {
                                    isTimerRunning = false;
                                }
                            }
                        });
                builder.setCancelable(false);
                builder.create();
                builder.show();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // The cast applies to millisUntilFinished before the division.
                int progress = (int) millisUntilFinished / (60 * 1000);
                isProgrammaticallySeekbar = true;
                timerSeekbar.setProgress(progress);
            }
        }.start();
    }

    /**
     * A timer of 0 minutes means off; any other value sends a timer command of that length.
     */
    private void setTimerAndTemperature(int timerMinutes, int temperature) {
        if (timerMinutes == 0)
            geyserOffMethod();
        else
            timerMethod(timerMinutes);
    }

    /**
     * Requests status 17 seconds later on a java.util.Timer thread, then makes the switch
     * clickable again.
     */
    private void delayGetstatus() {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {

                getCurrentGeyserStatus(false);
                geyserOnOff.setClickable(true);
            }
        }, 17000);
    }

    /**
     * Builds the on/off command as hex text: a fixed head, the device MAC, a sequence picked by
     * the on/off code ("01" gives "00000001", anything else "00000002"), the packet type, the
     * code, the minutes and the target temperature. The minutes are hex, padded to two digits only
     * when they have one, so 5 gives "05" and 30 gives "1e", in lowercase. A padded value is also
     * stored in ConstantUtils.SETTIME. The temperature is arc progress plus 25 in hex, so progress
     * 40 gives "41".
     */
    private String makeGeyserOnOffPacket(String onOffCode, int timerMinutes) {
        String minutesHex = "";
        String macId = "";
        String sequence = "";

        macId = device.getMacId();

        if (onOffCode.equalsIgnoreCase("01")) {
            sequence = "00000001";
        } else {
            sequence = "00000002";
        }
        String packetType = "1000";
        minutesHex = Integer.toHexString(timerMinutes);
        if (minutesHex.length() == 1) {
            ConstantUtils.SETTIME = "0" + minutesHex;
            minutesHex = "0" + minutesHex;
        }
        String tempProgress = Integer.toHexString(tempSeekbar.getProgress() + 25);
        return "7E" + "000F" + macId + sequence + packetType + onOffCode + minutesHex + tempProgress;
    }

    /**
     * Same layout as the timed builder, with the minutes fixed at "00".
     */
    private String makeGeyserOnOffPacket(String onOffCode) {
        String minutesHex = "";
        String macId = "";
        String sequence = "";

        macId = device.getMacId();

        if (onOffCode.equalsIgnoreCase("01")) {
            sequence = "00000001";
        } else {
            sequence = "00000002";
        }
        String packetType = "1000";
        minutesHex = "00";
        String tempProgress = Integer.toHexString(tempSeekbar.getProgress() + 25);
        return "7E" + "000F" + macId + sequence + packetType + onOffCode + minutesHex + tempProgress;
    }

    /**
     * Applies a status reply. It sets the switch without triggering a send and moves the
     * temperature arc to desiredTemp minus 25, or to 40 (65 °C) when the device reports 0. It sets
     * the timer arc to the remaining minutes and shows the current temperature in both readouts.
     * Error codes E2 to E5 each open one error dialog unless one is already open; other codes are
     * ignored. Finally it hides the status progress dialog.
     */
    public void updateUI(int desiredTemp, int currentTemp, int geyserIsOn, int remainingTime, String errorStatus) {

        geyserIntialTemperature = desiredTemp;
        Log.i(">>>geyser", "desiredTemp:" + desiredTemp + "----currentTemp:" + currentTemp +"---geyserIsOn:"+geyserIsOn+"---remainingTime:"+remainingTime+"---errorStatus:"+errorStatus);
        if (geyserIsOn == 1) {
            if (!geyserOnOff.isChecked())
                isProgrammatically = true;
            geyserOnOff.setChecked(true);
            offOverlay.setVisibility(View.GONE);
        } else {
            if (geyserOnOff.isChecked())
                isProgrammatically = true;
            geyserOnOff.setChecked(false);
            offOverlay.setVisibility(View.VISIBLE);
        }

        if (desiredTemp != 0)
            tempSeekbar.setProgress(desiredTemp - 25);
        else
            tempSeekbar.setProgress(40);
        if (remainingTime > 0) {
            isProgrammaticallySeekbar = true;
            timerSeekbar.setProgress(remainingTime);
        }
        if (remainingTime == 0 && timerSeekbar != null) {
            isProgrammaticallySeekbar = true;
            timerSeekbar.setProgress(0);
        }
        // Kept so that the readout can be restored after a temperature drag in cloud mode.
        savedCurrentTemp = currentTemp;
        textCurrentTemp.setText(currentTemp + getString(R.string.degree_celsius_symbol));
        textCurrentTemp1.setText("Current Temp " + currentTemp + getString(R.string.degree_celsius_symbol));

        if (errorStatus != null && !isErrorDiaLogShowing) {
            switch (errorStatus) {
                case "E2":
                    errorStatusAlert(context, getString(R.string.reached_90) + getString(R.string.degree_celsius_symbol), "", "");
                    break;

                case "E3":
                    errorStatusAlert(context, getString(R.string.open_circuit), "", "");
                    break;

                case "E4":
                    errorStatusAlert(context, getString(R.string.short_circuit), "", "");
                    break;

                case "E5":
                    errorStatusAlert(context, getString(R.string.heating_element_not_working), "", "");
                    break;
            }
        }

        cancelDialogCloud();
    }

    /**
     * Builds a status request of type "2000" from the global MAC and stores its length and
     * sequence in ConstantUtils. Outside cloud mode, the request goes over TCP to the device's
     * stored IP when WiFi is up, and the reply is handled outside this method. In cloud mode
     * nothing is sent while a command is pending; otherwise the request is posted, and on
     * "success" the returned id is looked up 8 seconds later. showDialog shows the progress dialog
     * unless a schedule was just set, and that flag is consumed either way.
     */
    private void getCurrentGeyserStatus(boolean showDialog) {
        Log.i(">>>geyser", "getCurrentGeyserStatus-Called");
        ConstantUtils.PACKET_LENGTH = "000C";
        ConstantUtils.SEQUENCE_NUM = "00000001";
        String packetString = "7E" + ConstantUtils.PACKET_LENGTH + ConstantUtils.MAC_ID + ConstantUtils.SEQUENCE_NUM + "2000";

        if (!device.getMode().equalsIgnoreCase("Cloud")) {
            if (CheckWifiAndMobileData.IsWiFiConnected(context)) {
                ConstantUtils.SERVERIP = device.getIpAddress();
                TcpSocketConnection tcpSocketConnection = new TcpSocketConnection(context, device.getMacId(), device.getMode());
                tcpSocketConnection.execute(new String[]{ConstantUtils.SERVERIP, ConstantUtils.PORT, packetString});
            } else {
                // This method can run on the Timer thread of delayGetstatus, so toasts are posted
                // to the UI thread.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
        } else if (device.getMode().equalsIgnoreCase("Cloud") && !IS_SENDING_COM) {

            if (!CheckWifiAndMobileData.IsConnected(context)) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, context.getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();
                    }
                });
            } else {

                SendRequestPacket sendRequestPacket = new SendRequestPacket();
                sendRequestPacket.setPacket(packetString);
                if (showDialog) {
                    if (!ConstantUtils.isScheduleSet)
                        showDialogCloud();
                    ConstantUtils.isScheduleSet = false;
                }
                mApiServices.packetRequest(sendRequestPacket, "")
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<JsonObject>() {
                            @Override
                            public void call(JsonObject jsonObject) {
                                if (jsonObject != null) {
                                    String message = jsonObject.get("message").getAsString();
                                    if (message.equalsIgnoreCase("success")) {
                                        String id = jsonObject.get("id").getAsString();
                                        waitAndSendGetCurrentStatus(id);
                                    } else {
                                        Toast.makeText(geyser.this, R.string.network_problem, Toast.LENGTH_SHORT).show();
                                    }

                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                cancelDialogCloud();
                                Log.i(">>>Check", "cancelDialogCloud1");
                                throwable.printStackTrace();

                            }
                        });
            }
        }
    }

    /**
     * Opens the schedule screen for this device and marks it as opened from here. Cloud refresh is
     * paused, so the first poll after returning is skipped.
     */
    public void SchedulerClick(View view) {
        shouldRefreshInCloud = false;
        Intent intent = new Intent(this, ViewSchedule.class);
        intent.putExtra("bundle", device);
        intent.putExtra("fromGeyser", true);
        startActivity(intent);
    }

    /**
     * Stops the countdown and the status polling; onResume starts both again.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (mCountDown != null)
            mCountDown.cancel();

        // Removing the pending poll and clearing the handler stops the status polling chain.
        if (statusPollHandler != null)
            statusPollHandler.removeCallbacks(statusPollRunnable);
        statusPollHandler = null;


    }

    /**
     * When a countdown was started before, restarts it from the global remaining minutes, so 12
     * remaining gives a 12-minute countdown. Then schedules the first status poll two minutes out.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Log.i(">>>geyser", "On resume-Called");
        isActivityInForeground = true;
        statusPollHandler = new Handler();
        if (mCountDown != null && ConstantUtils.REMAINING_DURATION_TIMER > 0) {
            startTimerUI(ConstantUtils.REMAINING_DURATION_TIMER);
            Log.d(TAG, "!!!!on resume of start ui timer");
        }
        context = this;
        statusPollHandler = new Handler();

        // Polls the geyser status every two minutes while the handler is alive
        statusPollRunnable = new Runnable() {
            @Override
            public void run() {

                // A poll is skipped while a cloud command is pending, and in cloud mode also while
                // shouldRefreshInCloud is false. After such a skip the flag is set again if the
                // screen is in the foreground, so exactly one poll is lost after a return from the
                // schedule screen.
                if (!IS_SENDING_COM) {
                    if (device.getMode().equalsIgnoreCase("Cloud")) {
                        if (shouldRefreshInCloud) {
                            getCurrentGeyserStatus(false);
                        }
                    } else {
                        getCurrentGeyserStatus(false);
                    }
                }

                if (isActivityInForeground) {
                    shouldRefreshInCloud = true;
                }
                // onStop nulls the handler, so the chain ends instead of reposting.
                if (statusPollHandler != null)
                    statusPollHandler.postDelayed(this, 120000);
            }
        };
        statusPollHandler.postDelayed(statusPollRunnable, 120000);

    }

    /**
     * Gives the same cleanup as the back key, through onBackPressed.
     */
    public void BackToConfigure_page(View view) {
        onBackPressed();
    }

    /**
     * Posts a cloud on command and holds IS_SENDING_COM until waitAndSend resolves it. A network
     * error or a reply other than success releases the lock at once.
     */
    private void geyserOn(String packetString, final int minutes) {
        if (packetString != null) {
            SendRequestPacket sendRequestPacket = new SendRequestPacket();
            sendRequestPacket.setPacket(packetString);

            showDialog();
            IS_SENDING_COM = true;

            mApiservices.packetRequest(sendRequestPacket, "")
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<JsonObject>() {
                        @Override
                        public void call(JsonObject jsonObject) {
                            if (mProgress != null)
                                mProgress.dismiss();
                            if (jsonObject != null) {
                                String messageCode = jsonObject.get("message").getAsString();
                                if (messageCode.equalsIgnoreCase("success")) {
                                    String id = jsonObject.get("id").getAsString();
                                    // The outcome is looked up by this id 16 seconds later, and
                                    // IS_SENDING_COM stays set until that lookup answers or fails.
                                    waitAndSend(id);
                                } else {
                                    IS_SENDING_COM = false;
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if (mProgress != null)
                                mProgress.dismiss();
                            throwable.printStackTrace();
                            IS_SENDING_COM = false;
                        }
                    });
        }
    }

    /**
     * Sends the push token, the MAC and app type "Android" to the notification endpoint. The reply
     * is not read, a failure shows a toast, and an exception while getting the token is only
     * logged. No request is sent while Firebase has no token yet.
     */
    public void addDetailsForNotification(final String macAddress) {
        try {
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            if (refreshedToken != null && macAddress != null) {
                PushNotificationRequest pushNotificationRequest = new PushNotificationRequest();
                pushNotificationRequest.setTokenAdd(refreshedToken);
                pushNotificationRequest.setMacId(macAddress);
                pushNotificationRequest.setAppType("Android");

                mApiServices.notificatioRequest(pushNotificationRequest)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<PushNotificationResponse>() {
                            @Override
                            public void call(PushNotificationResponse notificationResponse) {

                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Toast.makeText(context, R.string.please_check_internet, Toast.LENGTH_SHORT).show();
                                throwable.printStackTrace();
                            }
                        });
            }
        } catch (Exception e) {
            Log.d(TAG, "!!! Illegal argument for Firebase : " + e);
            e.printStackTrace();
        }
    }

    /**
     * Runs 16 seconds after a cloud command was accepted and asks the cloud for the outcome, using
     * the id and the global MAC. Any answer or error clears IS_SENDING_COM and closes the progress
     * dialog. If the answer is for this MAC and its packet status is empty, the not-polling dialog
     * is shown once, and its OK closes the screen. The Timer thread only starts the request; the
     * results are observed on the main thread.
     */
    private void waitAndSend(final String id) {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "wait here for 10 seconds");
                GetStatusPacket getStatusPacket = new GetStatusPacket();
                getStatusPacket.setMacAddress(ConstantUtils.MAC_ID);
                getStatusPacket.setId(id);

                mApiservices.getStatusGeyser(getStatusPacket, "")
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<GeyserStatusResponse>() {
                            @Override
                            public void call(GeyserStatusResponse geyserStatusResponse) {
                                if (mProgress != null)
                                    mProgress.dismiss();
                                IS_SENDING_COM = false;
                                if (geyserStatusResponse != null) {
                                    if (ConstantUtils.MAC_ID.equalsIgnoreCase(geyserStatusResponse.getMac())) {
                                        if (geyserStatusResponse.getPktStatus().equalsIgnoreCase("")) {

                                            if (!isCloudErrorDialogShowing())
                                                showCloudException(getString(R.string.geyser_not_polling), getString(R.string.attention));
                                        }
                                    }
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                if (mProgress != null)
                                    mProgress.dismiss();
                                throwable.printStackTrace();
                                IS_SENDING_COM = false;
                            }
                        });
            }
        }, 16000);
    }

    /**
     * Works like waitAndSend, but runs 8 seconds after a status request and does not touch
     * IS_SENDING_COM. A packet status of "00" carries hex fields that are parsed in base 16, so
     * "41" gives 65; other non-empty statuses are ignored.
     */
    private void waitAndSendGetCurrentStatus(final String id) {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "wait here for 10 seconds");
                GetStatusPacket getStatusPacket = new GetStatusPacket();
                getStatusPacket.setMacAddress(ConstantUtils.MAC_ID);
                getStatusPacket.setId(id);

                mApiservices.getStatusGeyser(getStatusPacket, "")
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<GeyserStatusResponse>() {
                            @Override
                            public void call(final GeyserStatusResponse geyserStatusResponse) {
                                if (geyserStatusResponse != null) {
                                    if (ConstantUtils.MAC_ID.equalsIgnoreCase(geyserStatusResponse.getMac())) {
                                        if (geyserStatusResponse.getPktStatus().equalsIgnoreCase("")) {

                                            if (!isCloudErrorDialogShowing())
                                                showCloudException(getString(R.string.geyser_not_polling), getString(R.string.attention));
                                        } else if (geyserStatusResponse.getPktStatus().equalsIgnoreCase("00")) {
                                            String currentTemp = geyserStatusResponse.getResponse().get(0).getCurrent_temperature();
                                            String desiredTemp = geyserStatusResponse.getResponse().get(0).getDesired_temperature();
                                            int currentTemperature = Integer.valueOf(currentTemp, 16);
                                            int desiredTemperature = Integer.valueOf(desiredTemp, 16);
                                            String remTime = geyserStatusResponse.getResponse().get(0).getRemaining_duration();
                                            String errorStatus = geyserStatusResponse.getResponse().get(0).getError_status();
                                            String duration = geyserStatusResponse.getResponse().get(0).getDuration();
                                            int remainingTime = Integer.valueOf(remTime, 16);
                                            int durations = Integer.valueOf(duration, 16);

                                            // On/off is inferred from the duration and the
                                            // remaining minutes. Both 0 means on without a timer,
                                            // and both above 0 means a timer is running. A
                                            // duration with 0 remaining means the timer ended and
                                            // the geyser is off, for example duration "1e" (30)
                                            // with remaining "00". A 0 duration with minutes
                                            // remaining keeps the previous global value.
                                            if (durations == 0 && remainingTime == 0) {
                                                ConstantUtils.GEYSER_IS_ON = 1;
                                            } else if (durations > 0 && remainingTime > 0) {
                                                ConstantUtils.GEYSER_IS_ON = 1;
                                            } else if (durations > 0 && remainingTime == 0) {
                                                ConstantUtils.GEYSER_IS_ON = 0;
                                            }
                                            Log.i(">>>Check", "cancelDialogCloud3");
                                            // The remaining minutes are kept globally for onResume
                                            // and the switch listener.
                                            ConstantUtils.REMAINING_DURATION_TIMER = remainingTime;
                                            updateUI(desiredTemperature, currentTemperature, ConstantUtils.GEYSER_IS_ON, remainingTime, errorStatus);
                                        }
                                    }
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                if (mProgress != null)
                                    mProgress.dismiss();
                                throwable.printStackTrace();
                                cancelDialogCloud();
                            }
                        });
            }
        }, 8000);
    }

    /**
     * Non-cancelable alert. Its OK clears the showing flag, sets home.isRefresh and finishes this
     * screen. The flag is set right after show, and callers check it before building another copy.
     */
    private void showCloudException(String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
// Setting Dialog Title
        builder.setTitle(title);
// Setting Dialog Message
        builder.setMessage(message);
        builder.setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setCloudErrorDialogShowing(false);
                        dialog.cancel();
                        home.isRefresh = true;
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
        setCloudErrorDialogShowing(true);
    }

    /**
     * mProgress is assigned in onCreate, so each call here builds a new dialog; it can be
     * dismissed with back or an outside tap.
     */
    private void showDialog() {
        if (mProgress != null) {
            mProgress = new ProgressDialog(this);
        }
        mProgress.setMessage(getString(R.string.please_wait));
        mProgress.setCancelable(true);
        mProgress.setCanceledOnTouchOutside(true);

        if (context != null) {
            mProgress.show();
        }
    }

    /**
     * Cloud off command. Unlike geyserOn it does not set IS_SENDING_COM, so polls keep running
     * while waitAndSend waits its 16 seconds; a non-success reply only closes the progress dialog.
     */
    private void geyserOff(String packetString) {
        if (packetString != null) {
            SendRequestPacket sendRequestPacket = new SendRequestPacket();
            sendRequestPacket.setPacket(packetString);
            showDialog();

            mApiservices.packetRequest(sendRequestPacket, "")
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<JsonObject>() {
                        @Override
                        public void call(JsonObject jsonObject) {
                            if (mProgress != null)
                                mProgress.dismiss();
                            if (jsonObject != null) {
                                String messageCode = jsonObject.get("message").getAsString();
                                if (messageCode.equalsIgnoreCase("success")) {
                                    String id = jsonObject.get("id").getAsString();
                                    waitAndSend(id);
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if (mProgress != null)
                                mProgress.dismiss();

                            throwable.printStackTrace();

                        }
                    });
        }
    }

    /**
     * Rename dialog. The buttons are fetched after show(), since AlertDialog creates them only
     * then, and OK gets a new click listener so that an empty name keeps the dialog open with an
     * error instead of closing it. A valid name is written to the database, and the returned list
     * replaces ConstantUtils.devices. The displayed list is then rebuilt from the devices in the
     * selected area, and the home adapter is refreshed.
     */
    private void alertForChangeDeviceName() {
        LayoutInflater layoutInflaterAndroid = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = layoutInflaterAndroid.inflate(R.layout.alert_name_change, null);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this.context);

        final EditText editTextDeviceName = mView.findViewById(R.id.edit_device_name);
        alertDialogBuilderUserInput.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogBox, int id) {

                    }
                });

        alertDialogBuilderUserInput.setNegativeButton("CANCEL",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogBox, int id) {

                    }
                });
        alertDialog = alertDialogBuilderUserInput.create();
        alertDialog.setTitle(R.string.change_device_name);
        alertDialog.setView(mView);
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button buttonCancel = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                buttonCancel.setTextColor(getResources().getColor(R.color.black));
                Button buttonOk = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                buttonOk.setTextColor(getResources().getColor(R.color.black));
            }
        });
        alertDialog.show();


        Button buttonOk = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(editTextDeviceName.getText().toString().trim())) {
                    editTextDeviceName.requestFocus();

                    editTextDeviceName.setError(getString(R.string.provide_geyser_name));
                } else {
                    ConstantUtils.devices = new DBHelper(context).updateDeviceName(device.getMacId(), editTextDeviceName.getText().toString());
                    ConstantUtils.devicesToDisplay.clear();
                    for (Device device : ConstantUtils.devices) {
                        if (device.getAreaId() == ConstantUtils.selectedAreaId) {
                            ConstantUtils.devicesToDisplay.add(device);
                        }
                    }
                    if (home.devicesAdapter != null) {
                        home.devicesAdapter.notifyDataSetChanged();
                    }

                    alertDialog.cancel();
                }
            }
        });
        Button buttonCancel = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
    }

    /**
     * Area picker that lists all areas through AreaAdapterForAlert, which is given the MAC and
     * this dialog. Back and outside taps do not close it; its Cancel button does.
     */
    private void alertForChangeArea() {
        LayoutInflater layoutInflaterAndroid = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = layoutInflaterAndroid.inflate(R.layout.alert_area_change, null);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this.context);

        final RecyclerView recyclerArea = mView.findViewById(R.id.recycler_area);

        alertDialogBuilderUserInput.setNegativeButton("CANCEL",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogBox, int id) {

                    }
                });

        alertDialog = alertDialogBuilderUserInput.create();
        AreaAdapterForAlert areaAdapter = new AreaAdapterForAlert(this.context, ConstantUtils.allArea, device.getMacId(), alertDialog);
        recyclerArea.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false));
        recyclerArea.setItemAnimator(new DefaultItemAnimator());
        recyclerArea.setAdapter(areaAdapter);

        alertDialog.setView(mView);
        alertDialog.setCancelable(false);
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button buttonCancel = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                buttonCancel.setTextColor(getResources().getColor(R.color.black));
                Button buttonOk = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                buttonOk.setTextColor(getResources().getColor(R.color.black));
            }
        });
        alertDialog.show();


        Button buttonCancel = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
    }

    // Colors the number picker's selector wheel and its text
    private boolean setNumberPickerTextColor(NumberPicker numberPicker, int color) {
        // Returns true once the first EditText child is recolored. Returns false when there is no
        // such child or when the private field mSelectorWheelPaint cannot be read, for example
        // when the platform's NumberPicker lacks it.
        final int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = numberPicker.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText) child).setTextColor(color);
                    numberPicker.invalidate();
                    return true;
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Spinner dialog in progressDialog with a 40-second timeout. That timeout calls
     * cancelDialogCloud, which hides progressDialog1, while cancelDialogCloud1 is what closes this
     * dialog.
     */
    private void showDialogCloud1() {
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.getting_status));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.show();

            //Timer to auto dismiss dialog after 40 sec if status did not get from cloud
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    cancelDialogCloud();
                    Log.i(">>>geyser", "HandlerCalled");
                }
            }, 40000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelDialogCloud1() {
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows progressDialog1 with a 40-second fallback hide. The fallback is not cancelled when
     * status arrives, so it hides whatever progressDialog1 is showing at that moment, such as a
     * later UDP discovery dialog.
     */
    private void showDialogCloud() {
        try {
            showProgressDialog(getString(R.string.please_wait), getString(R.string.fetching_status));

            //Timer to auto dismiss dialog after 40 sec if status did not get from cloud
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    cancelDialogCloud();
                    Log.i(">>>geyser", "HandlerCalled");
                }
            }, 40000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelDialogCloud() {
        hideProgressDialog();
    }

    /**
     * Error dialog with a message box. Send refuses an empty message; otherwise it opens a mail
     * chooser addressed to the string resource, with the heading as subject and the typed text as
     * body. Both buttons close the dialog and clear the showing flag.
     */
    private void errorStatusAlert1(Context context, final String heading, String e2, String message) {
        LayoutInflater layoutInflaterAndroid = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = layoutInflaterAndroid.inflate(R.layout.alert_error_status, null);

        final EditText editMessage = mView.findViewById(R.id.edit_message);
        TextView textErrorHeading = mView.findViewById(R.id.text_error_heading);
        Button buttonCancel = mView.findViewById(R.id.button_cancel);
        Button buttonSend = mView.findViewById(R.id.button_send);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        textErrorHeading.setText(heading);

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (alertDialog != null) {
                    alertDialog.cancel();
                    setErrorDiaLogShowing(false);
                }
            }
        });

        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(editMessage.getText().toString())) {
                    editMessage.requestFocus();
                    editMessage.setError(getString(R.string.please_enter_message));
                } else {
                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.setType("text/html");
                    email.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.lorvivio_email)});
                    email.putExtra(Intent.EXTRA_SUBJECT, heading);
                    email.putExtra(Intent.EXTRA_TEXT, editMessage.getText().toString());
                    startActivity(Intent.createChooser(email, "Send Email"));

                    if (alertDialog != null) {
                        alertDialog.cancel();
                        setErrorDiaLogShowing(false);
                    }
                }
            }
        });

        alertDialog = alertDialogBuilder.create();
        alertDialog.setView(mView);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

        setErrorDiaLogShowing(true);
    }

    /**
     * Only the first message is shown, as the dialog title. The showing flag holds until it is
     * dismissed, so later polls do not stack another copy.
     */
    private void errorStatusAlert(Context context, String title, String errorMessage2, String errorMessage3) {
        ErrorDialog errorDialog = new ErrorDialog(context);
        errorDialog.setTitle(title);
        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setErrorDiaLogShowing(false);
            }
        });
        errorDialog.show();
        // Set after show; the dismiss listener clears it however the dialog is closed.
        setErrorDiaLogShowing(true);
    }

    /**
     * On command with zero minutes and the arc's temperature, routed by mode the same way as
     * geyserOffMethod. The TCP paths send a status request right after the command, while the
     * cloud path waits for waitAndSend.
     */
    private void geyserOnMethod() {
        String packet = makeGeyserOnOffPacket("01");
        Log.v(TAG, "onpcacket :" + packet);


        ConstantUtils.SERVERIP = device.getIpAddress();
        if (device.getMode().equalsIgnoreCase("Cloud")) {
            if (!CheckWifiAndMobileData.IsConnected(context)) {
                Toast.makeText(context, getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();
            } else
                geyserOn(packet, 0);
        } else if (device.getMode().equalsIgnoreCase("station_mode")) {
            ConstantUtils.SERVERIP = device.getIpAddress();
            if (CheckWifiAndMobileData.IsWiFiConnected(context)) {

                TcpSocketConnection tcpSocketConnection = new TcpSocketConnection(context, device.getMacId(), device.getMode());
                tcpSocketConnection.execute(new String[]{ConstantUtils.SERVERIP, ConstantUtils.PORT, packet});
                getCurrentGeyserStatus(false);
            } else
                Toast.makeText(context, getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();
        } else {
            ConstantUtils.SERVERIP = ConstantUtils.SOFTAP_IP;
            if (CheckWifiAndMobileData.IsWiFiConnected(context)) {
                TcpSocketConnection tcpSocketConnection = new TcpSocketConnection(context, device.getMacId(), device.getMode());
                tcpSocketConnection.execute(new String[]{ConstantUtils.SERVERIP, ConstantUtils.PORT, packet});
                getCurrentGeyserStatus(false);
            } else
                Toast.makeText(context, getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from the drag-end handler. It clears temperatureSendPending before sending, so the
     * next drag can queue another send.
     */
    private void sendTemperatureUpdate() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                temperatureSendPending = false;
                geyserOnMethod();
            }
        });
    }

    /**
     * Clears timerSendPending, then resends the timer with the arc's current minutes.
     */
    private void sendTimerUpdate() {
        timerSendPending = false;
        timerMethod(timerSeekbar.getProgress());
    }

    /**
     * Starts the on-screen countdown before any connectivity check, so it runs even when nothing
     * is sent. It then sends an on command with the minutes, checking the switch first without
     * triggering a send. Cloud mode goes through geyserOn, station_mode uses TCP to the stored IP,
     * and other modes use TCP to the soft-AP address, only when WiFi is up. Every path that sends
     * also requests status 17 seconds later.
     */
    private void timerMethod(int minutes) {
        isTimerRunning = true;
        startTimerUI(minutes);
        String packet = makeGeyserOnOffPacket("01", minutes);

        if (device.getMode().equalsIgnoreCase("Cloud")) {
            if (!geyserOnOff.isChecked())
                isProgrammatically = true;
            geyserOnOff.setChecked(true);
            offOverlay.setVisibility(View.GONE);
            if (!CheckWifiAndMobileData.IsConnected(context)) {
                Toast.makeText(context, getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();
            } else {
                geyserOn(packet, minutes);
                delayGetstatus();
            }
        } else if (device.getMode().equalsIgnoreCase("station_mode")) {
            ConstantUtils.SERVERIP = device.getIpAddress();
            if (!geyserOnOff.isChecked())
                isProgrammatically = true;
            geyserOnOff.setChecked(true);
            offOverlay.setVisibility(View.GONE);
            if (CheckWifiAndMobileData.IsWiFiConnected(context)) {
                TcpSocketConnection tcpSocketConnection = new TcpSocketConnection(context, device.getMacId(), device.getMode());
                tcpSocketConnection.execute(new String[]{ConstantUtils.SERVERIP, ConstantUtils.PORT, packet});
                delayGetstatus();
            } else
                Toast.makeText(context, getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();
        } else if (CheckWifiAndMobileData.IsWiFiConnected(context)) {
            ConstantUtils.SERVERIP = ConstantUtils.SOFTAP_IP;
            if (!geyserOnOff.isChecked())
                isProgrammatically = true;
            geyserOnOff.setChecked(true);
            offOverlay.setVisibility(View.GONE);
            TcpSocketConnection tcpSocketConnection = new TcpSocketConnection(context, device.getMacId(), device.getMode());
            tcpSocketConnection.execute(new String[]{ConstantUtils.SERVERIP, ConstantUtils.PORT, packet});
            delayGetstatus();
        } else
            Toast.makeText(context, getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();
    }

    /**
     * Coming back to the screen in station_mode refreshes status with a dialog; the other modes
     * wait for the poll.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        Log.i(">>>geyser", "On-restart-called");
        if (device.getMode().equalsIgnoreCase("station_mode")) {
            getCurrentGeyserStatus(true);
        }
    }

    /**
     * Ends UDP discovery if it is running, closes the shared TCP socket and finishes the screen,
     * without calling super.
     */
    @Override
    public void onBackPressed() {
        if (udpSocketManager != null) {
            udpSocketManager.endUDPSocketConnection();
            udpSocketManager = null;
        }
        TcpSocketConnection.closeSocket();
        finish();
    }

    /**
     * The first unknown-host error starts UDP discovery, with a 15-second limit, to relearn the
     * device's IP; later errors show the not-responding dialog.
     */
    public void onUnknownHostException() {
        if (isFirstTimeError) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setUpUDPSocket();
                }
            });
            countDownTimer.start();
            isFirstTimeError = false;
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                    dialogGeyserIsNotResponding();
                }
            });
        }
    }

    /**
     * Discovery sends the packet from getUDPPacket and checks each reply. A reply is accepted only
     * if it starts with "7E0010" and carries the global MAC right after, from character 6,
     * compared ignoring case. An accepted reply stops discovery and the timeout, stores the IP
     * with mode station_mode in the database and on the device, and then fetches status.
     */
    void setUpUDPSocket() {
        showProgressDialog(getString(R.string.please_wait), getString(R.string.fetching_ip_address));
        if (wifiManager == null)
            wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        Log.d("Configure Device", "Udp Started");
        udpSocketManager = new UDPSocketManager(new UdpCallback() {

            @Override
            public void onDataReceive(byte[] ip, String clearString) {
                if (udpSocketManager != null) {
                    Log.d("UDP Configure Device", clearString);
                    String ipAddress = null;
                    if (clearString.startsWith("7E0010")
                            && ConstantUtils.MAC_ID != null
                            && clearString.regionMatches(true, 6, ConstantUtils.MAC_ID, 0, ConstantUtils.MAC_ID.length())) {
                        ipAddress = parseReportedIpAddress(clearString);
                    }
                    if (ipAddress != null) {
                        udpSocketManager.endUDPSocketConnection();
                        countDownTimer.cancel();

                        dbHelper.updateMacIdAfterConfigure(ConstantUtils.MAC_ID, ipAddress, "station_mode", device.getHomeWifi());
                        device.setIpAddress(ipAddress);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgressDialog();
                                getCurrentGeyserStatus(true);
                            }
                        });
                    }
                    // Resends the query on every second reply. counter starts at 1, so the first
                    // reply sends nothing, the second sends (counter 2), then the fourth, and so
                    // on.
                    if (counter % 2 == 0) {
                        if (udpSocketManager != null) {
                            udpSocketManager.sendData();
                        }
                    }
                    counter++;
                }
            }
        }, wifiManager);
        udpSocketManager.startUDPSocketConnection(getUDPPacket(), getApplicationContext());
    }

    // The device reports its IP address as four hex octets
    private static String parseReportedIpAddress(String packet) {
        if (packet == null || packet.length() < 38) {
            return null;
        }
        StringBuilder ipAddress = new StringBuilder();
        for (int i = 30; i < 38; i += 2) {
            int octet;
            try {
                octet = Integer.parseInt(packet.substring(i, i + 2), 16);
            } catch (NumberFormatException e) {
                return null;
            }
            if (octet < 0 || octet > 255) {
                return null;
            }
            if (ipAddress.length() > 0) {
                ipAddress.append('.');
            }
            ipAddress.append(octet);
        }
        return ipAddress.toString();
    }

    /**
     * Discovery query made of a fixed head, the length, the MAC, the sequence and type "3030". The
     * length is the hex of PACKET_HEADER_LENGTH, left-padded to four characters, so 12 gives
     * "000c"; a value with four or more digits is kept as it is. The MAC, sequence and length are
     * also stored in ConstantUtils.
     */
    private String getUDPPacket() {
        ConstantUtils.MAC_ID = device.getMacId();
        ConstantUtils.SEQUENCE_NUM = "00000001";
        String packetLength = Integer.toHexString(ConstantUtils.PACKET_HEADER_LENGTH);
        StringBuilder zero = new StringBuilder();
        while (zero.length() + packetLength.length() < 4) {
            zero.append('0');
        }
        ConstantUtils.PACKET_LENGTH = zero.append(packetLength).toString();
        String packetType = "3030";
        return "7E" + ConstantUtils.PACKET_LENGTH + ConstantUtils.MAC_ID + ConstantUtils.SEQUENCE_NUM + packetType;
    }

    /**
     * Discovery timeout. It is started in onUnknownHostException and finishes 15 seconds later
     * unless an accepted reply cancels it; the empty onTick makes the 20-second interval
     * irrelevant. On finish it stops UDP, hides the progress dialog and shows the not-responding
     * dialog.
     */
    CountDownTimer countDownTimer = new CountDownTimer(15000, 20000) {
        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    udpSocketManager.endUDPSocketConnection();
                    hideProgressDialog();
                    dialogGeyserIsNotResponding();
                }
            });
        }
    };

    /**
     * Counts UDP replies for the resend rule in onDataReceive.
     */
    private int counter = 1;

    /**
     * Non-cancelable dialog. Its OK goes through onBackPressed, which closes the sockets and
     * finishes the screen.
     */
    private void dialogGeyserIsNotResponding() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.information);
        builder.setMessage(R.string.geyser_not_responding);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onBackPressed();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Can be called from any thread, since it posts to the UI thread. It reuses one non-cancelable
     * progressDialog1, created on first use, updates the title and message even while the dialog
     * is showing, and does nothing once the activity is finishing.
     */
    public final void showProgressDialog(final String title, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    if (progressDialog1 == null) {
                        progressDialog1 = new ProgressDialog(geyser.this);
                        progressDialog1.setCancelable(false);
                    }
                    progressDialog1.setTitle(title);
                    progressDialog1.setMessage(message);
                    if (!progressDialog1.isShowing()) {
                        progressDialog1.show();
                    }
                }
            }
        });
    }

    /**
     * Posts to the UI thread and dismisses progressDialog1 if it is showing; skipped once the
     * activity is finishing.
     */
    public final void hideProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    if (progressDialog1 != null && progressDialog1.isShowing()) {
                        progressDialog1.dismiss();
                    }
                }
            }
        });
    }

    public static boolean isSocketConnection = true;

}
