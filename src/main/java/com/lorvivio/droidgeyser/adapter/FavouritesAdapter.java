/*
 * Shows a list of devices as rows and changes what a tap does according to the host activity,
 * which it finds by that activity's simple class name. In the add-to-favourites screen, taps
 * toggle a selection kept as MAC ids in macIds. In the list screens, a tap opens the geyser
 * activity for a configured device, and in MyDevices a delete icon starts a confirmed removal.
 * Removal builds a hex packet from the shared ConstantUtils fields and sends it through the cloud
 * API or a TCP socket task, depending on the device mode. It then deletes the device from the
 * local database and replaces both this adapter's list and the shared ConstantUtils lists, while
 * one ProgressDialog field, mProgress, is shown by showDialog and dismissed by the network
 * callbacks.
 */
package com.lorvivio.droidgeyser.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.activities.geyser;
import com.lorvivio.droidgeyser.database_services.db_files.DBHelper;
import com.lorvivio.droidgeyser.model.Area;
import com.lorvivio.droidgeyser.model.Device;
import com.lorvivio.droidgeyser.rest.AddConfigRequest;
import com.lorvivio.droidgeyser.rest.ApiServices;
import com.lorvivio.droidgeyser.rest.DeleteTokenId;
import com.lorvivio.droidgeyser.rest.DeleteTokenIdResponse;
import com.lorvivio.droidgeyser.rest.GetStatusPacket;
import com.lorvivio.droidgeyser.rest.GeyserConfig;
import com.lorvivio.droidgeyser.rest.GeyserStatusResponse;
import com.lorvivio.droidgeyser.rest.RestClient;
import com.lorvivio.droidgeyser.rest.SendRequestPacket;
import com.lorvivio.droidgeyser.utils.CheckWifiAndMobileData;
import com.lorvivio.droidgeyser.utils.ConstantUtils;
import com.lorvivio.droidgeyser.utils.TcpSocketConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Row views hold no selection state of their own: a selection lives in macIds, so it survives
 * RecyclerView reusing a row for another device.
 */
public class FavouritesAdapter extends RecyclerView.Adapter<FavouritesAdapter.MyViewHolder> {
    /**
     * Also serves as the host screen whose simple class name picks the row behaviour; it must be
     * an Activity because rows start activities and show dialogs from it.
     */
    private Activity context;
    private ArrayList<Device> devices;
    /**
     * MAC ids of rows picked in AddToFavouritesActivity; an id is added only when its mark was
     * hidden and removed when the mark was shown, so the list mirrors the visible marks.
     */
    private ArrayList<String> macIds = new ArrayList<String>();
    private String TAG = "DeviceAdapter";
    /**
     * Default shared preferences; deleteConfig reads the server token from the key "token".
     */
    private SharedPreferences mPref;
    /**
     * Created once by showDialog and then reused; the config, reset and status callbacks dismiss
     * it whenever it is non-null.
     */
    private ProgressDialog mProgress;
    /**
     * API client built in the constructor; deleteTokenAdd replaces it with a fresh instance each
     * time it runs.
     */
    private ApiServices mApiservices;
    /**
     * Device whose delete dialog was last shown; onUnknownHostException rebuilds its reset packet
     * from this, so it must be set before that method runs.
     */
    private Device deviceToDelete;

