/*
 * Fetches and lists the schedule entries of the geyser passed in the "bundle" extra.
 * getScheduleforday builds one request packet and sends it by a route chosen from the device mode.
 * In Cloud mode it posts the packet, and on a "success" reply waitAndSend polls the cloud status
 * once after a delay, filters the entries, and shows them. In station_mode the packet goes over
 * TCP to the device's IP; any other mode sends it to ConstantUtils.SOFTAP_IP. TCP replies reach
 * the list through the shared static ConstantUtils.responseForGetSchedule, which notifyData hands
 * to the adapter. Packet fields, MAC_ID and SERVERIP are also shared statics written here.
 */
package com.lorvivio.droidgeyser.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;
import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.adapter.ScheduleAdapter;
import com.lorvivio.droidgeyser.model.Device;
import com.lorvivio.droidgeyser.rest.ApiServices;
import com.lorvivio.droidgeyser.rest.GetStatusPacket;
import com.lorvivio.droidgeyser.rest.GeyserStatusResponse;
import com.lorvivio.droidgeyser.rest.Response;
import com.lorvivio.droidgeyser.rest.RestClient;
import com.lorvivio.droidgeyser.rest.SendRequestPacket;
import com.lorvivio.droidgeyser.utils.CheckWifiAndMobileData;
import com.lorvivio.droidgeyser.utils.ConstantUtils;
import com.lorvivio.droidgeyser.utils.TcpSocketConnection;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ViewSchedule extends AppCompatActivity {

    private static final String TAG = ">>>ViewSchedule";
    private ListView mListView;
    ScheduleAdapter mAdapter;
    ProgressDialog mProgress;
    private ApiServices mApiServices;
    private ImageView refreshImageView;
    private TextView mError;
    /**
     * Only touched through its public accessors; code in this class neither sets nor reads it.
     */
    public boolean isDiaLogShowing;
    /**
     * Keeps a second "not polling" dialog from stacking on one already open: set true when it is
     * shown, false when OK is pressed.
     */
    private boolean isCloudErrorDialogShowing;
    private Context context;
    private AlertDialog alertDialog;
    private ProgressDialog progressDialog;
    /**
     * The delayed cloud status poll and its request, cancelled when the screen is destroyed.
     */
    private Timer statusTimer;
    /**
     * Kept so onDestroy can stop a pending timer and an in-flight status request.
     */
    private Subscription statusSubscription;

    public boolean isDiaLogShowing() {
        return isDiaLogShowing;
    }

    public void setDiaLogShowing(boolean diaLogShowing) {
        isDiaLogShowing = diaLogShowing;
    }

    public boolean isCloudErrorDialogShowing() {
        return isCloudErrorDialogShowing;
    }

    public void setCloudErrorDialogShowing(boolean cloudErrorDialogShowing) {
        isCloudErrorDialogShowing = cloudErrorDialogShowing;
    }

    public Device getDevice() {
        return device;
    }
    /**
     * Set from the intent in onCreate, so getDevice returns null before then. Every request method
     * dereferences it.
     */
    private Device device;
    /**
     * Opens the scheduler with the same device and finishes this screen, so it is not left
     * underneath on the back stack.
     */
    public void SchedulerClick(View view) {
        Intent intent = new Intent(this, scheduler.class);
        intent.putExtra("bundle", device);
        startActivity(intent);
        finish();
    }

    private boolean isFromGeyser=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.view_schedules);
        context = this;
        mListView = findViewById(R.id.view_schedule_list);
        mError = findViewById(R.id.txt_error);
        refreshImageView = findViewById(R.id.refresh_imageview);

        // A Device must be supplied under "bundle"; getScheduleforday, called at the end of
        // onCreate, reads its MAC, mode and IP.
        device = (Device) getIntent().getSerializableExtra("bundle");

        // isFromGeyser stays false unless the caller put a "fromGeyser" extra.
        if (getIntent().getExtras().containsKey("fromGeyser")){
            isFromGeyser=getIntent().getExtras().getBoolean("fromGeyser");
        }

        refreshImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getScheduleforday();
            }
        });
        // Binding here attaches the @OnClick handler for the back arrow through the generated
        // ViewSchedule_ViewBinding.
        ButterKnife.bind(this);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();


        mProgress= new ProgressDialog(this);
        mApiServices = new RestClient().getApiService();

        mAdapter = new ScheduleAdapter(this);

        // The first load happens when the screen opens; the refresh icon reruns the same request.
        getScheduleforday();

    }

    @OnClick(R.id.back_arrow_to_scheduler)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_arrow_to_scheduler:
                finish();
                break;
            default:
                break;
        }
    }

    public void getScheduleforday() {

        Log.i(TAG, "getScheduleforday---Called");
        // The shared list is emptied so that replies to this request do not land after entries
        // from an earlier one.
        if(ConstantUtils.responseForGetSchedule != null && ConstantUtils.responseForGetSchedule.size() > 0)
            ConstantUtils.responseForGetSchedule.clear();
        // These are shared statics, so they hold this request's values for any other code that
        // reads them. MAC_ID is also what waitAndSend later sends and matches against.
        ConstantUtils.PACKET_LENGTH = "000c";
        ConstantUtils.SEQUENCE_NUM = "00000002";
        ConstantUtils.OPERATION = "00";
        ConstantUtils.MAC_ID=device.getMacId();
        // Layout: "7E", the length, the MAC, the sequence number, then "2001". For example, a MAC
        // of "A1B2C3D4E5F6" gives "7E000cA1B2C3D4E5F6000000022001".
        String packetToSend = "7E" + ConstantUtils.PACKET_LENGTH + ConstantUtils.MAC_ID
                + ConstantUtils.SEQUENCE_NUM + "2001";


        // Mode names are matched ignoring case; any mode other than Cloud or station_mode falls
        // through to the SoftAP branch.
        if (device.getMode().equalsIgnoreCase("Cloud")) {
            if (!CheckWifiAndMobileData.IsConnected(context))
                Toast.makeText(context, context.getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();
            else {
                SendRequestPacket sendRequestPacket = new SendRequestPacket();
                sendRequestPacket.setPacket(packetToSend);
                // The blocking dialog appears only after the connectivity check passes, so the
                // offline case shows just a toast.
                showDialog();
                mApiServices.packetRequest(sendRequestPacket, "").subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new Action1<JsonObject>() {
                            @Override
                            public void call(JsonObject jsonObject) {
                                if (mProgress != null)
                                    mProgress.dismiss();
                                // A null reply only dismisses the dialog; nothing else is shown.
                                if (jsonObject != null) {
                                    String statusStr = jsonObject.get("message").getAsString();
                                    // Only a "success" reply carries the job id that the delayed
                                    // status poll needs; any other message ends the attempt with a
                                    // toast.
                                    if (statusStr.equalsIgnoreCase("success")) {
                                        mAdapter.changeMode("Cloud");
                                        Toast.makeText(ViewSchedule.this, R.string.success, Toast.LENGTH_SHORT).show();
                                        String pendingJobId = jsonObject.get("id").getAsString();
                                        waitAndSend(pendingJobId);
                                    } else
                                        Toast.makeText(ViewSchedule.this, R.string.network_problem, Toast.LENGTH_SHORT).show();
                                }

                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                if (mProgress != null)
                                    mProgress.dismiss();
                                Toast.makeText(ViewSchedule.this, R.string.network_problem, Toast.LENGTH_SHORT).show();
                                throwable.printStackTrace();
                            }
                        });
            }
        } else if (device.getMode().equalsIgnoreCase("station_mode")) {
            // The adapter is told the mode before any rows are given to it.
            mAdapter.changeMode("station_mode");
            ConstantUtils.SERVERIP = device.getIpAddress();
            if (CheckWifiAndMobileData.IsWiFiConnected(context)) {
                new TcpSocketConnection(context, device.getMacId(), device.getMode()).execute(ConstantUtils.SERVERIP, ConstantUtils.PORT, packetToSend);
                Log.v(TAG, "  ConstantUtils.responseForGetSchedule : " + ConstantUtils.responseForGetSchedule.toString());
                // The adapter is handed the shared list right after the send starts, and
                // notifyData does the same binding again for later refreshes.
                mAdapter.setArrayList(ConstantUtils.responseForGetSchedule);
                mListView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            } else
                Toast.makeText(context, getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();
        } else {
            if (CheckWifiAndMobileData.IsWiFiConnected(context)) {
                // This branch neither sets the adapter's mode nor binds the list; rows appear here
                // only through notifyData.
                ConstantUtils.SERVERIP = ConstantUtils.SOFTAP_IP;
                new TcpSocketConnection(context, device.getMacId(), device.getMode()).execute(ConstantUtils.SERVERIP, ConstantUtils.PORT, packetToSend);
            } else
                Toast.makeText(context, getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Rebinds the shared response list to the adapter and redraws. Any exception is caught and
     * logged, so a caller that triggers the refresh is not brought down by it.
     */
    public void notifyData() {
        try {
            Log.v(TAG, "  ConstantUtils.responseForGetSchedule : " + ConstantUtils.responseForGetSchedule.toString());
            mAdapter.setArrayList(ConstantUtils.responseForGetSchedule);
            mListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be dismissed by the user; it stays until a reply or error callback
     * dismisses it.
     */
    private void showDialog()
    {
        if (mProgress == null)
            mProgress= new ProgressDialog(ViewSchedule.this);
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage(getString(R.string.please_wait));
        mProgress.show();
    }

    /**
     * Shows the cloud progress dialog, then runs the status poll once on the Timer's own thread,
     * 8000 ms after scheduling. The poll uses the shared MAC_ID and the job id from the packet
     * reply.
     */
    private void waitAndSend(final String id) {

        showDialogCloud();
        statusTimer = new Timer();

        statusTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // after the delay, ask the cloud for the geyser's schedule
                Log.d(TAG, "wait here for 10 seconds");

                GetStatusPacket getStatusPacket = new GetStatusPacket();
                getStatusPacket.setMacAddress(ConstantUtils.MAC_ID);
                getStatusPacket.setId(id);

                // The subscription is stored so onDestroy can unsubscribe if the screen goes away
                // before the reply.
                statusSubscription = mApiServices.getStatusGeyser(getStatusPacket, "")
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new Action1<GeyserStatusResponse>() {
                                      @Override
                                      public void call(GeyserStatusResponse response) {
                                          if (mProgress != null) {
                                              mProgress.dismiss();
                                          }
                                          // A null reply, or one for a different MAC, dismisses
                                          // the wait dialog but leaves the list unchanged.
                                          if (response != null && ConstantUtils.MAC_ID.equalsIgnoreCase(response.getMac())) {
                                              // An empty status shows the "not polling" dialog
                                              // once; "00" fills the list; any other status
                                              // changes nothing.
                                              if (response.getPktStatus().equalsIgnoreCase("")) {
                                                  if (!isCloudErrorDialogShowing())
                                                      showCloudException(getString(R.string.geyser_not_polling), getString(R.string.attention));
                                              } else if (response.getPktStatus().equalsIgnoreCase("00")) {

                                                  List<Response> filteredSchedule = new ArrayList<>();
                                                  int length = response.getResponse().size();
                                                  for (int i = 0; i < length; i++) {

                                                      // Entries whose temperature is "ff" or "00", in
                                                      // either case, are dropped. For example,
                                                      // temperatures "3c", "FF", "00", "41" leave two
                                                      // rows.
                                                      if (!response.getResponse().get(i).getTemperature().equalsIgnoreCase("ff"))
                                                          if (!response.getResponse().get(i).getTemperature().equalsIgnoreCase("00")) {
                                                              filteredSchedule.add(response.getResponse().get(i));
                                                          }
                                                  }
                                                  cancelDialogCloud();
                                                  mAdapter.setArrayList(filteredSchedule);
                                                  mListView.setAdapter(mAdapter);
                                                  mAdapter.notifyDataSetChanged();
                                              }
                                          }
                                      }
                                  }, new Action1<Throwable>() {
                                      @Override
                                      public void call(Throwable throwable) {
                                          if (mProgress != null) {
                                              mProgress.dismiss();
                                          }
                                          Toast.makeText(ViewSchedule.this, R.string.network_problem, Toast.LENGTH_SHORT).show();
                                          throwable.printStackTrace();
                                      }
                                  }
                        );

                // Runs on the timer thread right after the request is started, without waiting for
                // its reply.
                cancelDialogCloud();
            }
        }, 8000);
    }

    /**
     * Builds a dialog the user cannot dismiss by tapping outside it. The flag is set once it is
     * shown and cleared by OK, which is what the check in the status callback relies on.
     */
    private void showCloudException(String msg, String title) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                setCloudErrorDialogShowing(false);

                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
        setCloudErrorDialogShowing(true);
    }

    /**
     * A new dialog is made on each call and stored in progressDialog, so cancelDialogCloud
     * dismisses the latest one. Failures while showing it are caught and logged.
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
     * Each call adds one more image to the flipper. It then sets the animations and flips every
     * 3000 ms.
     */
    private void setFlipperImage(ViewFlipper viewFlipper, int res, Animation out, Animation in) {
        Log.i("Set Filpper Called", res + "");
        ImageView image = new ImageView(context);
        image.setBackgroundResource(res);
        viewFlipper.addView(image);
        viewFlipper.setInAnimation(in);
        viewFlipper.setOutAnimation(out);
        viewFlipper.setAutoStart(true);
        viewFlipper.setFlipInterval(3000);
        viewFlipper.startFlipping();
    }
    /**
     * Dismisses the most recent cloud dialog if one was created; any exception is logged instead
     * of thrown.
     */
    private void cancelDialogCloud() {
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a poll that has not run yet, and unsubscribing drops a reply still
        // in flight, so neither touches this destroyed screen.
        if (statusTimer != null)
            statusTimer.cancel();
        if (statusSubscription != null)
            statusSubscription.unsubscribe();
    }

    /**
     * Turns each pair of hex digits into one character: "4869" gives "Hi". With an odd length the
     * last digit is ignored ("486" gives "H"), and a non-hex pair throws NumberFormatException.
     */
    private String convertHexToString(String hex){

        StringBuilder sb = new StringBuilder();

        for( int i=0; i<hex.length()-1; i+=2 ){
            String output = hex.substring(i, (i + 2));
            int decimal = Integer.parseInt(output, 16);
            sb.append((char)decimal);
        }

        return sb.toString();
    }


}
