/*
 * Lists nearby Wi-Fi networks for setting up a geyser device reached through its own access point,
 * records that device in the local database, and sends it the current time. onCreate reads the
 * SSID and password extras, scans, filters the device's own networks out of the results and hands
 * the rest to WifiListAdapter. The colon-free BSSID of the current connection is kept in macId and
 * shared by the time packet, the naming dialog and the skip path, each of which rereads it from
 * the connection. If no stored device has that id, a naming dialog must be completed or the exit
 * prompt appears. Skip moves to the home screen only after a stored device matches the current
 * BSSID, and finish closes the shared static socket.
 */
package com.lorvivio.droidgeyser.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.adapter.WifiListAdapter;
import com.lorvivio.droidgeyser.database_services.db_files.DBHelper;
import com.lorvivio.droidgeyser.model.Device;
import com.lorvivio.droidgeyser.utils.CheckWifiAndMobileData;
import com.lorvivio.droidgeyser.utils.ConstantUtils;
import com.lorvivio.droidgeyser.utils.TcpSocketConnection;
import com.skyfishjy.library.RippleBackground;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class configure extends AppCompatActivity {

    /**
     * Holds this activity so anonymous listeners and dialogs can use it as their Context.
     */
    private AppCompatActivity context;
    private static final String TAG = "configure";
    private ListView wifiListView;
    // *** String variables ***
    private String lorvivioSSID = "";
    /**
     * Both credential fields are overwritten in onCreate from the launching intent's extras, so
     * they become null, not empty, when an extra is absent.
     */
    private String lorvivioPassword = "";
    /**
     * BSSID of the current connection with colons removed, e.g. 12:34:56:78:9a:bc becomes
     * 123456789abc; null until a non-null BSSID has been read.
     */
    private String macId;
    // *** Dialog variables ***
    private AlertDialog alertDialog;
    // *** Wifi variables ***
    private WifiManager wifiManager;
    /**
     * Scan results after the device's own networks are removed; each refresh replaces this
     * reference with a new list.
     */
    private List<ScanResult> wifiScanListCheck;
    // *** ImageView variables ***
    private ImageView imageRefreshWifiList;
    // *** Database variables ***
    DBHelper dbHelper;
    /**
     * Rebuilt on every refresh instead of being notified, because the list reference it holds is
     * replaced.
     */
    private WifiListAdapter wifiadapterlist;
    /**
     * Snapshot taken once in onCreate; the naming dialog checks duplicate names against it, so
     * devices stored later in this screen are not included.
     */
    ArrayList<Device> devices = new ArrayList<Device>();

    /**
     * Returns whichever list the most recent scan or refresh produced, the same object the current
     * adapter displays.
     */
    public List<ScanResult> getWifiScanListCheck() {
        return wifiScanListCheck;
    }
    /**
     * No code in this class sets the flag; it changes only through setDiaLogShowing.
     */
    public boolean isDiaLogShowing;

    public boolean isDiaLogShowing() {
        return isDiaLogShowing;
    }

    public void setDiaLogShowing(boolean diaLogShowing) {
        isDiaLogShowing = diaLogShowing;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.configure);

        context = this;

        // Created only after context is assigned, since DBHelper takes it as its constructor
        // argument.
        dbHelper = new DBHelper(context);

        // ********************
        lorvivioSSID = getIntent().getStringExtra("SSID");
        lorvivioPassword = getIntent().getStringExtra("password");

        RippleBackground rippleBackground = findViewById(R.id.rippleBackground);
        rippleBackground.startRippleAnimation();
        // ********************
        wifiListView = findViewById(R.id.wifi_devices_list);
        imageRefreshWifiList = findViewById(R.id.image_refresh_wifi_list);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // startScan only requests a scan, so getScanResults returns the last completed results,
        // which may not yet reflect this request.
        wifiManager.startScan();

        wifiScanListCheck = wifiManager.getScanResults();

        // Matches are collected here and removed after the loop, because removing inside a
        // for-each loop would throw ConcurrentModificationException.
        ArrayList<ScanResult> remScans = new ArrayList<ScanResult>();
        for (ScanResult scanResult : wifiScanListCheck) {

            // contains is a case-sensitive substring test: an SSID holding one of these strings
            // anywhere is dropped, but a different letter case is kept.
            if (scanResult.SSID.contains("HavelsAdonia")
                    || scanResult.SSID.contains("LorvivioAdonia")
                    || scanResult.SSID.contains("DROID")
                    ) {
                remScans.add(scanResult);
            }

        }
        wifiScanListCheck.removeAll(remScans);

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        // Both null checks leave macId null when there is no connection info or BSSID.
        if (wifiInfo != null) {
            if (wifiInfo.getBSSID() != null) {
                // *** Get the Mac Id ***
                // **********************
                macId = wifiInfo.getBSSID().replaceAll(":", "");
                // **********************
            }
        }

        devices = dbHelper.getDevices();
       /**
        * IF this device is not added to list,Ask the user to provide name for this device by showing dialog.
        */
       boolean isDeviceAlreadyAdded = false;
       // The comparison is case-sensitive, so a stored id differing only in letter case counts as
       // not added; a null macId matches nothing and always leads to the dialog.
       for (Device device : devices) {
           if((device.getMacId().equals(macId))){
               isDeviceAlreadyAdded = true;
               break;
           }
       }
       if (!isDeviceAlreadyAdded) {
          alertForChangeDeviceName();
       }

        // The adapter receives the filtered list together with the network credentials and the
        // device id.
        wifiadapterlist = new WifiListAdapter(context, wifiScanListCheck, lorvivioSSID, lorvivioPassword ,macId);

        wifiListView.setAdapter(wifiadapterlist);

        imageRefreshWifiList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empties the list the current adapter still holds before a new list replaces it.
                wifiScanListCheck.clear();
                wifiManager.startScan();

                wifiScanListCheck = wifiManager.getScanResults();

                ArrayList<ScanResult> remScansrefreshBtn = new ArrayList<ScanResult>();
                // Same filter as in onCreate, so refreshed results exclude the same networks.
                for (ScanResult scanResult : wifiScanListCheck) {

                    if (scanResult.SSID.contains("HavelsAdonia")
                            || scanResult.SSID.contains("LorvivioAdonia")
                            || scanResult.SSID.contains("DROID")
                            ) {
                        remScansrefreshBtn.add(scanResult);
                    }

                }
                wifiScanListCheck.removeAll(remScansrefreshBtn);

                wifiadapterlist = new WifiListAdapter(context, wifiScanListCheck, lorvivioSSID, lorvivioPassword,macId);
                wifiListView.setAdapter(wifiadapterlist);
            }
        });

        // Runs last in onCreate, so the packet uses the macId read above.
        setSystemTime();
    }

    /**
     * Public with a single View parameter, the signature Android requires for handlers named in a
     * layout onClick attribute.
     */
    public void OnClickSkip(View v){

        // Updating data into local database if connected to Geyser Device
        if (updationOfDevices()) {
            // -------------Page Transition to Next page---------------
            Intent intentSkip = new Intent(configure.this, home.class);
            intentSkip.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intentSkip);
            // ***************************
            configure.this.finish();
            // ***************************
        } else {
            // ---------Device is not connected ---------
            Toast.makeText(context, getString(R.string.please_connect_to_havellsadoniaplusgeyser), Toast.LENGTH_SHORT).show();
        }

    }

    /*
    Method for Updating Devices local database
     */
    private boolean updationOfDevices(){

        // Reloads the shared list so a device just stored by the naming dialog can be matched.
        ConstantUtils.devices = dbHelper.getDevices();
        WifiInfo wifiInfo;
        WifiManager wifiManager;
        // Local variable that shadows the field, fetched again from the application context.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiManager != null) {
            wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                // With a null BSSID, macId keeps whatever value it already held.
                if (wifiInfo.getBSSID() != null) {
                    // *** Get the Mac Id ***
                    macId = wifiInfo.getBSSID().replaceAll(":", "");
                }
                for (Device device : ConstantUtils.devices) {
                    // Unlike the check in onCreate, this match ignores letter case.
                    if (device.getMacId().equalsIgnoreCase(macId)) {
                        // The updated list from the database replaces the shared list, and the
                        // method returns at the first match.
                        ConstantUtils.devices = dbHelper.updateMacId(macId, ConstantUtils.SOFTAP_IP, "soft_ap");
                        return true;
                    }
                }
            }
        }

        // Reached when there is no Wi-Fi manager, no connection info, or no stored device with
        // this id.
        return false;
    }

    /**
     * The fade-in starts, but finish runs straight after, which also closes the shared socket.
     */
    public void BackToRegister(View v){

        ImageView backArrow = findViewById(R.id.back_arrow_to_register_id);

        Animation backArrow_animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        backArrow.startAnimation(backArrow_animation);
        backArrow.setVisibility(View.VISIBLE);

        this.finish();
    }

    /**
     * Only changes visuals: WPA is marked selected and WPA2 unselected; no choice is stored
     * anywhere in this class.
     */
    public void onClickWPA(View v){

        ImageView iv_wpa, iv_wpa2;
        LinearLayout ll_box_wpa, ll_box_wpa2;
        Animation animation;
        TextView wpa_text;

        wpa_text = findViewById(R.id.WPA_text_id);
        animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        wpa_text.startAnimation(animation);
        wpa_text.setVisibility(View.VISIBLE);

        ll_box_wpa = findViewById(R.id.LinearLayout_WPA_id);
        ll_box_wpa2 = findViewById(R.id.LinearLayout_WPA2_id);

        iv_wpa = findViewById(R.id.ImageView_WPA_id);
        iv_wpa2 = findViewById(R.id.ImageView_WPA2_id);

        ll_box_wpa.setBackgroundResource(R.drawable.selected_box);
        iv_wpa.setBackgroundResource(R.drawable.tick);

        ll_box_wpa2.setBackgroundResource(R.drawable.non_selected_box);
        // The WPA2 icon gets the plain box drawable, so only the selected option shows the tick.
        iv_wpa2.setBackgroundResource(R.drawable.non_selected_box);
    }

    /**
     * Mirror of onClickWPA with the WPA and WPA2 roles swapped.
     */
    public void onClickWPA2(View v){

        ImageView iv_wpa, iv_wpa2;
        LinearLayout ll_box_wpa, ll_box_wpa2;
        Animation animation;
        TextView wpa2_text;

        wpa2_text = findViewById(R.id.WPA2_text_id);
        animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        wpa2_text.startAnimation(animation);
        wpa2_text.setVisibility(View.VISIBLE);

        ll_box_wpa = findViewById(R.id.LinearLayout_WPA_id);
        ll_box_wpa2 = findViewById(R.id.LinearLayout_WPA2_id);

        iv_wpa = findViewById(R.id.ImageView_WPA_id);
        iv_wpa2 = findViewById(R.id.ImageView_WPA2_id);

        ll_box_wpa2.setBackgroundResource(R.drawable.selected_box);
        iv_wpa2.setBackgroundResource(R.drawable.tick);

        ll_box_wpa.setBackgroundResource(R.drawable.non_selected_box);
        iv_wpa.setBackgroundResource(R.drawable.non_selected_box);

    }

    /**
     * Same body as onClickWPA, bound to a second view.
     */
    public void onClickradioWPA(View v) {

        ImageView iv_wpa, iv_wpa2;
        LinearLayout ll_box_wpa, ll_box_wpa2;
        Animation animation;
        TextView wpa_text;

        wpa_text = findViewById(R.id.WPA_text_id);
        animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        wpa_text.startAnimation(animation);
        wpa_text.setVisibility(View.VISIBLE);

        ll_box_wpa = findViewById(R.id.LinearLayout_WPA_id);
        ll_box_wpa2 = findViewById(R.id.LinearLayout_WPA2_id);

        iv_wpa = findViewById(R.id.ImageView_WPA_id);
        iv_wpa2 = findViewById(R.id.ImageView_WPA2_id);

        ll_box_wpa.setBackgroundResource(R.drawable.selected_box);
        iv_wpa.setBackgroundResource(R.drawable.tick);

        ll_box_wpa2.setBackgroundResource(R.drawable.non_selected_box);
        iv_wpa2.setBackgroundResource(R.drawable.non_selected_box);
    }

    /**
     * Same body as onClickWPA2, bound to a second view.
     */
    public void onClickradioWPA2(View v) {

        ImageView iv_wpa, iv_wpa2;
        LinearLayout ll_box_wpa, ll_box_wpa2;
        Animation animation;
        TextView wpa2_text;

        wpa2_text = findViewById(R.id.WPA2_text_id);
        animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        wpa2_text.startAnimation(animation);
        wpa2_text.setVisibility(View.VISIBLE);

        ll_box_wpa = findViewById(R.id.LinearLayout_WPA_id);
        ll_box_wpa2 = findViewById(R.id.LinearLayout_WPA2_id);

        iv_wpa = findViewById(R.id.ImageView_WPA_id);
        iv_wpa2 = findViewById(R.id.ImageView_WPA2_id);

        ll_box_wpa2.setBackgroundResource(R.drawable.selected_box);
        iv_wpa2.setBackgroundResource(R.drawable.tick);

        ll_box_wpa.setBackgroundResource(R.drawable.non_selected_box);
        iv_wpa.setBackgroundResource(R.drawable.non_selected_box);
    }

    // ----------------Send the current system time to the device -----------------
    private void setSystemTime() {

        // These shared static packet fields are overwritten before the packet is built, so other
        // code reading them afterwards sees these values.
        ConstantUtils.PACKET_LENGTH = "001B";
        ConstantUtils.SEQUENCE_NUM = "00000002";
        ConstantUtils.OPERATION = "00";
        String convertedYear, convertedMonth, convertedDate, convertedHour,
                convertedMin, convertedSec;
        // This pattern always gives 19 characters: year 0 to 3, month 5 to 6, day 8 to 9, a space
        // at 10, hour 11 to 12, minute 14 to 15, second 17 to 18.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateandTime = sdf.format(Calendar.getInstance()
                .getTime());
        // -------------Set date and time----------------------------------------
        String year = currentDateandTime.substring(0, 4).trim();
        String month = currentDateandTime.substring(5, 7).trim();
        // The range 8 to 11 takes the day plus the following space, and trim removes the space,
        // leaving two digits.
        String date = currentDateandTime.substring(8, 11).trim();
        String hour = currentDateandTime.substring(11, 13).trim();
        String min = currentDateandTime.substring(14, 16).trim();
        String sec = currentDateandTime.substring(17, 19).trim();

        try{

            // Each part is converted separately; a conversion failure jumps to the catch and
            // nothing is sent.
            convertedYear = ConstantUtils.stringToHex(year);
            convertedMonth = ConstantUtils.stringToHex(month);
            convertedDate = ConstantUtils.stringToHex(date);
            convertedHour = ConstantUtils.stringToHex(hour);
            convertedMin = ConstantUtils.stringToHex(min);
            convertedSec = ConstantUtils.stringToHex(sec);

            // Order: 7E, length, device id, sequence number, 1002, operation, then year, month,
            // day, hour, minute and second.
            String packetFormed = "7E" + ConstantUtils.PACKET_LENGTH + macId + ConstantUtils.SEQUENCE_NUM
                    + "1002" + ConstantUtils.OPERATION + convertedYear + convertedMonth
                    + convertedDate + convertedHour + convertedMin + convertedSec;
            // ****************** Send the packet to the device's soft AP *******************
            if (CheckWifiAndMobileData.IsWiFiConnected(context)) {
                // The shared server address is set to the soft access point IP first, and the task
                // is given IP, port and packet in that order.
                ConstantUtils.SERVERIP = ConstantUtils.SOFTAP_IP;
                TcpSocketConnection tcpSocketConnection = new TcpSocketConnection(context, macId, "soft_ap", "00");
                tcpSocketConnection.execute(ConstantUtils.SERVERIP, ConstantUtils.PORT, packetFormed);
            }else {
                Toast.makeText(context,getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();
            }

        } catch(UnsupportedEncodingException e){
            // Failure is only printed; the user sees nothing.
            e.printStackTrace();
        }

    }
    /**
     * Asks for a name for the connected device and stores it; leaving the dialog with an empty
     * field brings up the exit prompt through the dismiss listener.
     */
    private void alertForChangeDeviceName() {

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertName = li.inflate(R.layout.alert_name_change, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final EditText editTextDeviceName = alertName.findViewById(R.id.edit_device_name);

        // The later dialog-level setCancelable(true) overrides this, so the Back key can still
        // cancel the dialog.
        builder.setCancelable(false);

        // Placeholder listener: the real handler is attached after show so an invalid name can
        // keep the dialog open instead of closing it automatically.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog = builder.create();
        alertDialog.setTitle("Geyser Name");
        alertDialog.setView(alertName);

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                // Buttons exist only once the dialog is shown, so recolouring happens in the show
                // listener.
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));

            }
        });
        alertDialog.show();

        // getButton returns null until show has run, which is why handlers are attached here.
        Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The emptiness test trims, but the name is stored untrimmed: "  " is rejected
                // while " Kitchen " is saved with its spaces.
                if (!TextUtils.isEmpty(editTextDeviceName.getText().toString().trim())) {
                    // Rereads the BSSID in case the connection changed after onCreate.
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        if (wifiInfo.getBSSID() != null) {
                            // *** Get the Mac Id ***
                            // **********************
                            macId = wifiInfo.getBSSID().replaceAll(":", "");
                            // **********************
                        }
                    }
                    boolean isDuplicateNameExist = false;
                    // Exact, case-sensitive match of the untrimmed text against the onCreate
                    // snapshot.
                    for (Device device : devices) {
                        if (device.getName().equals(editTextDeviceName.getText().toString())) {
                            isDuplicateNameExist = true;
                            break;
                        }
                    }
                    if(!isDuplicateNameExist){
                        if (wifiInfo != null && wifiInfo.getSSID() != null) {
                            // A row is stored only while connected to a network whose SSID
                            // contains one of these strings; otherwise the dialog still closes
                            // with nothing saved.
                            if (wifiInfo.getSSID().contains("LorvivioAdoniaPlus") || wifiInfo.getSSID().contains("DROID")) {
                                if (macId != null) {
                                    dbHelper.storeMacIdToDb(editTextDeviceName.getText().toString(), macId, ConstantUtils.SOFTAP_IP, "soft_ap", ConstantUtils.DEFAULTAREAID, 0, "", wifiInfo.getSSID());
                                }
                            }
                        }
                        // The shared device list is refreshed and the global id set even when no
                        // row was stored.
                        ConstantUtils.devices = dbHelper.getDevices();
                        if (macId != null) {
                            ConstantUtils.MAC_ID = macId;
                        }
                        // Cancelling fires the dismiss listener, but the field is not empty, so no
                        // exit prompt appears.
                        alertDialog.cancel();
                    }else{
                        editTextDeviceName.requestFocus();
                        editTextDeviceName.setError(getString(R.string.name_already_exists));
                    }

                } else {
                    editTextDeviceName.requestFocus();
                    editTextDeviceName.setError(getResources().getString(R.string.provide_geyser_name));
                }

            }
        });
        Button n = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        n.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
        // Touching outside cannot close it, while Back can, and that path also reaches the dismiss
        // listener.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(true);
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // An empty field on dismissal, after Back or the negative button, routes to the
                // exit prompt.
                if (editTextDeviceName.getText().toString() == null || TextUtils.isEmpty(editTextDeviceName.getText().toString())){
                    Log.i(">>>configure", "Called");
                    dialogExitForApp();

                }
            }
        });

    }
    /**
     * Hides the naming dialog and asks whether to leave: Exit finishes this screen, and Cancel
     * shows the same naming dialog again with its listeners intact.
     */
    private void dialogExitForApp() {

        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.cancel();
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(R.string.dialogExitApp)
                .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        configure.this.finish();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (alertDialog != null) {
                            alertDialog.show();
                        }
                    }
                });
        // Not cancelable, so the user must choose one of the two buttons.
        builder.setCancelable(false);
        builder.show();

    }
    @Override
    public void finish() {
        // Every finish path, including Back to register, Skip and Exit, also closes the shared
        // static socket if one is open.
        super.finish();
        if (TcpSocketConnection.socket != null) {
            try {
                TcpSocketConnection.socket.close();
                Log.v(TAG, "closing socket and exiting");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    private void intentToDevices() {
        // Opens the devices screen and finishes this one, closing the socket through finish.
        Intent in = new Intent(getApplicationContext(), devices.class);
        startActivity(in);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels a still-visible dialog so it is not left attached to a destroyed window.
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.cancel();
            }
        }
    }

    /**
     * super.onBackPressed is never called, so Back alone never leaves this screen.
     */
    @Override
    public void onBackPressed() {
        // The exit prompt decides; its Exit button finishes the screen.
        dialogExitForApp();
    }
}