    /**
     * Looks up the row's views once per inflated row, so binding does not search the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView textDeviceName, textAreaName;
        ImageView ivSelectedImage, ivDeleteGeyser;
        ConstraintLayout layoutDevice;

        public MyViewHolder(View view) {
            super(view);

            layoutDevice = view.findViewById(R.id.layout_device);
            textDeviceName = view.findViewById(R.id.text_device_name);
            ivSelectedImage = view.findViewById(R.id.iv_selected_image);
            ivDeleteGeyser = view.findViewById(R.id.iv_delete_geyser);
            textAreaName = view.findViewById(R.id.text_area_name);
        }
    }


    /**
     * devices must be non-null, because getItemCount and binding read it directly; the preferences
     * and the API client are fetched once here.
     */
    public FavouritesAdapter(Activity context, ArrayList<Device> devices) {
        this.devices = devices;
        this.context = context;
        mPref = PreferenceManager.getDefaultSharedPreferences(context);
        mApiservices = new RestClient().getApiService();
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the rows to change.
     */
    public void setList(ArrayList<Device> devices) {
        this.devices = devices;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent for its layout params but not attached, as
        // RecyclerView adds it itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.row_favourites, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        // Captured as final so the listeners created below act on the device bound now; a later
        // rebind of the same holder sets new listeners with the new device.
        final Device mSendDevice = devices.get(position);

        Log.d(TAG, "DEVICE mac" + mSendDevice.getMacId() + "Area " + mSendDevice.getAreaId() + " SSID " + mSendDevice.getHomeWifi() + " " + mSendDevice.getMode() + "name " + mSendDevice.getName());

        // A device still in soft_ap mode shows the unconfigured label instead of its name, and the
        // same mode blocks opening or deleting it below.
        if (mSendDevice.getMode().equalsIgnoreCase("soft_ap")) {
            holder.textDeviceName.setText(context.getString(R.string.unconfigured));
        } else {
            holder.textDeviceName.setText(mSendDevice.getName());
        }
        // A reused row shows the selection mark of the device it now holds, and is shown again
        // after a delete hid it.
        holder.ivSelectedImage.setVisibility(macIds.contains(mSendDevice.getMacId()) ? View.VISIBLE : View.GONE);
        holder.layoutDevice.setVisibility(View.VISIBLE);

        // Area names and the delete icon are set up only in the MyDevices screen; elsewhere those
        // views keep what the layout gives them.
        if (context.getClass().getSimpleName().equalsIgnoreCase("MyDevices")) {
            // Linear scan of the shared area list, stopping at the first area whose id equals the
            // device's area id.
            for (Area mArea : ConstantUtils.allArea) {
                if (mSendDevice.getAreaId() == mArea.getAreaId()) {
                    holder.textAreaName.setText(mArea.getAreaName());
                    break;
                }
            }
            holder.ivDeleteGeyser.setVisibility(View.VISIBLE);
        }


        holder.layoutDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CheckWifiAndMobileData.IsConnected(context)) {
                    Toast.makeText(context, R.string.check_network_connection, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The host is matched by simple class name, ignoring case, so renaming one of
                // these activity classes stops its branch from running without any error.
                if (context.getClass().getSimpleName().equalsIgnoreCase("AddToFavouritesActivity")) {
                    // The mark's visibility stands for the current selection because binding set
                    // it from macIds; the toggle changes the mark and the list together so they
                    // stay in step.
                    if (holder.ivSelectedImage.getVisibility() == View.VISIBLE) {

                        holder.ivSelectedImage.setVisibility(View.GONE);
                        macIds.remove(mSendDevice.getMacId());
                    } else {
                        holder.ivSelectedImage.setVisibility(View.VISIBLE);
                        macIds.add(mSendDevice.getMacId());
                    }
                } else if (context.getClass().getSimpleName().equalsIgnoreCase("FavouriteListActivity")) {
                    // The three list screens behave alike: a configured device is passed whole as
                    // the "bundle" extra to the geyser activity, which requires Device to be a
                    // type that Intent extras accept.
                    if (!mSendDevice.getMode().equalsIgnoreCase("soft_ap")) {
                        Intent intent = new Intent(context, geyser.class);
                        intent.putExtra("bundle", mSendDevice);
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, R.string.config_device_first, Toast.LENGTH_SHORT).show();
                    }
                } else if (context.getClass().getSimpleName().equalsIgnoreCase("DevicesInAreaActivity")) {
                    if (!mSendDevice.getMode().equalsIgnoreCase("soft_ap")) {
                        Intent intent = new Intent(context, geyser.class);
                        intent.putExtra("bundle", mSendDevice);
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, R.string.config_device_first, Toast.LENGTH_SHORT).show();
                    }
                } else if (context.getClass().getSimpleName().equalsIgnoreCase("MyDevices")) {
                    if (!mSendDevice.getMode().equalsIgnoreCase("soft_ap")) {
                        Intent intent = new Intent(context, geyser.class);
                        intent.putExtra("bundle", mSendDevice);
                        Log.d(TAG, "!!! MACID" + mSendDevice.getMacId());
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, R.string.config_device_first, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // The icon is made visible only in MyDevices and the click acts only there; a soft_ap
        // device gets a prompt to configure it first instead of the delete dialog.
        holder.ivDeleteGeyser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CheckWifiAndMobileData.IsConnected(context)) {
                    Toast.makeText(context, R.string.please_check_internet, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (context.getClass().getSimpleName().equalsIgnoreCase("MyDevices")) {
                    if (!mSendDevice.getMode().equalsIgnoreCase("soft_ap")) {
                        deleteDevice(mSendDevice, holder);
                    } else {
                        Toast.makeText(context, R.string.config_device_first, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        holder.layoutDevice.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!CheckWifiAndMobileData.IsConnected(context)) {
                    Toast.makeText(context, R.string.please_check_internet, Toast.LENGTH_SHORT).show();
                    return false;
                }
                // In FavouriteListActivity a long press opens a one-item menu; choosing delete
                // clears the device's favourite flag in the database rather than removing the
                // device.
                if (context.getClass().getSimpleName().equalsIgnoreCase("FavouriteListActivity")) {
                    PopupMenu popupMenu = new PopupMenu(context, holder.layoutDevice);
                    popupMenu.getMenuInflater().inflate(R.menu.delete_popup_menu, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getItemId() == R.id.popup_delete) {
                                DBHelper helper = new DBHelper(context);
                                // The helper's return value becomes the new list, so the removed
                                // favourite drops out when the rows rebind.
                                devices = helper.setToFavourite(mSendDevice.getMacId(), 0);
                                notifyDataSetChanged();
                            }
                            return true;
                        }
                    });
                    popupMenu.show();
                    return true;
                }
                // Elsewhere the long press is left unconsumed, so the row's click listener runs
                // when the finger is released.
                return false;
            }
        });
    }

    /**
     * Returns the live selection list itself, so later taps change what the caller holds and
     * changes made by the caller reach this adapter.
     */
    public ArrayList<String> getSelectedList() {
        return macIds;
    }

    @Override
    public int getItemCount() {
        // Counts the list most recently assigned, which the delete paths replace with the
        // database's result.
        return devices.size();
    }

    private void deleteDevice(final Device device, final MyViewHolder holder) {
        showDeleteDialog(device, holder);

    }
    /**
     * Runs for MyDevices delete clicks. The Yes button rechecks the network and then removes the
     * device by its mode; Cancel only closes the dialog.
     */
    private void showDeleteDialog(final Device device,final MyViewHolder holder) {
        // Stored before the dialog is confirmed, so a cancelled dialog still leaves this device as
        // the one that onUnknownHostException would use.
        deviceToDelete = device;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.remove_geyser);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (!CheckWifiAndMobileData.IsConnected(context)) {
                    Toast.makeText(context, R.string.please_check_internet, Toast.LENGTH_SHORT).show();
                } else {
                    // deletingDialog is separate from the mProgress field that showDialog creates
                    // and the request callbacks dismiss.
                    final ProgressDialog deletingDialog = new ProgressDialog(context);
                    deletingDialog.setMessage(context.getString(R.string.deleting_geyser));
                    deletingDialog.setCancelable(false);
                    deletingDialog.setCanceledOnTouchOutside(false);
                    deletingDialog.show();
                    notifyDataSetChanged();
                    // The push-token link for this MAC id is removed first, for every mode, and
                    // only when the device has a MAC id.
                    if (device.getMacId() != null) {
                        deleteTokenAdd(device.getMacId());
                    }
                    // The shared header fields are set to fixed values just before use, so the
                    // packet does not depend on what they held before.
                    ConstantUtils.PACKET_LENGTH = "000D";
                    ConstantUtils.SEQUENCE_NUM = "00000001";
                    ConstantUtils.OPERATION = "01";
                    // Hex packet built by concatenation: for a MAC id m it is "7E000D" + m +
                    // "00000001100501". The same string goes to the cloud reset or to the socket
                    // task.
                    String mPacket = "7E" + ConstantUtils.PACKET_LENGTH + device.getMacId() + ConstantUtils.SEQUENCE_NUM + "1005" + ConstantUtils.OPERATION;

                    // Modes are compared ignoring case; a mode that matches none of the three
                    // branches skips both the sending and the database delete, yet the row is
                    // still hidden below.
                    if (device.getMode().equalsIgnoreCase("Cloud")) {
                        if (!CheckWifiAndMobileData.IsConnected(context)) {
                            Toast.makeText(context, context.getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();
                        } else {
                             // For cloud devices, the saved config is removed from the server,
                             // then the device is removed from the local database, and then the
                             // reset packet is sent through the server API.
                             deleteConfig(device);


                            DBHelper helper = new DBHelper();
                            // This adapter's list and the shared device lists are replaced with the
                            // helper's results: all devices after the delete, and the devices of
                            // the currently selected area.
                            devices = ConstantUtils.devices = helper.deleteDevice(device.getMacId());
                            ConstantUtils.devicesToDisplay = helper.getDeviceInArea(ConstantUtils.selectedAreaId);
                            resetGeyser(device, mPacket);
                            notifyDataSetChanged();

                        }
                    } else if (device.getMode().equalsIgnoreCase("station_mode")) {
                        // The shared SERVERIP is pointed at the device's own address, and the
                        // socket task is then given that value along with the shared port and the
                        // packet.
                        ConstantUtils.SERVERIP = device.getIpAddress();
                        if (CheckWifiAndMobileData.IsWiFiConnected(context)) {
                            TcpSocketConnection tcpSocketConnection = new TcpSocketConnection(context, device.getMacId(), device.getMode());
                            // Hands this adapter to the task before execute, so the task already
                            // has it when it runs.
                            tcpSocketConnection.setFavouriteAdapter(FavouritesAdapter.this);
                            tcpSocketConnection.execute(ConstantUtils.SERVERIP, ConstantUtils.PORT, mPacket);


                            DBHelper helper = new DBHelper();
                            devices = ConstantUtils.devices = helper.deleteDevice(device.getMacId());
                            ConstantUtils.devicesToDisplay = helper.getDeviceInArea(ConstantUtils.selectedAreaId);
                            // Unlike the cloud branch, the config delete comes after the local
                            // database delete, and no server reset is sent, since the socket
                            // carries the packet.
                            deleteConfig(device);

                            notifyDataSetChanged();
                        } else {
                            Toast.makeText(context, context.getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();
                        }
                    } else if (device.getMode().equalsIgnoreCase("soft_ap")) {
                        if (CheckWifiAndMobileData.IsWiFiConnected(context)) {
                            // Soft AP devices are reached at the fixed soft AP address rather than
                            // a stored IP, and no server config is deleted for them.
                            ConstantUtils.SERVERIP = ConstantUtils.SOFTAP_IP;
                            TcpSocketConnection tcpSocketConnection = new TcpSocketConnection(context, device.getMacId(), device.getMode());
                            tcpSocketConnection.setFavouriteAdapter(FavouritesAdapter.this);
                            tcpSocketConnection.execute(ConstantUtils.SERVERIP, ConstantUtils.PORT, mPacket);
                            DBHelper helper = new DBHelper();
                            devices = ConstantUtils.devices = helper.deleteDevice(device.getMacId());
                            ConstantUtils.devicesToDisplay = helper.getDeviceInArea(ConstantUtils.selectedAreaId);
                            notifyDataSetChanged();
                        } else {
                            Toast.makeText(context, context.getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Every request above is only started here, so the dialog is dismissed and the
                    // row hidden before any reply. When a Wi-Fi check above failed, the rebind that
                    // notifyDataSetChanged brings shows the row again, its device still listed.
                    deletingDialog.dismiss();
                    holder.layoutDevice.setVisibility(View.GONE);
                    // Closes the confirmation dialog once the work above has been started.
                    dialog.cancel();
                }
            }
        });
        // Cancel leaves the list and the database untouched, though deviceToDelete stays set to
        // this device.
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();

    }

    /**
     * Asks the server to delete this device's saved config. It needs a token stored under "token"
     * and a live connection, and otherwise only shows a toast. The request carries one
     * GeyserConfig entry with the SSID, MAC id, area id and name.
     */
    private void deleteConfig(Device device) {
        String mToken = mPref.getString("token", null);

        if (mToken != null && CheckWifiAndMobileData.IsConnected(context)) {
            AddConfigRequest mAddConfigRequest = new AddConfigRequest();
            GeyserConfig mGeyserConfig = new GeyserConfig();
            List<GeyserConfig> mGeyserConfigList = new ArrayList<>();

            mAddConfigRequest.setToken(mToken);
            mGeyserConfig.setSsid(device.getHomeWifi());
            mGeyserConfig.setMacId(device.getMacId());
            // The area id is turned into text by string concatenation, so an id of 3 is sent as
            // "3".
            mGeyserConfig.setAreaId("" + device.getAreaId());
            mGeyserConfig.setDeviceName(device.getName());

            mAddConfigRequest.setVer("808");
            mGeyserConfigList.add(mGeyserConfig);
            mAddConfigRequest.setConfig(mGeyserConfigList);

            // The shared progress dialog stays up until one of the two callbacks below dismisses
            // it.
            showDialog();

            // The request runs on a new thread and its result is handled on the main thread, where
            // toasts and dialog calls are allowed.
            mApiservices.deleteGeyserConfig(mAddConfigRequest)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<JsonObject>() {
                        @Override
                        public void call(JsonObject jsonObject) {
                            if (mProgress != null) {
                                mProgress.dismiss();
                            }
                            if (jsonObject != null) {

                                // Success depends only on the "message" field equalling "success"
                                // in any case; any other value shows the not-deleted toast.
                                String message = jsonObject.get("message").getAsString();
                                if (message != null && message.equalsIgnoreCase("success")) {
                                    Toast.makeText(context, R.string.config_deleted_successfully, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, R.string.config_not_deleted, Toast.LENGTH_SHORT).show();
                                }

                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if (mProgress != null) {
                                mProgress.dismiss();
                            }
                            Toast.makeText(context, R.string.please_check_internet, Toast.LENGTH_SHORT).show();
                            throwable.printStackTrace();
                        }
                    });
        } else {
            Toast.makeText(context, R.string.please_check_internet, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the reset packet through the server API and, when the server accepts it, waits and
     * then asks for its status. When offline it only shows a toast and sends nothing.
     */
    private void resetGeyser(final Device geyser, String mPacket) {
        if (!CheckWifiAndMobileData.IsConnected(context)) {
            Toast.makeText(context, R.string.please_check_internet, Toast.LENGTH_SHORT).show();
            return;
        }
        SendRequestPacket requestPacket = new SendRequestPacket();
        requestPacket.setPacket(mPacket);

        mApiservices.packetRequest(requestPacket, "").subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<JsonObject>() {
                               @Override
                               public void call(JsonObject jsonObject) {
                                   if (mProgress != null) {
                                       mProgress.dismiss();
                                   }
                                   if (jsonObject != null) {
                                       String message = jsonObject.get("message").getAsString();


                                       // Only a "success" message continues: the server's "id" for
                                       // the packet goes to waitAndSend, so that the status of
                                       // that exact packet can be requested later.
                                       if (message.equalsIgnoreCase("success")) {
                                           Toast.makeText(context, R.string.success, Toast.LENGTH_SHORT).show();

                                           String pktId = jsonObject.get("id").getAsString();
                                           waitAndSend(geyser, pktId);

                                       }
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
                                Toast.makeText(context, R.string.please_check_internet, Toast.LENGTH_SHORT).show();


                            }
                        });

    }


    /**
     * Schedules a single status query for the packet id on a new Timer. The query is subscribed
     * from the timer's thread, and observeOn brings its callbacks back to the main thread.
     */
    private void waitAndSend(final Device geyser, final String pktId) {
        Log.d(TAG, "this is the wait And Send ");
        final Timer timer = new Timer();
        // The delay passed to schedule is 60 * 1000 milliseconds, which is 60 seconds.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The one task has run, so the timer's thread is let go.
                timer.cancel();
                Log.d(TAG, "wait here for 10 seconds");
                GetStatusPacket mPacket = new GetStatusPacket();

                // The status request names the device by its MAC id and the packet by the id that
                // the reset reply gave.
                mPacket.setMacAddress(geyser.getMacId());
                mPacket.setId(pktId);

                mApiservices.getStatusGeyser(mPacket, "")
                        .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new Action1<GeyserStatusResponse>() {
                                      @Override
                                      public void call(GeyserStatusResponse mResponse) {

                                          if (mProgress != null) {
                                              mProgress.dismiss();
                                          }

                                          if (mResponse != null) {
                                              mResponse.getPktStatus().equalsIgnoreCase("00");
                                          }
                                      }
                                  }, new Action1<Throwable>() {
                                      @Override
                                      public void call(Throwable throwable) {
                                          if (mProgress != null) {
                                              mProgress.dismiss();
                                          }
                                          Toast.makeText(context, R.string.please_check_internet, Toast.LENGTH_SHORT).show();
                                          throwable.printStackTrace();

                                      }
                                  }
                        );
            }
        }, 60 * 1000);
    }

    /**
     * Creates the dialog only on first use and reuses it afterwards, so every caller shares one
     * dialog and a dismiss from any callback hides it for all of them.
     */
    private void showDialog() {
        if (mProgress == null) {
            mProgress = new ProgressDialog(context);
        }
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("Please wait");
        mProgress.show();

    }

    //-------deleting tokeadd
    public void deleteTokenAdd(String mac) {
        // Any exception while getting the Firebase token or building the request is caught and
        // logged, so a token problem does not stop the delete flow that called this method.
        try {
            // Replaces the shared client field, so later calls anywhere in this adapter use this
            // new instance.
            mApiservices = new RestClient().getApiService();
            String tokenAdd = FirebaseInstanceId.getInstance().getToken();
            String temp = FirebaseInstanceId.getInstance().getToken().toString();


            // The request is sent only when both a token and a MAC id exist, and it gives the app
            // type as "Android".
            if (tokenAdd != null && mac != null) {
                DeleteTokenId deleteTokenId = new DeleteTokenId();
                deleteTokenId.setTokenAdd(tokenAdd);
                deleteTokenId.setMacId(mac);
                deleteTokenId.setAppType("Android");


                mApiservices.deleteId(deleteTokenId)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<DeleteTokenIdResponse>() {
                                       // A successful reply is ignored; only a failure shows a
                                       // toast.
                                       @Override
                                       public void call(DeleteTokenIdResponse deleteTokenIdResponse) {
                                       }
                                   },
                                new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        Toast.makeText(context, R.string.please_check_internet, Toast.LENGTH_SHORT).show();
                                        throwable.printStackTrace();
                                    }
                                });
            }


        } catch (Exception e) {

            e.printStackTrace();
            Log.d(TAG, "!! Exception of firebase token while deleting");
        }


    }

    /**
     * Closes the shared socket, rebuilds the reset packet for deviceToDelete and, when online,
     * sends it through the server API, then removes the device from the local database and the
     * shared lists.
     */
    public void onUnknownHostException() {
        TcpSocketConnection.closeSocket();
        ConstantUtils.PACKET_LENGTH = "000D";
        ConstantUtils.SEQUENCE_NUM = "00000001";
        ConstantUtils.OPERATION = "01";


        // Same packet layout as in showDeleteDialog, but built from the stored deviceToDelete
        // instead of a dialog argument.
        String mPacket = "7E" + ConstantUtils.PACKET_LENGTH + deviceToDelete.getMacId()
                + ConstantUtils.SEQUENCE_NUM + "1005" + ConstantUtils.OPERATION;

        if (CheckWifiAndMobileData.IsConnected(context)) {
            resetGeyser(deviceToDelete, mPacket);
            Toast.makeText(context, context.getString(R.string.geyser_deleted), Toast.LENGTH_LONG).show();
            DBHelper helper = new DBHelper();
            // Only the shared lists are replaced here; this adapter's own devices list is not
            // reassigned, so the rebind below uses whatever list it already holds.
            ConstantUtils.devices = helper.deleteDevice(deviceToDelete.getMacId());
            ConstantUtils.devicesToDisplay = helper.getDeviceInArea(ConstantUtils.selectedAreaId);
            notifyDataSetChanged();
        }

    }
}
