/*
 * Shows device tiles taken from the static ConstantUtils.devicesToDisplay, each labelled with a
 * one-letter mode. A tap opens the geyser screen for the device, but only when a network is active
 * and the phone is not on a device's own Wi-Fi. Before opening, the tap records the device's MAC
 * in ConstantUtils.MAC_ID, and on home it also rewrites the device mode from a home Wi-Fi check.
 * Packet helpers post a packet through the REST service and, 60 seconds after a success reply, ask
 * for that packet's status using the returned id and MAC_ID. Those steps share mProgress as their
 * wait dialog.
 */
package com.lorvivio.droidgeyser.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.activities.geyser;
import com.lorvivio.droidgeyser.activities.home;
import com.lorvivio.droidgeyser.model.Device;
import com.lorvivio.droidgeyser.rest.ApiServices;
import com.lorvivio.droidgeyser.rest.GetStatusPacket;
import com.lorvivio.droidgeyser.rest.GeyserStatusResponse;
import com.lorvivio.droidgeyser.rest.RestClient;
import com.lorvivio.droidgeyser.rest.SendRequestPacket;
import com.lorvivio.droidgeyser.utils.ConstantUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class DevicesAdapter extends RecyclerView.Adapter<DevicesAdapter.MyViewHolder> {

    private String TAG = "DeviceAdapter";
    private ArrayList<Device> devices;
    private Context context;
    private ProgressDialog mProgress;
    private ProgressDialog progressDialog;
    private String temperature;
    private ApiServices mApiservices;

    public void setList(ArrayList<Device> devices) {
        this.devices = devices;
    }

    /**
     * Builds the REST service and a progress dialog tied to the activity passed in, which must
     * stay alive while dialogs are shown.
     */
    public DevicesAdapter(Activity context, ArrayList<Device> devices) {
        this.devices = devices;
        this.context = context;
        mApiservices = new RestClient().getApiService();
        mProgress = new ProgressDialog(context);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.row_geyser, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // Rows are read from ConstantUtils.devicesToDisplay by position, not from the devices
        // field set by the constructor or setList.
        holder.textDeviceName.setText(ConstantUtils.devicesToDisplay.get(position).getName());
        // Mode mapping: "Cloud" gives C, "station_mode" gives S, and any other value gives A. The
        // mode must be non-null or the comparison throws.
        if (ConstantUtils.devicesToDisplay.get(position).getMode().equalsIgnoreCase("Cloud")) {
            holder.textDeviceMode.setText("C");
        } else if (ConstantUtils.devicesToDisplay.get(position).getMode().equalsIgnoreCase("station_mode")) {
            holder.textDeviceMode.setText("S");
        } else {
            holder.textDeviceMode.setText("A");
        }

        holder.layoutDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against a tap while the shared list has been emptied.
                if (ConstantUtils.devicesToDisplay != null && ConstantUtils.devicesToDisplay.size() > 0) {
                    // isNetworkConnected shows its own toast whenever it returns false, so the
                    // alert below appears together with that toast.
                    if (isNetworkConnected(context)) {
                        // Set globally before the screen opens; waitAndSend reads this value
                        // later.
                        ConstantUtils.MAC_ID = ConstantUtils.devicesToDisplay.get(position).getMacId();
                        if (context instanceof home) {
                            // The mode is rewritten on the shared Device before it is put in the
                            // intent, so the geyser screen receives station_mode on home Wi-Fi and
                            // Cloud otherwise.
                            boolean isOnHomeWifi = ((home) context).checkWifiConnection(ConstantUtils.devicesToDisplay.get(position).getHomeWifi());
                            ConstantUtils.devicesToDisplay.get(position).setMode(isOnHomeWifi ? "station_mode" : "Cloud");
                        }
                        Intent intent = new Intent(context, geyser.class);
                        intent.putExtra("bundle", ConstantUtils.devicesToDisplay.get(position));
                        context.startActivity(intent);

                        // The mode is read again after the activity starts, so on home the Cloud
                        // branch follows the Wi-Fi check made just above.
                        String deviceMode = ConstantUtils.devicesToDisplay.get(position).getMode();
                        if (deviceMode != null && deviceMode.equals("Cloud")) {
                            String macId = ConstantUtils.devicesToDisplay.get(position).getMacId();
                            if (macId != null) {
                                updateDetailsToServer(macId);
                            }
                        }

                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Alert!");
                        // Being on a device access point gets its own message instead of the plain
                        // no-internet one.
                        if (checkAdoniaWifiConnection(context)) {
                            builder.setMessage(R.string.connected_to_another_geyser);
                        } else {
                            builder.setMessage(R.string.not_connected_to_internet);
                        }
                        // A null listener lets OK simply dismiss the alert.
                        builder.setPositiveButton(R.string.ok, null);
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                }
            }
        });
    }

    /**
     * A null packet does nothing. Otherwise the wait dialog is shown and the request runs on a new
     * thread, with results handled on the main thread so toasts and dialogs can be touched.
     */
    private void geyserOn(String packet) {
        if (packet != null) {
            SendRequestPacket requestPacket = new SendRequestPacket();
            requestPacket.setPacket(packet);
            showDialog();
            mApiservices.packetRequest(requestPacket, "").subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<JsonObject>() {
                        @Override
                        public void call(JsonObject jsonObject) {
                            if (mProgress != null) {
                                mProgress.dismiss();
                            }
                            // The reply must carry "message"; Gson's get returns null for a
                            // missing member, so a reply without it would throw here. On "success"
                            // the returned id is handed to the delayed status check.
                            if (jsonObject != null && jsonObject.get("message").getAsString().equalsIgnoreCase("success")) {
                                Toast.makeText(context, R.string.success, Toast.LENGTH_SHORT).show();
                                String id = jsonObject.get("id").getAsString();
                                waitAndSend(id);
                            }
                        }
                    },
                    new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if (mProgress != null) {
                                mProgress.dismiss();
                            }
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    /**
     * Schedules a single status check 60000 ms later for the packet id returned by the server.
     */
    private void waitAndSend(final String id) {
        Log.d(TAG, "this is the wait And Send ");
        // Each call creates a new Timer with its own thread; run executes there, which is why the
        // result is observed on the main thread before showing a toast.
        Timer t = new Timer();
        // poll the packet status after a delay
        t.schedule(new TimerTask() {
                       @Override
                       public void run() {
                           Log.d(TAG, "wait here for 10 seconds");
                           final GetStatusPacket getStatusPacket = new GetStatusPacket();
                           // MAC_ID is read when the timer fires, not when it was scheduled, so a
                           // tap on another device within the 60 seconds changes which MAC is
                           // queried.
                           getStatusPacket.setMacAddress(ConstantUtils.MAC_ID);
                           getStatusPacket.setId(id);
                           mApiservices.getStatusGeyser(getStatusPacket, "").subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<GeyserStatusResponse>() {
                                       @Override
                                       public void call(GeyserStatusResponse statusResponse) {
                                           if (mProgress != null) {
                                               mProgress.dismiss();
                                           }
                                           // Only a packet status of "00" produces the success
                                           // toast; any other status is silent.
                                           if (statusResponse != null && statusResponse.getPktStatus().equalsIgnoreCase("00")) {
                                               Toast.makeText(context, R.string.geyser_on_off_success, Toast.LENGTH_SHORT).show();
                                           }
                                       }
                                   },
                                   new Action1<Throwable>() {
                                       @Override
                                       public void call(Throwable throwable) {
                                           if (mProgress != null) {
                                               mProgress.dismiss();
                                           }
                                           throwable.printStackTrace();
                                       }
                                   });
                       }
                   },
                60000);
    }

    /**
     * Makes mProgress a non-cancellable "Please wait" dialog so the user cannot act until a
     * response or error handler dismisses it.
     */
    private void showDialog() {

        if (mProgress != null) {
            mProgress = new ProgressDialog(context);
        }
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("Please wait");
        mProgress.show();
    }

    @Override
    public int getItemCount() {
        // The count comes from the same shared list used in binding, so updating devicesToDisplay
        // and notifying is how the grid is refreshed.
        return ConstantUtils.devicesToDisplay.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout layoutDevice;
        TextView textDeviceName;
        TextView textDeviceMode;

        public MyViewHolder(View v) {
            super(v);
            layoutDevice = v.findViewById(R.id.layout_device);
            textDeviceName = v.findViewById(R.id.text_device_name);
            textDeviceMode = v.findViewById(R.id.text_device_mode);
        }
    }

    /**
     * Sends ConstantUtils.geyserOffPacket without showing the wait dialog and follows the same
     * success path as geyserOn, scheduling the delayed status check with the returned id.
     */
    private void geyserOff() {
        final SendRequestPacket requestPacket = new SendRequestPacket();
        requestPacket.setPacket(ConstantUtils.geyserOffPacket);
        mApiservices.packetRequest(requestPacket, "")
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<JsonObject>() {
                    @Override
                    public void call(JsonObject jsonObject) {
                        if (mProgress != null) {
                            mProgress.dismiss();
                        }
                        if (jsonObject != null && jsonObject.get("message").getAsString().equalsIgnoreCase("success")) {
                            Toast.makeText(context, R.string.success, Toast.LENGTH_SHORT).show();
                            String id = jsonObject.get("id").getAsString();
                            waitAndSend(id);
                        }
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (mProgress != null) {
                            mProgress.dismiss();
                            throwable.printStackTrace();
                        }
                    }
                });
    }

    /**
     * A separate spinner dialog from mProgress. Any exception from creating or showing it is
     * caught and printed, so the caller continues.
     */
    private void showDialogCloud() {
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);//disable dismiss by tapping outside of the dialog
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the spinner only if one was created, swallowing errors the same way.
     */
    private void cancelDialogCloud() {
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the current Firebase instance ID token; the only call is for Cloud-mode devices with a
     * non-null MAC.
     */
    private void updateDetailsToServer(String macId) {
        String deviceToken = FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * Returns true only when an active network exists and the phone is not on a device access
     * point. An active network does not prove internet access. Each false result also shows a
     * toast.
     */
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean isConnectReturn = cm.getActiveNetworkInfo() != null;
        boolean isOnDeviceAccessPoint = false;
        if (isConnectReturn) {
            // being on a device access point counts as having no internet
            isOnDeviceAccessPoint = checkAdoniaWifiConnection(context);
            if (isOnDeviceAccessPoint) {
                Toast.makeText(context, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                return false;
            } else {
                return true;
            }
        }
        Toast.makeText(context, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * True when Wi-Fi is enabled and the SSID, with its surrounding quotes stripped, contains
     * "LorvivioAdonia" or "DROID". For example, "\"DROID_12\"" becomes DROID_12 and matches. The
     * test is case-sensitive, so "droid_12" does not match.
     */
    public boolean checkAdoniaWifiConnection(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        return (wifiMgr.isWifiEnabled() && (
                wifiMgr.getConnectionInfo().getSSID().replace("\"", "").
                        contains("LorvivioAdonia") ||
                        wifiMgr.getConnectionInfo().getSSID().replace("\"", "").
                                contains("LorvivioAdonia") ||
                        wifiMgr.getConnectionInfo().getSSID().replace("\"", "").contains("DROID") ||
                        wifiMgr.getConnectionInfo().getSSID().replace("\"", "").contains("DROID")));
    }
}
