/*
 * Lists scanned Wi-Fi networks by SSID and, when one is tapped, prepares and sends a configuration
 * packet for it. The row click maps the network's capabilities to authentication and encryption
 * codes and stores them in static fields of ConstantUtils, together with the hex SSID padded to 64
 * characters. The bottom dialog then collects the password, registers a Broadcast receiver, starts
 * a timed progress bar and calls clickOnConnect. clickOnConnect reads those static fields, so the
 * row click has to run first, and it sends the assembled packet over TcpSocketConnection to the
 * soft-AP address.
 */
package com.lorvivio.droidgeyser.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.activities.configure;
import com.lorvivio.droidgeyser.database_services.db_files.DBHelper;
import com.lorvivio.droidgeyser.listeners.Broadcast;
import com.lorvivio.droidgeyser.utils.BottomDialogWifi;
import com.lorvivio.droidgeyser.utils.CheckWifiAndMobileData;
import com.lorvivio.droidgeyser.utils.ConfigureProgressBar;
import com.lorvivio.droidgeyser.utils.ConstantUtils;
import com.lorvivio.droidgeyser.utils.TcpSocketConnection;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class WifiListAdapter extends BaseAdapter {
    private String TAG = WifiListAdapter.class.getSimpleName();
    private Activity activity;
    private List<ScanResult> wifiList;
    private String macId;
    private String lorvivioSSID = "";
    private String lorvivioPassword = "";
    /**
     * Public and static, so the last tapped SSID and the last entered password stay set across
     * adapter instances and can be read by other classes.
     */
    public static String wifiSSID;
    public static String passwordText;
    private ProgressDialog progressDialog;
    ConfigureProgressBar configureProgressBar;
    /**
     * Progress value advanced by the worker thread and read by the runnables it posts back through
     * handler.
     */
    private int progressStatus = 0;
    /**
     * Tied to the looper of the thread that constructs the adapter; the progress runnables posted
     * to it run on that thread.
     */
    private Handler handler = new Handler();

    public WifiListAdapter(Activity activity, List<ScanResult> wifiList, String lorvivioSSID, String lorvivioPassword, String macId) {
        this.activity = activity;
        this.wifiList = wifiList;
        this.lorvivioSSID = lorvivioSSID;
        this.lorvivioPassword = lorvivioPassword;
        this.macId = macId;
    }

    @Override
    public int getCount() {
        return wifiList.size();
    }

    @Override
    public Object getItem(int position) {
        return wifiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        final ScanResult scanResult = wifiList.get(position);
        // A row is inflated only when no recycled view is passed in; a recycled view is reused and
        // just gets new text and a new click listener.
        if (view == null) {
            try {
                LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.wifi_device_list, viewGroup, false);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final TextView wifiName = view.findViewById(R.id.wifi_device_name);
        // A null or empty SSID shows as an empty row, and the click handler then works with an
        // empty SSID.
        if (wifiList.get(position).SSID != null && !wifiList.get(position).SSID.equals("")) {
            wifiName.setText(wifiList.get(position).SSID);
        } else {
            wifiName.setText("");
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SSID comes from the row's text, trimmed, not from the ScanResult, and is
                // kept in the static wifiSSID for the dialog.
                wifiSSID = wifiName.getText().toString().trim();
                List<ScanResult> wifiScanListCheck = ((configure) activity).getWifiScanListCheck();
                if (wifiScanListCheck != null) {
                    for (final ScanResult sr : wifiScanListCheck) {
                        if (wifiSSID.equalsIgnoreCase(sr.SSID)) {

                            final String cap = sr.capabilities;
                        }
                    }
                }
                // The branches run in order and the first match wins. For
                // "[WPA-PSK-TKIP+CCMP][WPA2-PSK-TKIP+CCMP]" the first test fails, because
                // "WPA2-PSK-CCMP" is not a substring, and the second matches TKIP plus WPA2-PSK,
                // giving "04" and "02". If nothing matches, as with an open "[ESS]" network, both
                // fields keep the values from an earlier tap.
                final String capabilities = wifiList.get(position).capabilities;
                Log.v(TAG, "capabilities : " + capabilities);
                if (capabilities.contains("WPA2-PSK-CCMP")) {
                    ConstantUtils.AUTHENTICATION = "04";
                    ConstantUtils.ENCRYPTION = "03";
                } else if (capabilities.contains("TKIP") && capabilities.contains("WPA2-PSK")) {
                    ConstantUtils.AUTHENTICATION = "04";
                    ConstantUtils.ENCRYPTION = "02";
                } else if (capabilities.contains("TKIP") && capabilities.contains("WPA-PSK")) {
                    ConstantUtils.AUTHENTICATION = "03";
                    ConstantUtils.ENCRYPTION = "02";
                } else if (capabilities.contains("WPA2-CCKM-CCMP")) {
                    ConstantUtils.AUTHENTICATION = "06";
                    ConstantUtils.ENCRYPTION = "03";
                } else if (capabilities.contains("WPA-CCKM-CCMP")) {
                    ConstantUtils.AUTHENTICATION = "05";
                    ConstantUtils.ENCRYPTION = "03";
                } else if (capabilities.contains("TKIP") && capabilities.contains("WPA2-CCKM")) {
                    ConstantUtils.AUTHENTICATION = "06";
                    ConstantUtils.ENCRYPTION = "02";
                } else if (capabilities.contains("TKIP") && capabilities.contains("WPA-CCKM")) {
                    ConstantUtils.AUTHENTICATION = "05";
                    ConstantUtils.ENCRYPTION = "02";
                } else if (capabilities.contains("WPA2-PSK-SHA256") && capabilities.contains("CCMP")) {
                    ConstantUtils.AUTHENTICATION = "07";
                    ConstantUtils.ENCRYPTION = "03";
                } else if (capabilities.contains("WPA2-PSK-SHA256") && capabilities.contains("TKIP")) {
                    ConstantUtils.AUTHENTICATION = "07";
                    ConstantUtils.ENCRYPTION = "02";
                } else if (capabilities.contains("WPA-PSK-CCMP")) {
                    ConstantUtils.AUTHENTICATION = "03";
                    ConstantUtils.ENCRYPTION = "03";
                } else if (capabilities.contains("WEP")) {
                    ConstantUtils.AUTHENTICATION = "0B";
                    ConstantUtils.ENCRYPTION = "08";
                }

                try {
                    // The returned string is not used; the padding loop below reads
                    // ConstantUtils.stringToHexDecimal instead.
                    ConstantUtils.stringToHex(wifiSSID);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Right-pads with '0' to exactly 64 characters: an 8-character value gets 56
                // zeros, and a value already 64 characters or longer is left as it is.
                while (ConstantUtils.stringToHexDecimal.length() < 64) {
                    ConstantUtils.stringToHexDecimal = ConstantUtils.stringToHexDecimal + "0";
                }
                ConstantUtils.SSID_NAME = ConstantUtils.stringToHexDecimal;
                // Opens the bottom-sheet password dialog; the codes and SSID_NAME set above are
                // what clickOnConnect later puts into the packet.
                showPasswordAlertNew(scanResult);
            }
        });
        return view;
    }


    private void showPasswordAlert(final ScanResult scanResult) {
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.wifi_password_layout, null);
        final EditText password = view.findViewById(R.id.edit_text_password);
        TextView wifiNameText = view.findViewById(R.id.txt_wifi_name);
        TextView cancelButton = view.findViewById(R.id.btn_cancel);
        TextView connectButton = view.findViewById(R.id.btn_connect);
        ImageView showPasswordButton = view.findViewById(R.id.image_show_old_password);
        wifiNameText.setText(wifiSSID);
        showPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null transformation means the text is shown, so a tap masks it again;
                // otherwise the mask is removed.
                if (password.getTransformationMethod() == null) {
                    password.setTransformationMethod(new PasswordTransformationMethod());
                } else {
                    password.setTransformationMethod(null);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordText = password.getText().toString();

                    Broadcast broadcastReceiver = new Broadcast(activity, passwordText);
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                    intentFilter.addAction("android.net.wifi.STATE_CHANGE");
                    activity.registerReceiver(broadcastReceiver, intentFilter);

                alertDialog.cancel();
                showDialog();
                new Thread(new Runnable() {
                    public void run() {
                        while (progressStatus < 100) {
                            progressStatus += 3;

                            try {
                                Thread.sleep(1212);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            handler.post(new Runnable() {
                                public void run() {
                                    progressDialog.setProgress(progressStatus);
                                    if (progressStatus >= 100) {
                                        cancelDialog();
                                    }
                                }
                            });
                        }
                    }
                }).start();
                clickOnConnect(passwordText);

            }
        });
        alertDialog.setView(view);
        if (alertDialog.isShowing()){
            alertDialog.cancel();
        }
        alertDialog.show();
    }

    /**
     * Shows the BottomDialogWifi for the tapped network; OK reads the password and starts the
     * configuring flow, while close just dismisses the sheet.
     */
    private void showPasswordAlertNew(final ScanResult scanResult) {
        final BottomDialogWifi bottomDialogWifi = new BottomDialogWifi(activity);
        bottomDialogWifi.setWifiName(wifiSSID);
        bottomDialogWifi.setButtonCallback(new BottomDialogWifi.Callback() {
            @Override
            public void onOkButtonClick() {
                passwordText = bottomDialogWifi.getPassword();

                // A new Broadcast receiver, given the activity and the password, is registered on
                // every OK for connectivity and Wi-Fi state changes.
                Broadcast broadcastReceiver = new Broadcast(activity, passwordText);
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                intentFilter.addAction("android.net.wifi.STATE_CHANGE");
                activity.registerReceiver(broadcastReceiver, intentFilter);

                bottomDialogWifi.dismiss();
                showDialogNew();
                // Reset before the worker starts; otherwise a second attempt would find
                // progressStatus already at 100 or more and skip the loop.
                progressStatus = 0;
                new Thread(new Runnable() {
                    public void run() {
                        // Steps by 3 every 1212 ms: 3, 6, ... 99, then 102 on the 34th step, about
                        // 41.2 seconds in, when the posted runnable dismisses the bar. Each step
                        // sleeps on the worker thread and touches the bar only through handler.
                        while (progressStatus < 100) {
                            progressStatus += 3;

                            try {
                                Thread.sleep(1212);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            handler.post(new Runnable() {
                                public void run() {
                                    configureProgressBar.setProgress(progressStatus);
                                    if (progressStatus >= 100) {
                                        configureProgressBar.dismiss();
                                    }
                                }
                            });
                        }
                    }
                }).start();
                // Runs right away on the calling thread while the worker runs; the bar is driven
                // only by time and does not wait for the packet to be sent.
                clickOnConnect(passwordText);
            }

            @Override
            public void onCloseButtonClick() {
                bottomDialogWifi.dismiss();
            }
        });
        bottomDialogWifi.show();
    }

    /**
     * Non-cancelable horizontal progress dialog whose number text is hidden by the null format; a
     * 90-second timer cancels it even if the progress thread has not reached 100.
     */
    private void showDialog() {
        try {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage("Configuring...");
            progressDialog.setProgressNumberFormat(null);
            progressDialog.setProgress(0);
            progressDialog.show();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    cancelDialog();
                }
            }, 90000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern with ConfigureProgressBar: the bar starts at 0 and is dismissed after 90
     * seconds at the latest, which is later than the roughly 41 seconds the progress thread takes.
     */
    private void showDialogNew() {
        try {
            configureProgressBar = new ConfigureProgressBar(activity);
            configureProgressBar.setProgress(0);
            configureProgressBar.show();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    configureProgressBar.dismiss();
                }
            }, 90000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * progressDialog stays null until showDialog runs, so the check lets this be called when no
     * dialog exists; exceptions from dismiss are only printed.
     */
    private void cancelDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the configuration packet as one hex string from the password and the static fields
     * set by the row click, then sends it to the soft-AP address when Wi-Fi is connected.
     */
    private void clickOnConnect(String password) {

        String Password_Phrase = null;
        try {
            Password_Phrase = ConstantUtils.stringToHex(password);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The hex password is right-padded with '0' to 128 characters, twice the width of the SSID
        // field; longer values are left as they are.
        while (Password_Phrase.length() < 128) {
            Password_Phrase = Password_Phrase + "0";
        }

        ConstantUtils.PASS_PHARSE = Password_Phrase;

        // The length adds the header and Wi-Fi field lengths to a constant 64, independent of the
        // password actually entered.
        int packetLengthInt = ConstantUtils.PACKET_HEADER_LENGTH + ConstantUtils.PACKET_WIFI_WITHOUT_PASS + 64;
        String packetLengthHexaString = Integer.toHexString(packetLengthInt);
        StringBuilder packet_length_16 = new StringBuilder();

        // Left-pads the hex length to four digits: a total of 200 gives "c8" and then "00c8".
        // Integer.toHexString gives lowercase digits, and longer values are not cut.
        while ((packet_length_16.length() + packetLengthHexaString.length()) < 4) {
            packet_length_16.append('0');
        }
        packet_length_16.append(packetLengthHexaString);
        ConstantUtils.PACKET_LENGTH = packet_length_16.toString();
        ConstantUtils.SEQUENCE_NUM = "00000001";
        ConstantUtils.OPERATION = "00";

        // An empty password overrides the codes chosen on the row click with "00" and "00".
        if (password.isEmpty()) {
            ConstantUtils.AUTHENTICATION = "00";
            ConstantUtils.ENCRYPTION = "00";
        }
        // The fields are joined in this order: "7E", the four-digit length, macId, the sequence
        // number, "1003", the operation, the 64-character SSID, authentication, encryption and the
        // 128-character passphrase.
        String dataPacketFormat = "7E" + ConstantUtils.PACKET_LENGTH + macId +
                ConstantUtils.SEQUENCE_NUM + "1003" + ConstantUtils.OPERATION +
                ConstantUtils.SSID_NAME +
                ConstantUtils.AUTHENTICATION +
                ConstantUtils.ENCRYPTION + ConstantUtils.PASS_PHARSE;
        // the passphrase part is masked so the Wi-Fi password does not reach the log
        Log.v(TAG, "dataPacketFormat : " + dataPacketFormat.replace(ConstantUtils.PASS_PHARSE, "<hidden>"));

        try {
            // The target address is always the soft-AP address here, replacing any earlier
            // SERVERIP.
            ConstantUtils.SERVERIP = ConstantUtils.SOFTAP_IP;

            if (CheckWifiAndMobileData.IsWiFiConnected(activity)) {
                new TcpSocketConnection(activity).execute(ConstantUtils.SERVERIP, ConstantUtils.PORT, dataPacketFormat);
            } else {
                // Without Wi-Fi nothing is sent and only a toast appears; the codes and fields set
                // above stay in ConstantUtils.
                Toast.makeText(activity, activity.getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while sending is printed, and the device record for
            // ConstantUtils.MAC_ID is updated with the soft-AP address and "soft_ap", its result
            // replacing ConstantUtils.devices.
            ConstantUtils.devices = new DBHelper(activity).updateMacId(ConstantUtils.MAC_ID, ConstantUtils.SOFTAP_IP, "soft_ap");
        }
    }
}
