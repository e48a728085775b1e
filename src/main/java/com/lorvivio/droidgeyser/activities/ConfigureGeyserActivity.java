/*
 * Walks the phone through handing home Wi-Fi credentials to a geyser, starting while the phone is
 * joined to the geyser's own access point. On start it lists nearby networks, leaving out the
 * geyser networks, and reads the connected access point's BSSID as the device MAC id; if no stored
 * device has that id, it asks for a name and stores it. Picking a network and entering its
 * password builds the credentials packet and opens a TCP session: connect, send a time packet,
 * send credentials on the time reply, then on success wait up to 40 seconds for the phone to join
 * the chosen network. After that, a UDP exchange looks for the geyser's new IP address, which is
 * saved before the config is uploaded to the server and the home activity opens. The packet
 * builders read and overwrite shared static fields on ConstantUtils (MAC_ID, PACKET_LENGTH,
 * SEQUENCE_NUM and others), and each packet string takes their values at the moment it is
 * assembled.
 */
package com.lorvivio.droidgeyser.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.Socket.TCPSocketManager;
import com.lorvivio.droidgeyser.Socket.UDPSocketManager;
import com.lorvivio.droidgeyser.Socket.callback.TcpCallback;
import com.lorvivio.droidgeyser.Socket.callback.UdpCallback;
import com.lorvivio.droidgeyser.adapter.WifiScanListAdapter;
import com.lorvivio.droidgeyser.database_services.db_files.DBHelper;
import com.lorvivio.droidgeyser.model.Device;
import com.lorvivio.droidgeyser.rest.AddConfigRequest;
import com.lorvivio.droidgeyser.rest.GeyserConfig;
import com.lorvivio.droidgeyser.rest.RestClient;
import com.lorvivio.droidgeyser.utils.BottomDialogWifi;
import com.lorvivio.droidgeyser.utils.ConfigureProgressBar;
import com.lorvivio.droidgeyser.utils.ConstantUtils;
import com.skyfishjy.library.RippleBackground;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ConfigureGeyserActivity extends AppCompatActivity {

    private RippleBackground rippleBackground;
    private ImageView imageRefreshWifiList;
    private RecyclerView wifiDevicesList;
    private AlertDialog geyserNameAlertDialog;
    private WifiManager wifiManager;
    /**
     * BSSID of the connected access point with the colons removed, e.g. AA:BB:CC:DD:EE:FF becomes
     * AABBCCDDEEFF. It stays null if no BSSID was read, and it is spliced into every packet.
     */
    private String macId;
    private DBHelper dbHelper;
    private SharedPreferences mPref;
    protected ProgressDialog progressDialog;
    private TCPSocketManager tcpSocketManager;
    private UDPSocketManager udpSocketManager;
    /**
     * Credentials packet built when a network is chosen. It is empty until then, and
     * sendSetRouterData sends nothing while it is empty.
     */
    private String routerDataPacket = "";
    /**
     * Network picked from the list. While it is empty, checkWifiConnection returns false, so
     * onResume does nothing before a choice is made.
     */
    private String selectedSSID = "";
    private ConfigureProgressBar configureDialog;
    /**
     * Created once by showWifiAlertDialog and reused. It is dismissed when the phone is found on
     * the chosen network.
     */
    private AlertDialog wifiAlertDialog;
    /**
     * Counts the UDP replies that do not carry an address. Starting at 1 makes the resend happen
     * on the 2nd, 4th, 6th and later such replies.
     */
    private int counter = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configure_geyser);
        initView();
        setActions();
        // Holds the server token read by uploadConfig and, after a successful upload, a true flag
        // keyed by the MAC id.
        mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        dbHelper = new DBHelper(this);
        configureDialog = new ConfigureProgressBar(this);
        // The scan must run before the MAC check: it creates wifiManager, which
        // checkDeviceMacIdInDB uses directly without a null check.
        getAllWifiList();
        checkDeviceMacIdInDB();
    }

    private void setActions() {
        imageRefreshWifiList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAllWifiList();
            }
        });
    }

    private void initView() {
        rippleBackground = findViewById(R.id.rippleBackground);
        rippleBackground.startRippleAnimation();
        imageRefreshWifiList = findViewById(R.id.image_refresh_wifi_list);
        wifiDevicesList = findViewById(R.id.wifi_devices_list);
        wifiDevicesList.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Starts a scan but lists the results WifiManager already holds, because startScan returns
     * before the scan finishes; newer results appear on a later refresh tap.
     */
    private void getAllWifiList() {
        if (wifiManager == null)
            wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            wifiManager.startScan();
            List<ScanResult> scanList = new ArrayList<>();
            List<String> ssids = new ArrayList<>();
            List<ScanResult> ScanResultList = wifiManager.getScanResults();
            for (ScanResult scanResult : ScanResultList) {
                // Skips the devices' own networks, whose SSID has either device name, and any
                // SSID already added.
                if (!(scanResult.SSID.contains("DROID") || scanResult.SSID.contains("LorvivioAdoniaPlus") || ssids.contains(scanResult.SSID))) {
                    scanList.add(scanResult);
                    ssids.add(scanResult.SSID);
                }
            }
            // The adapter is replaced on every refresh. Tapping a row opens the password sheet for
            // that network.
            wifiDevicesList.setAdapter(new WifiScanListAdapter(scanList, new WifiScanListAdapter.OnItemClickListener() {
                @Override
                public void onItemClicked(ScanResult network) {
                    showPasswordAlert(network);
                }
            }));
        }
    }

    /**
     * Asks for a geyser name only when no stored device has the connected MAC id. If no BSSID
     * could be read, macId stays null, equals with null is false for every stored id, and the
     * prompt is shown.
     */
    private void checkDeviceMacIdInDB() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null && wifiInfo.getBSSID() != null) {
            macId = wifiInfo.getBSSID().replaceAll(":", "");
        }
        List<Device> devices = dbHelper.getDevices();
        boolean isMacIdExists = false;

        for (Device device : devices) {
            if (device.getMacId().equals(macId)) {
                isMacIdExists = true;
                break;
            }
        }
        if (!isMacIdExists) {
            alertForChangeDeviceName();
        }
    }

    /**
     * The OK button gets a null listener here and its real handler is attached after show(). This
     * way a failed check keeps the dialog open instead of the builder's automatic dismiss.
     */
    private void alertForChangeDeviceName() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_name_change, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText editTextDeviceName = dialogView.findViewById(R.id.edit_device_name);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, null);
        geyserNameAlertDialog = builder.create();
        geyserNameAlertDialog.setTitle("Geyser Name");
        geyserNameAlertDialog.setView(dialogView);
        geyserNameAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button negativeButton = geyserNameAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setTextColor(getResources().getColor(R.color.black));
                Button positiveButton = geyserNameAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setTextColor(getResources().getColor(R.color.black));
            }
        });
        geyserNameAlertDialog.show();
        geyserNameAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptiness is judged on the trimmed text, but the duplicate check and the stored
                // name both use the text exactly as typed.
                if (!TextUtils.isEmpty(editTextDeviceName.getText().toString().trim())) {
                    boolean isDuplicate = false;
                    // The BSSID is read again at click time, so macId reflects the network
                    // connected now rather than the one at activity start.
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null && wifiInfo.getBSSID() != null) {
                        macId = wifiInfo.getBSSID().replaceAll(":", "");
                    }
                    List<Device> deviceList = dbHelper.getDevices();
                    for (Device device : deviceList) {
                        if (device.getName().equals(editTextDeviceName.getText().toString())) {
                            isDuplicate = true;
                            break;
                        }
                    }
                    if (!isDuplicate) {
                        // A row is stored only while the phone is on one of the geyser's own
                        // networks (an SSID containing either device name) and a MAC id is known.
                        // Otherwise the dialog closes without storing anything.
                        if (wifiInfo != null && wifiInfo.getSSID() != null && (wifiInfo.getSSID().contains("LorvivioAdoniaPlus") || wifiInfo.getSSID().contains("DROID")) && macId != null) {
                            // Store MAC ID in DB
                            String deviceName = editTextDeviceName.getText().toString();
                            int areaId = ConstantUtils.DEFAULTAREAID;
                            int isFavourite = 0;
                            String homeWifi = "";
                            String ssid = wifiInfo.getSSID();
                            // The device is stored in soft-AP mode with the soft-AP address. After
                            // configuration, updateMacIdAfterConfigure switches the same row to
                            // station mode.
                            dbHelper.storeMacIdToDb(deviceName, macId, ConstantUtils.SOFTAP_IP, "soft_ap",
                                    areaId, isFavourite, homeWifi, ssid);
                        }
                        // Refreshes the static copies on ConstantUtils so they match the database
                        // after any insert.
                        ConstantUtils.devices = dbHelper.getDevices();
                        if (macId != null) {
                            ConstantUtils.MAC_ID = macId;
                        }
                        geyserNameAlertDialog.cancel();
                    } else {
                        editTextDeviceName.requestFocus();
                        editTextDeviceName.setError(getString(R.string.name_already_exists));
                    }
                } else {
                    editTextDeviceName.requestFocus();
                    editTextDeviceName.setError(getString(R.string.enter_geyser_name));
                }
            }
        });
        geyserNameAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                geyserNameAlertDialog.cancel();
            }
        });
    }

    /**
     * Covers the return from Wi-Fi settings: if the phone is now on the chosen network, the
     * manual-connect alert closes and UDP discovery starts. setUpUDPSocket ignores repeat calls,
     * so the timer path and this one cannot both start it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (checkWifiConnection(selectedSSID)) {
            if (wifiAlertDialog != null) wifiAlertDialog.dismiss();
            setUpUDPSocket();
        }
    }

    /**
     * OK takes the password from the sheet, builds the credentials packet and opens the TCP
     * session. setUpTCPSocket does nothing once a session exists, so a later pick only rebuilds
     * routerDataPacket.
     */
    private void showPasswordAlert(final ScanResult scanResult) {
        BottomDialogWifi bottomDialogWifi = new BottomDialogWifi(ConfigureGeyserActivity.this);
        bottomDialogWifi.setWifiName(scanResult.SSID);
        bottomDialogWifi.setButtonCallback(new BottomDialogWifi.Callback() {
            @Override
            public void onOkButtonClick() {
                bottomDialogWifi.dismiss();
                selectedSSID = scanResult.SSID;
                setUpRouterDataPacket(scanResult, bottomDialogWifi.getPassword());
                setUpTCPSocket();
            }

            @Override
            public void onCloseButtonClick() {
                bottomDialogWifi.dismiss();
            }
        });
        bottomDialogWifi.show();
    }

    /**
     * Maps the network's capability string to the two codes the packet carries. The branches are
     * tried in order and the first match wins, e.g. capabilities of [WPA2-PSK-CCMP][ESS] give 04
     * and 03. If no branch matches, the codes keep whatever values ConstantUtils already held.
     */
    private void setUpRouterDataPacket(ScanResult scanResult, String enteredPassword) {
        String securityModeDescription = scanResult.capabilities;
        if (securityModeDescription.contains("WPA2-PSK-CCMP")) {
            ConstantUtils.AUTHENTICATION = "04";
            ConstantUtils.ENCRYPTION = "03";
        } else if (securityModeDescription.contains("TKIP") && securityModeDescription.contains("WPA2-PSK")) {
            ConstantUtils.AUTHENTICATION = "04";
            ConstantUtils.ENCRYPTION = "02";
        } else if (securityModeDescription.contains("TKIP") && securityModeDescription.contains("WPA-PSK")) {
            ConstantUtils.AUTHENTICATION = "03";
            ConstantUtils.ENCRYPTION = "02";
        } else if (securityModeDescription.contains("WPA2-CCKM-CCMP")) {
            ConstantUtils.AUTHENTICATION = "06";
            ConstantUtils.ENCRYPTION = "03";
        } else if (securityModeDescription.contains("WPA-CCKM-CCMP")) {
            ConstantUtils.AUTHENTICATION = "05";
            ConstantUtils.ENCRYPTION = "03";
        } else if (securityModeDescription.contains("TKIP") && securityModeDescription.contains("WPA2-CCKM")) {
            ConstantUtils.AUTHENTICATION = "06";
            ConstantUtils.ENCRYPTION = "02";
        } else if (securityModeDescription.contains("TKIP") && securityModeDescription.contains("WPA-CCKM")) {
            ConstantUtils.AUTHENTICATION = "05";
            ConstantUtils.ENCRYPTION = "02";
        } else if (securityModeDescription.contains("WPA2-PSK-SHA256") && securityModeDescription.contains("CCMP")) {
            ConstantUtils.AUTHENTICATION = "07";
            ConstantUtils.ENCRYPTION = "03";
        } else if (securityModeDescription.contains("WPA2-PSK-SHA256") && securityModeDescription.contains("TKIP")) {
            ConstantUtils.AUTHENTICATION = "07";
            ConstantUtils.ENCRYPTION = "02";
        } else if (securityModeDescription.contains("WPA-PSK-CCMP")) {
            ConstantUtils.AUTHENTICATION = "03";
            ConstantUtils.ENCRYPTION = "03";
        } else if (securityModeDescription.contains("WEP")) {
            ConstantUtils.AUTHENTICATION = "0B";
            ConstantUtils.ENCRYPTION = "08";
        }
        // The return value is not used; the next lines pad and read
        // ConstantUtils.stringToHexDecimal instead.
        try {
            ConstantUtils.stringToHex(scanResult.SSID);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Right-pads the SSID field with '0' up to 64 characters. A longer value is not cut.
        while (ConstantUtils.stringToHexDecimal.length() < 64) {
            ConstantUtils.stringToHexDecimal += "0";
        }
        ConstantUtils.SSID_NAME = ConstantUtils.stringToHexDecimal;
        String hexPassword = null;
        try {
            hexPassword = ConstantUtils.stringToHex(enteredPassword);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The passphrase field is padded the same way, up to 128 characters.
        while (hexPassword.length() < 128) {
            hexPassword += "0";
        }
        ConstantUtils.PASS_PHARSE = hexPassword;
        // Adds 64 to the two ConstantUtils sizes and writes the sum as lowercase hex, left-padded
        // to four characters, e.g. a total of 107 becomes 6b and then 006b.
        int packetLength = ConstantUtils.PACKET_HEADER_LENGTH + ConstantUtils.PACKET_WIFI_WITHOUT_PASS + 64;
        String packetLengthHex = Integer.toHexString(packetLength);
        StringBuilder packetLengthMutable = new StringBuilder();
        while (packetLengthMutable.length() + packetLengthHex.length() < 4) {
            packetLengthMutable.append('0');
        }
        ConstantUtils.PACKET_LENGTH = packetLengthMutable.append(packetLengthHex).toString();
        ConstantUtils.SEQUENCE_NUM = "00000001";
        ConstantUtils.OPERATION = "00";
        // An empty password overrides whatever the capability mapping chose, setting both codes to
        // 00.
        if (enteredPassword.isEmpty()) {
            ConstantUtils.AUTHENTICATION = "00";
            ConstantUtils.ENCRYPTION = "00";
        }
        // Field order: start marker, length, MAC id, sequence, command 1003, operation, SSID, the
        // two codes, passphrase.
        routerDataPacket = "7E" +
                ConstantUtils.PACKET_LENGTH +
                macId +
                ConstantUtils.SEQUENCE_NUM +
                "1003" +
                ConstantUtils.OPERATION +
                ConstantUtils.SSID_NAME +
                ConstantUtils.AUTHENTICATION +
                ConstantUtils.ENCRYPTION +
                ConstantUtils.PASS_PHARSE;
    }

    // Set up TCP Socket to handle data transmission
    void setUpTCPSocket() {
        // Built once per activity, and the progress bar restarts at 0 for the TCP phase.
        if (tcpSocketManager == null) {
            configureDialog.setProgress(0);
            configureDialog.show();
            tcpSocketManager = new TCPSocketManager(new TcpCallback() {
                @Override
                public void onDataReceive(final byte[] data, String response) {
                    Log.e("Configure Device", "Data Received");
                    Log.e("Configure Device", response);
                    // Characters 26 to 30 of the reply hold the command id and 30 to 32 hold the
                    // error code, so the reply must be at least 32 characters long. The id is
                    // parsed as decimal, e.g. 1003 gives 1003.
                    String commandId = response.substring(26, 30);
                    String errorCode = response.substring(30, 32);
                    // A success reply to the credentials packet ends the session and marks the
                    // stored device as station mode on the chosen network. It then starts the
                    // 40-second wait for the phone to join that network.
                    if (Integer.parseInt(commandId) == ConstantUtils.WIFI_ROUTER_CONFIG_PACKET_TYPE) {
                        if (errorCode.equals("00")) {
                            tcpSocketManager.endSocketConnection();
                            Log.e("Configure Device", "Router Configured Successfully");
                            // Update in DB
                            dbHelper.updateMacIdAfterConfigure(ConstantUtils.MAC_ID, ConstantUtils.SOFTAP_IP, "station_mode", selectedSSID);
                            tcpSocketManager.endSocketConnection();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The dialog and the timer are posted to the UI thread
                                    // together, since the dialog must be shown from the main
                                    // thread.
                                    configureDialog.show();
                                    wifiCheckCountDownTimer.start();
                                }
                            });
                        }
                    } else if (Integer.parseInt(commandId) == ConstantUtils.CURRENT_TIME_PACKET_TYPE) {
                        // The reply to the time packet is what triggers the credentials packet, so
                        // credentials always follow a time exchange.
                        sendSetRouterData();
                    }
                }

                @Override
                public void onSocketConnected() {
                    Log.d("Configure Device", "Socket Connected");
                    // Connecting starts the exchange with the time packet.
                    sendSetSystemTimeData();
                }

                @Override
                public void onSocketConnectionError() {
                    // Any connection error closes the socket and reopens it at once, with no retry
                    // limit.
                    tcpSocketManager.endSocketConnection();
                    tcpSocketManager.startSocketConnection();
                }

                @Override
                public void onSocketDisconnected() {
                    configureDialog.dismiss();
                    hideProgressDialog();
                }
            });
            tcpSocketManager.startSocketConnection();
        }
    }

    /**
     * Gives the phone 40 seconds, checked once a second, to join the chosen network. Progress
     * shows the elapsed seconds, e.g. 25000 ms left gives 15, so the bar fills from 0 to 40 during
     * the wait.
     */
    private CountDownTimer wifiCheckCountDownTimer = new CountDownTimer(40000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int progress = (int) ((40000 - millisUntilFinished) / 1000);
                    configureDialog.setProgress(progress);
                }
            });
            // A match stops the timer and moves on to UDP discovery; if no match comes, onFinish
            // shows the manual-connect alert.
            if (checkWifiConnection(selectedSSID)) {
                wifiCheckCountDownTimer.cancel();
                setUpUDPSocket();
            }
        }

        @Override
        public void onFinish() {
            showWifiAlertDialog();
        }
    };

    void setUpUDPSocket() {
        // One discovery per activity, whichever of onResume and the wait's timer comes first.
        if (udpSocketManager != null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (wifiAlertDialog != null) {
                    wifiAlertDialog.dismiss();
                }
                // 40 picks up where the wait's bar ends.
                configureDialog.setProgress(40);
            }
        });
        Log.d("Configure Device", "Udp Started");
        udpSocketManager = new UDPSocketManager(new UdpCallback() {
            @Override
            public void onDataReceive(final byte[] data, final String response) {
                Log.d("UDP Configure Device", response);

                // Parse the geyser's IP address from the response
                if (response.startsWith("7E0010")) {
                    udpSocketManager.endUDPSocketConnection();
                    // Characters 30 to 38 are four hex bytes turned into a dotted address, e.g.
                    // C0A80105 gives 192.168.1.5.
                    long ip = Integer.valueOf(response.substring(30, 32), 16);
                    long ip2 = Integer.valueOf(response.substring(32, 34), 16);
                    long ip3 = Integer.valueOf(response.substring(34, 36), 16);
                    long ip4 = Integer.valueOf(response.substring(36, 38), 16);
                    final String ipAddress = ip + "." + ip2 + "." + ip3 + "." + ip4;
                    // The row now stores the address the geyser reported.
                    dbHelper.updateMacIdAfterConfigure(ConstantUtils.MAC_ID, ipAddress, "station_mode", selectedSSID);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            uploadConfig();
                        }
                    });
                    // Found: the progress and give-up step below is only for other replies.
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (configureDialog.getProgress() < 85) {
                            int progress = configureDialog.getProgress() + 2;
                            configureDialog.setProgress(progress);
                        } else {
                            udpSocketManager.endUDPSocketConnection();
                            dbHelper.updateMacIdAfterConfigure(ConstantUtils.MAC_ID, "0.0.0.0", "station_mode", selectedSSID);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    uploadConfig();
                                }
                            });
                        }
                    }
                });
                // Resends the discovery packet when counter is even, that is, on every second
                // reply without an address.
                if (counter % 2 == 0) {
                    udpSocketManager.sendData();
                }
                counter++;
            }
        }, wifiManager);
        // Discovery sends the header-only packet built by getUDPPacket.
        udpSocketManager.startUDPSocketConnection(getUDPPacket(), getApplicationContext());
    }

    /**
     * The discovery packet has no payload, so its length field is just the header length, padded
     * like the credentials length. It also sets the shared MAC_ID and resets the sequence to
     * 00000001.
     */
    private String getUDPPacket() {
        ConstantUtils.MAC_ID = macId;
        ConstantUtils.SEQUENCE_NUM = "00000001";
        int packetLength = ConstantUtils.PACKET_HEADER_LENGTH;
        String packetLengthHex = Integer.toHexString(packetLength);
        StringBuilder packetLengthMutable = new StringBuilder();
        while (packetLengthMutable.length() + packetLengthHex.length() < 4) {
            packetLengthMutable.append('0');
        }
        ConstantUtils.PACKET_LENGTH = packetLengthMutable.append(packetLengthHex).toString();
        return "7E" +
                ConstantUtils.PACKET_LENGTH +
                ConstantUtils.MAC_ID +
                ConstantUtils.SEQUENCE_NUM +
                "3030";
    }

    /**
     * The dialog is built once. Its button is wired in onShow, so tapping it opens Wi-Fi settings
     * without closing the alert, which stays up until onResume or setUpUDPSocket dismisses it.
     */
    private void showWifiAlertDialog() {
        if (wifiAlertDialog == null) {
            wifiAlertDialog = new AlertDialog.Builder(this)
                    .setTitle("Alert")
                    .setMessage("Your phone is not connected to " + selectedSSID + ". Please click the below button to connect manually")
                    .setCancelable(false).setPositiveButton("Connect Manually", null)
                    .create();
            wifiAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }
                    });
                }
            });
        }
        wifiAlertDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left running, the wait would end in an alert on this finished screen.
        wifiCheckCountDownTimer.cancel();
    }

    /**
     * getSSID returns the name wrapped in double quotes when it decodes as UTF-8, so the quotes
     * are removed before comparing. Matching is by containment in either direction, e.g. a chosen
     * Home matches a connected "Home" and also Home5G.
     */
    public boolean checkWifiConnection(String ssid) {
        if (wifiManager == null) {
            wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        boolean isNetworkAvailable = false;
        // A null or empty name, or Wi-Fi being off, gives false.
        if (ssid != null && ssid.length() != 0) {
            if (wifiManager != null && wifiManager.isWifiEnabled()) {
                String currentConnectedWifi = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
                if (currentConnectedWifi.contains(ssid) || ssid.contains(currentConnectedWifi)) {
                    return true;
                }

            } else {
                return false;
            }
        } else {
            return false;
        }
        // Reached only when Wi-Fi is on but the names do not match.
        return isNetworkAvailable;
    }

    // Send ROUTER Credential packet
    private void sendSetRouterData() {
        Log.d("Configure Device", "Data Sent");
        // Nothing is sent until a network has been chosen and the packet built.
        if (routerDataPacket.length() > 0) {
            tcpSocketManager.sendData(routerDataPacket);
        }
    }

    // Send Time Synchronization Packet
    private void sendSetSystemTimeData() {
        // Uses a fixed length of 001B and sequence 00000002. Overwriting the shared fields here
        // does not change routerDataPacket, which was already assembled as a string.
        ConstantUtils.PACKET_LENGTH = "001B";
        ConstantUtils.SEQUENCE_NUM = "00000002";
        ConstantUtils.OPERATION = "00";
        ConstantUtils.MAC_ID = macId;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateandTime = df.format(Calendar.getInstance().getTime());
        // Each field is cut from the formatted string by position. The day slice from 8 to 11
        // takes the following space too, which trim removes, and each field is then converted with
        // stringToHex.
        String y = currentDateandTime.substring(0, 4).trim();
        String M = currentDateandTime.substring(5, 7).trim();
        String d = currentDateandTime.substring(8, 11).trim();
        String h = currentDateandTime.substring(11, 13).trim();
        String m = currentDateandTime.substring(14, 16).trim();
        String s = currentDateandTime.substring(17, 19).trim();
        try {
            y = ConstantUtils.stringToHex(y);
            M = ConstantUtils.stringToHex(M);
            d = ConstantUtils.stringToHex(d);
            h = ConstantUtils.stringToHex(h);
            m = ConstantUtils.stringToHex(m);
            s = ConstantUtils.stringToHex(s);
            String setSystemTimeData = "7E" +
                    ConstantUtils.PACKET_LENGTH +
                    ConstantUtils.MAC_ID +
                    ConstantUtils.SEQUENCE_NUM +
                    "1002" +
                    ConstantUtils.OPERATION +
                    y +
                    M +
                    d +
                    h +
                    m +
                    s;

            // The geyser's reply to this packet is what triggers sendSetRouterData.
            tcpSocketManager.sendData(setSystemTimeData);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call adds 5 to the bar, capped at 100, so every retry also moves it, e.g. 86 becomes
     * 91.
     */
    private void uploadConfig() {
        int progress = configureDialog.getProgress() + 5;
        if (progress > 100) {
            configureDialog.setProgress(100);
        } else {
            configureDialog.setProgress(progress);
        }

        String token = mPref.getString("token", null);
        // The row is looked up by the activity's macId. If there is none, for example because the
        // name prompt closed without storing, the screen is left through onBackPressed.
        Device device = dbHelper.getDeviceByMacid(macId);
        if (device != null) {
            AddConfigRequest addConfigRequest = new AddConfigRequest();
            GeyserConfig geyserConfig = new GeyserConfig();
            List<GeyserConfig> geyserConfigList = new ArrayList<>();
            geyserConfig.setAreaId(device.getIpAddress());
            geyserConfig.setDeviceName(device.getName());
            geyserConfig.setMacId(macId);
            geyserConfig.setSsid(device.getHomeWifi());
            addConfigRequest.setToken(token);
            addConfigRequest.setVer("808");
            geyserConfigList.add(geyserConfig);
            addConfigRequest.setConfig(geyserConfigList);

            // The request runs on a new thread, and its result is handled on the main thread.
            new RestClient().getApiService().uploadConfig(addConfigRequest)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<JsonObject>() {
                        @Override
                        public void call(JsonObject jsonObject) {
                            String message = jsonObject.get("message").getAsString();
                            // A server reply that the geyser already exists counts as success too.
                            // In both cases the preference keyed by the MAC id is set to true
                            // before the home activity opens.
                            if (message.equalsIgnoreCase("success") || message.equalsIgnoreCase("Geyser already exists")) {
                                mPref.edit().putBoolean(macId, true).apply();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        configureDialog.setProgress(100);
                                    }
                                });
                                Toast.makeText(ConfigureGeyserActivity.this, R.string.config_success, Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(ConfigureGeyserActivity.this, home.class));
                                finish();
                            } else {
                                // Any other message, like a request error below, shows a Retry
                                // dialog that calls uploadConfig again.
                                new AlertDialog.Builder(ConfigureGeyserActivity.this)
                                        .setMessage(R.string.configuration_error)
                                        .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                uploadConfig();
                                                dialogInterface.dismiss();
                                            }
                                        })
                                        .show();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            new AlertDialog.Builder(ConfigureGeyserActivity.this)
                                    .setMessage(R.string.configuration_error)
                                    .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            uploadConfig();
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .show();
                            throwable.printStackTrace();
                        }
                    });
        } else {
            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
    }


    /**
     * Call this method to show the progress bar if it is not already showing.
     *
     * @param title
     * @param msg
     */
    public final void showProgressDialog(final String title, final String msg) {
        // Posted to the UI thread so it can be called from socket callbacks. The dialog is created
        // once and reused, with only its title and message updated.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(ConfigureGeyserActivity.this);
                    progressDialog.setCancelable(false);
                }
                progressDialog.setTitle(title);
                progressDialog.setMessage(msg);
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    /**
     * Call this method to hide the progress bar.
     */
    public final void hideProgressDialog() {
        // Called from onSocketDisconnected. It does nothing if the dialog was never created or is
        // already hidden.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((progressDialog != null) && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }


}
