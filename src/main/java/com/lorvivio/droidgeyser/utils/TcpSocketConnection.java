/*
 * Sends hex-encoded command packets to a geyser over a reused TCP socket and turns each reply into
 * UI updates on whichever screen started the request. A caller runs execute with host, port and
 * packet. onPreExecute may show a spinner, doInBackground connects if needed, writes the packet
 * and reads one reply, and onPostExecute trims that reply by its length field and acts on its
 * packet type. Those actions include toasts, callbacks into the calling activity, schedule checks,
 * Wi-Fi reconfiguration and clock correction. A shared Timer sends a keep-alive packet after a
 * long idle spell and runs a delayed cloud status check after a clock update sent through the REST
 * service.
 */
package com.lorvivio.droidgeyser.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.lorvivio.droidgeyser.App;
import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.activities.MyDevices;
import com.lorvivio.droidgeyser.activities.ViewSchedule;
import com.lorvivio.droidgeyser.activities.configure;
import com.lorvivio.droidgeyser.activities.geyser;
import com.lorvivio.droidgeyser.activities.home;
import com.lorvivio.droidgeyser.activities.register;
import com.lorvivio.droidgeyser.activities.scheduler;
import com.lorvivio.droidgeyser.adapter.FavouritesAdapter;
import com.lorvivio.droidgeyser.adapter.WifiListAdapter;
import com.lorvivio.droidgeyser.database_services.db_files.DBHelper;
import com.lorvivio.droidgeyser.rest.ApiServices;
import com.lorvivio.droidgeyser.rest.GetStatusPacket;
import com.lorvivio.droidgeyser.rest.GeyserStatusResponse;
import com.lorvivio.droidgeyser.rest.Response;
import com.lorvivio.droidgeyser.rest.RestClient;
import com.lorvivio.droidgeyser.rest.SendRequestPacket;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * One background round trip to a geyser over TCP. params are host, port and the packet as hex
 * text, and the result is the reply as uppercase hex or one of the sentinel strings that
 * onPostExecute checks. The socket, its streams, macId and mode are static, so every instance
 * shares one connection, and each constructor overwrites the macId and mode that running instances
 * read. The context is each instance's own.
 */
public class TcpSocketConnection extends AsyncTask<String, String, String> {
    private static final String TAG = "TcpSocketConnection";
    /**
     * Public and static, so closeSocket and every instance work on this one connection;
     * doInBackground replaces it whenever it must reconnect.
     */
    public static Socket socket;
    /**
     * The screen or application context this task reports to; onPostExecute picks its behaviour by
     * testing this object's runtime class.
     */
    private Context context;
    /**
     * Assigned through this in the constructors, which writes the static fields. The latest
     * constructed instance therefore decides the macId used by keep-alive and setSystemTime, and
     * the mode used by the IOException path.
     */
    private static String macId = "", mode = "";
    /**
     * Created together with inputStream each time a new socket opens, and closed with it before a
     * reconnect.
     */
    private static DataOutputStream out;
    private static InputStream inputStream;
    /**
     * 8000 ms read timeout, applied with setSoTimeout so a geyser that never answers ends the
     * blocking read with SocketTimeoutException.
     */
    private final int SOCKETTIMEOUT = 8 * 1000;
    /**
     * Stays null unless showDialog managed to build a dialog, and cancelDialog and
     * setDialogMessage check for that.
     */
    private ProgressDialog progressDialog;

    /**
     * Set only by setSystemCurrentTime; the delayed task in waitAndSendTimeSet reads it later, so
     * that call must come first.
     */
    private ApiServices mApiServices;
    /**
     * Only the four-argument constructor sets it. onPostExecute reads it for time replies and
     * checks it for the value "01" before comparing clocks.
     */
    private String operation;
    private FavouritesAdapter favouritesAdapter;
    /**
     * Only the one-argument Activity constructor sets this; the router-configuration branch of
     * onPostExecute writes a flag through it.
     */
    private SharedPreferences mPref;


    /**
     * One static Timer for the whole process. Its single background thread runs both the
     * once-per-second keep-alive task and the delayed status checks.
     */
    private static Timer timer = new Timer();

    /**
     * The only constructor that loads default preferences, so it is the one to use for the
     * router-configuration reply.
     */
    public TcpSocketConnection(Activity context) {
        this.context = context;
        mPref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Sets the shared static macId and mode for all instances, not just this one.
     */
    public TcpSocketConnection(Activity context, String macId, String mode) {
        this.context = context;
        this.macId = macId;
        this.mode = mode;
    }

    public TcpSocketConnection(Context context) {
        this.context = context;
    }

    public TcpSocketConnection(Context context, String macId, String mode) {
        this.context = context;
        this.macId = macId;
        this.mode = mode;
    }

    /**
     * The operation argument selects what onPostExecute does with a time reply. setSystemTime
     * passes "00", so a time-set reply never starts another clock comparison.
     */
    public TcpSocketConnection(Context context, String macId, String mode, String operation) {
        this.context = context;
        this.macId = macId;
        this.mode = mode;
        this.operation = operation;
    }

    /**
     * Stores the adapter on this instance only.
     */
    public void setFavouriteAdapter(FavouritesAdapter favouriteAdapter) {
        this.favouritesAdapter = favouriteAdapter;
    }

    /**
     * Runs on the UI thread before the network work. Keep-alive tasks are built with the
     * application context, so they never show a spinner.
     */
    @Override
    protected void onPreExecute() {
        if (!(context instanceof App)) {
            showDialog();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        // Fixed 250-byte buffer; bytes the read does not fill stay zero, so the returned hex is
        // always 500 characters long when a read happens.
        byte[] replyBuffer = new byte[250];
        try {
            // Converted before any connect, so a malformed packet string fails before the socket
            // is touched.
            byte[] packetBytes = hexStringToByteArray(params[2]);
            // The open socket is reused only when the host matches the last connected one. If it
            // is no longer connected or was closed, its streams are closed and it is reopened.
            if (ConstantUtils.oldIP.equalsIgnoreCase(params[0])) {
                // Same host, but the socket is missing or closed: a fresh connection is opened,
                // and the old one's streams are closed first when it exists.
                if (socket == null || !socket.isConnected() || socket.isClosed()) {
                    if (socket != null) {
                        inputStream.close();
                        out.close();
                        socket.close();
                        // Cleared so that if the new connect below fails, the next call does not
                        // treat the old host as connected.
                        ConstantUtils.oldIP = "";
                    }

                    int portValue = Integer.parseInt(params[1]);
                    publishProgress(context.getString(R.string.creating_socket));
                    // Blocking connect with no connect timeout; only reads are bounded by
                    // SOCKETTIMEOUT.
                    socket = new Socket(params[0], portValue);
                    socket.setSoTimeout(SOCKETTIMEOUT);
                    out = new DataOutputStream(socket.getOutputStream());
                    inputStream = socket.getInputStream();
                    // Recorded only after the socket and both streams exist, so a half-finished
                    // connect leaves oldIP empty.
                    ConstantUtils.oldIP = params[0];
                }
            } else {
                // Different host: the old connection is dropped before connecting to the new one,
                // so only one geyser socket is ever held.
                if (socket != null && socket.isConnected()) {
                    inputStream.close();
                    out.close();
                    socket.close();
                    ConstantUtils.oldIP = "";
                }

                int portValue = Integer.parseInt(params[1]);
                publishProgress(context.getString(R.string.creating_socket));
                socket = new Socket(params[0], portValue);
                socket.setSoTimeout(SOCKETTIMEOUT);
                out = new DataOutputStream(socket.getOutputStream());
                inputStream = socket.getInputStream();
                ConstantUtils.oldIP = params[0];
            }

            Log.v(TAG, "writing data");
            publishProgress(context.getString(R.string.sending_packet));
            // Writes the whole packet at once, and flush pushes it out before the read starts.
            out.write(packetBytes, 0, packetBytes.length);
            out.flush();
            Log.v(TAG, "Data Sent");
            // Marks the connection as active, so the keep-alive task's idle count starts again
            // from zero.
            TimeCounter = 0;

            publishProgress(context.getString(R.string.reading_packet));
            
            // "8F" packets get no reply
            if (!params[2].startsWith("8F")) {
                // A single read; whatever arrives in this one call is the reply, and a reply split
                // over several TCP segments is cut at the first one.
                inputStream.read(replyBuffer);
            }

            // The keep-alive ticks from the first send on; TimeCounter = 0 above restarts its idle
            // count after every send.
            if (!keepAliveStarted) {
                keepAliveStarted = true;
                // Starts 1 s after the first successful send and then ticks every second for the
                // life of the process.
                timer.schedule(keepAliveTask, 1000, 1000);
            }

            if (params[2].startsWith("8F")) {
                // An empty result: onPostExecute matches no sentinel, and its parser then throws
                // on substring and only logs it.
                return "";
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ConnectException e) {
            // Clearing oldIP makes the next call open a new socket instead of reusing this one.
            ConstantUtils.oldIP = "";
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (Exception e1) {
                e.printStackTrace();
            }
            e.printStackTrace();
            // Refused connections share the "UnknownHostException" sentinel, so the screen shows
            // the same unable-to-connect handling as an unknown host.
            return "UnknownHostException";
        } catch (SocketTimeoutException e) {
            // Any timeout clears the geyser screen's socket flag, whether the read timed out or
            // the connect did.
            geyser.isSocketConnection = false;
            // A read timeout maps to "SocketTimeoutException", which onPostExecute drops without
            // any message. Other timeout messages map to the unable-to-connect sentinel.
            if (e.getMessage().contains("Read timed out")) {
                ConstantUtils.oldIP = "";
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (Exception e1) {
                    e.printStackTrace();
                }
                e.printStackTrace();
                return "SocketTimeoutException";
            } else {
                ConstantUtils.oldIP = "";
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (Exception e1) {
                    e.printStackTrace();
                }
                e.printStackTrace();
                return "UnknownHostException";
            }
        } catch (UnknownHostException e) {
            ConstantUtils.oldIP = "";
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (Exception e1) {
                e.printStackTrace();
            }
            e.printStackTrace();
            return "UnknownHostException";
        } catch (IOException e) {

            // An unreachable host is reported like an unknown host. Other I/O failures close the
            // socket and return "IOException".
            if (e.getMessage().contains("Host unreachable")) {
                ConstantUtils.oldIP = "";
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (Exception e1) {
                    e.printStackTrace();
                }
                e.printStackTrace();
                return "UnknownHostException";
            }
            ConstantUtils.oldIP = "";
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (Exception e1) {
                e.printStackTrace();
            }

            // Unless the packet is a keep-alive ("8F") or the device is in soft_ap mode, a broken
            // TCP exchange hands the device to UDPHome.registerBackground with the shared macId.
            if (!params[2].startsWith("8F") && !mode.equalsIgnoreCase("soft_ap")) {
                UDPHome udpHome = new UDPHome(context);
                udpHome.registerBackground(macId, "tcp", 1);
            }
            e.printStackTrace();
            return "IOException";
        } catch (Exception e) {
            // Only failures whose message contains "Connection Exception" close the socket and
            // return a sentinel. Any other exception just logs and returns the hex of the reply
            // buffer.
            if (e.getMessage().contains("Connection Exception")) {
                ConstantUtils.oldIP = "";
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (Exception e1) {
                    e.printStackTrace();
                }
                e.printStackTrace();
                return "UnknownHostException";
            } else {
                e.printStackTrace();
            }
        }

        // On success the reply is 500 uppercase hex characters with the real packet at the front;
        // onPostExecute cuts it to size with the length field.
        return byteArrayToHexString(replyBuffer);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        setDialogMessage(values[0]);
    }

    @Override
    protected void onPostExecute(final String reply) {
        Log.d(TAG, "!!! The response full : " + reply);
        // Dismisses the spinner before any alert or toast. A missing dialog is a no-op.
        cancelDialog();

        if (reply.equals("ConnectException")) {
            String errorMessage = context.getString(R.string.error_message_geyser);
            if (!(context instanceof App)) {
                showAlertException(context, errorMessage, "Information!!");
            }
            return;
        }
        // Read timeouts end silently, with only the spinner dismissed.
        if (reply.equals("SocketTimeoutException")) {
            return;
        }
        if (reply.equals("UnknownHostException")) {
            String errorMessage = context.getString(R.string.unable_to_connect_geyser);
            // The geyser and MyDevices screens handle the failure through their own
            // onUnknownHostException, skipped when they are finishing. Other screens get the
            // alert, and the application context gets nothing.
            if (context instanceof geyser) {
                if (!((Activity) context).isFinishing()) {
                    ((geyser) context).onUnknownHostException();
                }
            } else if (context instanceof MyDevices) {
                if (!((Activity) context).isFinishing()) {
                    ((MyDevices) context).onUnknownHostException();
                }
            } else {
                if (!(context instanceof App)) {
                    showAlertException(context, errorMessage, context.getString(R.string.information));
                }
            }
            return;
        }

        if (reply.equals("IOException")) {
            String errorMessage = context.getString(R.string.error_message_geyser);
            if (!(context instanceof App)) {
                showAlertException(context, errorMessage, context.getString(R.string.information));
            }
            return;
        }

        try {
            // Hex characters 2 to 6 are the 2-byte length field. The packet spans that length plus
            // 3 bytes, doubled for hex. For example, "0011" is 17, so (17 + 3) * 2 = 40 characters
            // are kept and the zero padding after them is dropped.
            String lengthHex = reply.substring(2, 6);
            int packetHexLength = (Integer.valueOf(lengthHex, 16) + 3) * 2;
            final String packet = reply.substring(0, packetHexLength);
            Log.v(TAG, "  proccessingString :" + packet);

            // The type field is parsed in base 10, not base 16, so only digit-only types match the
            // ConstantUtils values; a type with hex letters throws and is logged by the outer
            // catch.
            int packetType = Integer.parseInt(packet.substring(26, 30));
            // One status byte follows the type. "00" is treated as success, and most branches
            // treat "01" as failure.
            String status = packet.substring(30, 32);
            Log.v(TAG, "  packet type : " + packetType + ", status : " + status);

            if (packetType == ConstantUtils.ON_OFF_PACKET_TYPE) {
                // toggle on/off
                if (status.equalsIgnoreCase("00")) {
                    // Posting to the main looper queues the toast until after onPostExecute
                    // returns, since this already runs on the UI thread.
                    Handler handler = new Handler(context.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            String turn = null;
                            try {
                                // Four bytes before the type field; "00000001" shows the on
                                // message, and any other value shows the off message.
                                turn = packet.substring(18, 26);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (turn != null) {
                                if (turn.equalsIgnoreCase("00000001")) {
                                    Toast.makeText(context, context.getString(R.string.geyser_on), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(context, context.getString(R.string.geyser_off), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(context, R.string.operation_success, Toast.LENGTH_LONG).show();
                            }

                        }
                    });

                } else if (status.equalsIgnoreCase("01")) {
                    // Statuses other than "00" and "01" show nothing.
                    Toast.makeText(context, "Operation Failed", Toast.LENGTH_LONG).show();
                }
            } else if (packetType == ConstantUtils.GET_SCHEDUE_PACKET_TYPE) {
                // get schedule
                Log.i(">>>TcpSocketConnection", "GetSchedule-" + packet);
                if (status.equalsIgnoreCase("00")) {
                    // At least 36 hex characters means the payload after the status is at least 4
                    // characters long. A shorter reply is ignored.
                    if (packet.length() >= 36) {

                        String schedule = packet.substring(32);
                        // Each record is 14 hex characters (7 bytes), and integer division drops a
                        // partial tail. For example, a 30-character payload gives 2 records and
                        // drops 2 characters.
                        int recordCount = schedule.length() / 14;
                        String[] strSchedule = new String[recordCount];
                        for (int i = 0; i < recordCount; i++) {
                            strSchedule[i] = schedule.substring(i * 14, (i + 1) * 14);
                            Log.i(">>>TcpSocketConnection", "Schedule " + i + ":" + strSchedule[i]);
                        }

                        ConstantUtils.responseForGetSchedule = new ArrayList<Response>();
                        for (int i = 0; i < strSchedule.length; i++) {
                            String oneTime = strSchedule[i].substring(0, 2);
                            String toBeConverted = strSchedule[i].substring(2, 10);
                            // Each of the four bytes becomes one character by its code, and the
                            // first two and last two are joined around " : ". For example, bytes
                            // 30 37 33 30 give "07 : 30".
                            String weekDay = convertHexToString(toBeConverted.substring(0, 2));
                            String hours = convertHexToString(toBeConverted.substring(2, 4));
                            String mins = convertHexToString(toBeConverted.substring(4, 6));
                            String sec = convertHexToString(toBeConverted.substring(6, 8));
                            // The temperature and circulation bytes are kept as two-character hex
                            // text, not converted.
                            String setTemp = strSchedule[i].substring(10, 12);
                            String circulation = strSchedule[i].substring(12, 14);

                            // Each record's id is its own leading 2 chars (its day mask, "00" when
                            // empty), which addSchedule and ScheduleAdapter read.
                            Response response = new Response(oneTime, oneTime, weekDay + hours + " : " + mins + sec, setTemp, circulation);
                            ConstantUtils.responseForGetSchedule.add(response);
                        }


                        try {
                            // This cast throws when the context is not the scheduler screen. The
                            // catch below uses that to refresh a ViewSchedule screen instead, so
                            // the same reply serves both screens.
                            scheduler scheduler = (scheduler) context;
                            if (ConstantUtils.responseForGetSchedule != null) {
                                if (ConstantUtils.responseForGetSchedule.size() > 0) {
                                    int allSchedules = ConstantUtils.responseForGetSchedule.size();
                                    int notNullSchedules = 0;
                                    for (int i = 0; i < allSchedules; i++) {
                                        // Counts slots whose id is not "00", meaning records in
                                        // use.
                                        if (!ConstantUtils.responseForGetSchedule.get(i).getId().equals("00")) {
                                            notNullSchedules++;
                                        }
                                    }

                                    // At 32 or more used slots the user is asked to delete one,
                                    // and nothing is added.
                                    if (notNullSchedules < 32) {
                                        // The duplicate check and the add happen only while the
                                        // scheduler holds a pending packet to compare and the
                                        // reply had at least one record.
                                        if (scheduler.compareSchedulePacket != null && strSchedule.length > 0) {
                                            boolean isScheduleExist = false;
                                            for (int i = 0; i < strSchedule.length; i++) {
                                                if (strSchedule[i] != null) {
                                                    // Records are lowercased before comparing, so
                                                    // compareSchedulePacket must hold lowercase hex to
                                                    // match.
                                                    strSchedule[i] = strSchedule[i].toLowerCase();
                                                    if (scheduler.compareSchedulePacket.equals(strSchedule[i])) {
                                                        isScheduleExist = true;
                                                        break;
                                                    }
                                                }
                                            }

                                            // A record equal to the pending one blocks the add
                                            // with a toast. Otherwise the scheduler sends its add
                                            // request.
                                            if (isScheduleExist) {
                                                Toast.makeText(context, context.getString(R.string.same_schedule), Toast.LENGTH_SHORT).show();
                                            } else {
                                                scheduler.addSchedule();
                                            }
                                        }
                                    } else {
                                        Toast.makeText(context, context.getString(R.string.delete_one_schedule), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            if(context instanceof ViewSchedule){
                                ViewSchedule viewSchedule = (ViewSchedule) context;
                                viewSchedule.notifyData();
                            }
                        }
                    }
                } else {
                    Toast.makeText(context, R.string.operation_failed_get_schedule, Toast.LENGTH_LONG).show();
                }
            } else if (packetType == ConstantUtils.GET_CURRENT_STATUS_PACKET_TYPE) {
                // get status
                if (status.equalsIgnoreCase("00")) {
                    String powerUsage = null;
                    try {
                        // Power usage is the byte after the upper limit. It stays null when the
                        // reply is too short, and updateUI receives that null.
                        powerUsage = packet.substring(40, 42);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Each field is one byte read as hex, range 0 to 255: timer at characters
                    // 32-34, set temperature 34-36, remaining time 36-38, upper limit 38-40.
                    final int upperLimitTemp = Integer.valueOf(packet.substring(38, 40), 16);
                    final int remainingDuration = Integer.valueOf(packet.substring(36, 38), 16);
                    final int setTemp = Integer.valueOf(packet.substring(34, 36), 16);
                    final int setTimer = Integer.valueOf(packet.substring(32, 34), 16);
                    Log.v(TAG, "  desiredTemp : " + setTemp);
                    Log.v(TAG, "  Set time : " + setTimer);
                    Log.v(TAG, "  Remaining time : " + remainingDuration);

                    // Timer and remaining both zero, or both above zero, means on. A timer above
                    // zero with zero remaining means off. For example, timer 30 with remaining 0
                    // gives 0, and timer 0 with remaining 5 leaves the previous GEYSER_IS_ON
                    // value.
                    if (setTimer == 0 && remainingDuration == 0) {
                        ConstantUtils.GEYSER_IS_ON = 1;
                    } else if (setTimer > 0 && remainingDuration > 0) {
                        ConstantUtils.GEYSER_IS_ON = 1;
                    }

                    if (setTimer > 0 && remainingDuration == 0) {
                        ConstantUtils.GEYSER_IS_ON = 0;
                    }

                    // Stored globally so other code can read the countdown without this reply.
                    ConstantUtils.REMAINING_DURATION_TIMER = remainingDuration;

                    // Only the geyser screen gets the values; other contexts just update the
                    // ConstantUtils fields above.
                    if (context instanceof geyser) {
                    	((geyser) context).updateUI(setTemp, upperLimitTemp, ConstantUtils.GEYSER_IS_ON, remainingDuration, powerUsage);
                    }

                } else {
                    // A failed status reply is treated like a lost connection on the geyser and
                    // MyDevices screens, and a toast is shown on any context.
                    if (context instanceof geyser) {
                        if (!((Activity) context).isFinishing()) {
                            geyser geyser = (geyser) context;
                            geyser.onUnknownHostException();
                        }
                    } else if (context instanceof MyDevices) {
                        if (!((Activity) context).isFinishing()) {
                            ((MyDevices) context).onUnknownHostException();
                        }
                    }
                    Toast.makeText(context, R.string.request_getstatus_failed, Toast.LENGTH_LONG).show();
                }
            } else if (packetType == ConstantUtils.SCHEDULE_PACKET_TYPE) {
                // add or delete schedule
                if (status.equals("00")) {
                    Handler handler = new Handler(context.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The same success status means a save on the scheduler screen, which
                            // then leaves through its callback, and a delete on ViewSchedule,
                            // which then reloads the day's schedules.
                            if (context instanceof scheduler) {
                                Toast.makeText(context, "Schedule Saved", Toast.LENGTH_LONG).show();
                                try {
                                    scheduler schedule = (scheduler) context;
                                    schedule.onSuccessfullAddScheduleBackPressed();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (context instanceof ViewSchedule) {
                                Toast.makeText(context, "Schedule deleted", Toast.LENGTH_LONG).show();
                                ViewSchedule viewSchedule = (ViewSchedule) context;
                                viewSchedule.getScheduleforday();

                            }
                        }
                    });
                } else {
                    Toast.makeText(context, "Operation Failed", Toast.LENGTH_LONG).show();
                }
            } else if (packetType == ConstantUtils.WIFI_ROUTER_CONFIG_PACKET_TYPE) {
                // configure
                DBHelper dbHelper = new DBHelper(context);
                if (status.equals("00")) {
                    // Uses the SSID and password held statically by WifiListAdapter, so the list
                    // screen must have filled them before this reply arrives.
                    connectToWifi(WifiListAdapter.wifiSSID, WifiListAdapter.passwordText, context);
                    // The stored device keeps ConstantUtils.MAC_ID and SOFTAP_IP but switches to
                    // station_mode on the chosen SSID. The returned list replaces
                    // ConstantUtils.devices.
                    ConstantUtils.devices = dbHelper.updateMacIdAfterConfigure(ConstantUtils.MAC_ID, ConstantUtils.SOFTAP_IP, "station_mode", WifiListAdapter.wifiSSID);
                    mPref.edit().putBoolean(ConstantUtils.MAC_ID, false).apply();
                    // This Handler binds to the UI thread's looper because onPostExecute runs
                    // there. After 40 000 ms it opens home with both extras set to true.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(context, home.class);
                            intent.putExtra("isconfigure", true);
                            intent.putExtra("device added", true);
                            context.startActivity(intent);

                            try {
                                // Only a configure screen is finished; for other contexts the cast
                                // throws and is logged.
                                configure configure = (configure) context;
                                configure.finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 40 * 1000);
                } else {
                    // On failure the device record is written back as soft_ap at SOFTAP_IP.
                    ConstantUtils.devices = dbHelper.updateMacId(ConstantUtils.MAC_ID, ConstantUtils.SOFTAP_IP, "soft_ap");
                }
            } else if (packetType == ConstantUtils.SET_AP_PARAMETER_PACKET_TYPE) {

                if (status.equalsIgnoreCase("00")) {
                    Handler handler = new Handler(context.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, context.getString(R.string.password_reset_success), Toast.LENGTH_LONG).show();
                        }
                    });
                } else if (status.equalsIgnoreCase("01")) {
                    Toast.makeText(context, context.getString(R.string.operation_failed), Toast.LENGTH_LONG).show();
                }

            } else if (packetType == ConstantUtils.RESET_PACKET_TYPE) {
                if (status.equalsIgnoreCase("00")) {
                    Handler handler = new Handler(context.getMainLooper());
                    // On success this branch posts an empty task, so only the "01" failure shows
                    // anything.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                } else if (status.equalsIgnoreCase("01")) {
                    Toast.makeText(context, context.getString(R.string.operation_failed), Toast.LENGTH_LONG).show();
                }
            } else if (packetType == ConstantUtils.CURRENT_TIME_PACKET_TYPE) {
                // system time
                if (status.equalsIgnoreCase("00")) {
                    // Only instances built with operation "01" compare clocks. Any other value,
                    // including the "00" used by setSystemTime, skips the comparison.
                    if (operation.equalsIgnoreCase("01")) {
                        Log.v(TAG, "Get time response :" + packet);
                        // From character 32 the payload holds ASCII digits for each field: 4 bytes
                        // for the year, then 2 bytes each for month, day, hour, minute and second.
                        // For example, the month bytes 30 35 read as "05".
                        String systemTimeHex = packet.substring(32, packet.length());
                        String year = systemTimeHex.substring(0, 8);
                        String year1 = convertHexToString(year);
                        String month = systemTimeHex.substring(8, 12);
                        String month1 = convertHexToString(month);
                        String day = systemTimeHex.substring(12, 16);
                        String day1 = convertHexToString(day);

                        String hour = systemTimeHex.substring(16, 20);
                        String hour1 = convertHexToString(hour);
                        String minute = systemTimeHex.substring(20, 24);
                        String minute1 = convertHexToString(minute);
                        String second = systemTimeHex.substring(24, 28);
                        String second1 = convertHexToString(second);
                        int yearInt = Integer.parseInt(year1);
                        int monthInt = Integer.parseInt(month1);
                        int dayInt = Integer.parseInt(day1);

                        int hourInt = Integer.parseInt(hour1);
                        int minuteInt = Integer.parseInt(minute1);
                        int secondInt = Integer.parseInt(second1);

                        // Formats the phone's clock the same way; the day substring takes 3
                        // characters including the following space, which trim removes.
                        String getCurrentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
                        String year2 = getCurrentDate.substring(0, 4).trim();
                        String month2 = getCurrentDate.substring(5, 7).trim();
                        String day2 = getCurrentDate.substring(8, 11).trim();

                        String hour2 = getCurrentDate.substring(11, 13).trim();
                        String minute2 = getCurrentDate.substring(14, 16).trim();
                        String second2 = getCurrentDate.substring(17, 19).trim();
                        int yearInt1 = Integer.parseInt(year2);
                        int monthInt1 = Integer.parseInt(month2);
                        int dayInt1 = Integer.parseInt(day2);

                        int hourInt1 = Integer.parseInt(hour2);
                        int minuteInt1 = Integer.parseInt(minute2);
                        int secondInt1 = Integer.parseInt(second2);

                        Calendar currentCalendar = Calendar.getInstance(Locale.getDefault());
                        // Both calendars are filled by the same calls with the same month
                        // numbering. Seconds are never set and keep each getInstance moment, so
                        // the difference reflects year through minute.
                        currentCalendar.set(yearInt1, monthInt1, dayInt1, hourInt1, minuteInt1);

                        Calendar calendar = Calendar.getInstance(Locale.getDefault());
                        calendar.set(yearInt, monthInt, dayInt, hourInt, minuteInt);

                        // For example, a device at 10:02 and a phone at 10:00 give 120 seconds.
                        // That is outside ±60, so the phone's time is pushed to the device.
                        long seconds = (calendar.getTimeInMillis() - currentCalendar.getTimeInMillis()) / 1000;

                        if (seconds < -60 || seconds > 60) {
                            Log.v(TAG, "calendar!=currentCalendar seconds diff 60");
                            setSystemTime();
                        } else {
                            Log.v(TAG, "calendar!=currentCalendar seconds diff not 60");
                        }
                    }
                } else if (status.equalsIgnoreCase("01")) {
                    Toast.makeText(context, context.getString(R.string.operation_failed), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(">>>TcpSocetConnection", "EXCEPTION:-" + e.getMessage());

        }
    }

    /**
     * Turns each pair of hex digits into the character with that code. An odd final digit is
     * ignored, and "3037" becomes "07".
     */
    private String convertHexToString(String hex) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < hex.length() - 1; i += 2) {
            String key = hex.substring(i, (i + 2));

            int decimal = Integer.parseInt(key, 16);

            result.append((char) decimal);
        }
        return result.toString();
    }

    /**
     * Packs two hex digits per byte, high digit first, so "7E00" becomes {0x7E, 0x00}. An
     * odd-length string throws on charAt(i + 1).
     */
    private static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Two uppercase hex digits per byte, so a 250-byte buffer gives 500 characters.
     */
    private static String byteArrayToHexString(byte[] a) {
        StringBuilder sb = new StringBuilder();
        for (byte b : a)
            sb.append(String.format("%02X", b));
        return sb.toString();
    }

    /**
     * Returns the broadcast address of the first non-loopback interface that has one, without the
     * leading slash from InetAddress.toString, or "" when none is found. It sets the
     * IPv4-preference property for the whole process before enumerating.
     */
    public static String getBroadcast() throws SocketException {
        System.setProperty("java.net.preferIPv4Stack", "true");
        Enumeration<NetworkInterface> niEnum = NetworkInterface.getNetworkInterfaces();
        while (niEnum.hasMoreElements()) {
            NetworkInterface ni = niEnum.nextElement();
            if (!ni.isLoopback()) {
                for (InterfaceAddress interfaceAddress : ni.getInterfaceAddresses()) {
                    if (interfaceAddress.getBroadcast() != null) {
                        Log.v(TAG, "  interfaceAddress.getBroadcast().toString().substring(1) : "
                                + interfaceAddress.getBroadcast().toString().substring(1));
                        return interfaceAddress.getBroadcast().toString().substring(1);
                    }
                }
            }
        }
        return "";
    }

    private void showDialog() {
        // Picks the activity by runtime class. Any context outside these screens falls to the home
        // cast, whose ClassCastException is logged, and then no dialog is shown.
        try {
            AppCompatActivity activity;
            if (context instanceof geyser) {
                activity = (geyser) context;
            } else if (context instanceof scheduler) {
                activity = (scheduler) context;
            } else if (context instanceof ViewSchedule) {
                activity = (ViewSchedule) context;
            } else if (context instanceof configure) {
                activity = (configure) context;
            } else if (context instanceof register) {
                activity = (register) context;
            } else if (context instanceof MyDevices) {
                activity = (MyDevices) context;
            } else {
                activity = (home) context;
            }
            if (!activity.isFinishing()) {
                progressDialog = new ProgressDialog(activity);
                // Not cancelable by the user, so it closes only through cancelDialog, either in
                // onPostExecute or from the 15 s timer below.
                progressDialog.setCancelable(false);
                progressDialog.setMessage(context.getString(R.string.processing));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setProgress(0);

                Log.v(TAG, "Show dialog");
                progressDialog.show();
                // Created on the UI thread in onPreExecute, so the 15 000 ms dismissal runs there
                // even if the task never finishes.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cancelDialog();
                    }
                }, 15000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelDialog() {
        // Safe to call when the dialog was never shown or is already dismissed. Dismiss errors,
        // such as a detached window, are logged.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDialogMessage(final String progressString) {
        // Progress text goes into the title while the message stays "processing". The update is
        // posted to the main looper to keep it on the UI thread.
        if (progressDialog != null) {
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setTitle(progressString);
                }
            });

        }
    }

    private void connectToWifi(String SSID, String key, Context context) {
        // Joins the given WPA-PSK network. It first removes the network the phone is on now and
        // saves that change, then adds the new one, disconnects, enables it exclusively and
        // reconnects.
        WifiConfiguration wifiConfig = new WifiConfiguration();
        // The SSID and the key are given in double quotes, on every Android version.
        wifiConfig.SSID = String.format("\"%s\"", SSID);
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wifiConfig.preSharedKey = String.format("\"%s\"", key);
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        wifiManager.removeNetwork(connectionInfo.getNetworkId());
        wifiManager.saveConfiguration();
        int netId = wifiManager.addNetwork(wifiConfig);
        wifiManager.disconnect();
        wifiManager.enableNetwork(netId, true);
        wifiManager.reconnect();
    }

    /**
     * Returns the result of reconnect, or false when addNetwork rejects the configuration with -1.
     */
    private boolean connectToWifi1(String SSID, String password, Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.SSID = String.format("\"%s\"", SSID);

        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        wifiConfig.status = WifiConfiguration.Status.ENABLED;
        wifiConfig.preSharedKey = "\"" + password + "\"";
        int netId = wifiManager.addNetwork(wifiConfig);
        if (netId > -1) {
            wifiManager.enableNetwork(netId, true);
            Log.v(TAG, "loli reconnecting");
            return wifiManager.reconnect();
        }
        return false;
    }

    private void showAlertException(final Context context, String message, String title) {
        // Shows one non-cancelable alert per screen, tracked by that screen's isDiaLogShowing
        // flag. The flag is set after show and cleared when OK is pressed, so repeated failures do
        // not stack alerts.
        final AppCompatActivity activity;
        boolean isDiaLogShowing = false;
        if (context instanceof geyser) {
            activity = (geyser) context;
            isDiaLogShowing = ((geyser) activity).isDiaLogShowing;
        } else if (context instanceof scheduler) {
            activity = (scheduler) context;
            isDiaLogShowing = ((scheduler) activity).isDiaLogShowing;
        } else if (context instanceof ViewSchedule) {
            activity = (ViewSchedule) context;
            isDiaLogShowing = ((ViewSchedule) activity).isDiaLogShowing;
        } else if (context instanceof configure) {
            activity = (configure) context;
            isDiaLogShowing = ((configure) activity).isDiaLogShowing;
        } else if (context instanceof register) {
            activity = (register) context;
            isDiaLogShowing = ((register) activity).isDiaLogShowing;
        } else if (context instanceof MyDevices) {
            activity = (MyDevices) context;
            isDiaLogShowing = ((MyDevices) activity).isDiaLogShowing;
        } else {
            // Any context not matched above must be a home screen here; another type throws
            // ClassCastException from this method.
            activity = (home) context;
            isDiaLogShowing = ((home) activity).isDiaLogShowing;
        }
        if (!activity.isFinishing() && (!isDiaLogShowing)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title);
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            boolean finishOnOk = false;
                            if (context instanceof geyser) {
                                ((geyser) activity).setDiaLogShowing(false);
                                finishOnOk = true;

                            } else if (context instanceof scheduler) {
                                ((scheduler) activity).setDiaLogShowing(false);
                                finishOnOk = true;
                            } else if (context instanceof ViewSchedule) {
                                ((ViewSchedule) activity).setDiaLogShowing(false);
                                finishOnOk = true;
                            } else if (context instanceof configure) {
                                ((configure) activity).setDiaLogShowing(false);
                            } else if (context instanceof register) {
                                ((register) activity).setDiaLogShowing(false);
                                finishOnOk = true;
                            } else if (context instanceof MyDevices) {
                                ((MyDevices) activity).setDiaLogShowing(false);
                                finishOnOk = true;
                            } else {
                                ((home) activity).setDiaLogShowing(false);
                            }

                            dialog.cancel();
                            // On OK, geyser, scheduler, ViewSchedule, register and MyDevices close
                            // and mark home for refresh; configure and home stay open.
                            if (finishOnOk) {
                                activity.finish();
                                home.isRefresh = true;
                            }
                        }
                    });
            builder.show();
            if (context instanceof geyser) {
                ((geyser) activity).setDiaLogShowing(true);
            } else if (context instanceof scheduler) {
                ((scheduler) activity).setDiaLogShowing(true);
            } else if (context instanceof ViewSchedule) {
                ((ViewSchedule) activity).setDiaLogShowing(true);
            } else if (context instanceof configure) {
                ((configure) activity).setDiaLogShowing(true);
            } else if (context instanceof register) {
                ((register) activity).setDiaLogShowing(true);
            } else if (context instanceof MyDevices) {
                ((MyDevices) activity).setDiaLogShowing(true);
            } else {
                ((home) activity).setDiaLogShowing(true);
            }
        }
    }

    private void setSystemTime() {
        // Overwrites shared ConstantUtils packet fields and MAC_ID before building, so other
        // packet builders see these values afterwards.
        ConstantUtils.PACKET_LENGTH = "001B";
        ConstantUtils.SEQUENCE_NUM = "00000002";
        ConstantUtils.OPERATION = "00";
        ConstantUtils.MAC_ID = macId;
        // Each date part is taken as text and hex-encoded by ConstantUtils.stringToHex, matching
        // the text fields that onPostExecute decodes from time replies.
        String getCurrentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
        String year = getCurrentDate.substring(0, 4).trim();
        String month = getCurrentDate.substring(5, 7).trim();
        String day = getCurrentDate.substring(8, 11).trim();

        String hour = getCurrentDate.substring(11, 13).trim();
        String minute = getCurrentDate.substring(14, 16).trim();
        String second = getCurrentDate.substring(17, 19).trim();

        try {
            String yearHex = ConstantUtils.stringToHex(year);
            String monthHex = ConstantUtils.stringToHex(month);
            String dayHex = ConstantUtils.stringToHex(day);
            String hourHex = ConstantUtils.stringToHex(hour);
            String minuteHex = ConstantUtils.stringToHex(minute);
            String secondHex = ConstantUtils.stringToHex(second);
            final String packet = "7E" + ConstantUtils.PACKET_LENGTH + ConstantUtils.MAC_ID + ConstantUtils.SEQUENCE_NUM + "1002" + ConstantUtils.OPERATION + yearHex + monthHex + dayHex + hourHex + minuteHex + secondHex;
            // Cloud mode goes through the REST service when any network is up. station_mode uses
            // TCP to SERVERIP over Wi-Fi. Any other mode first points SERVERIP at SOFTAP_IP, then
            // uses TCP.
            if (mode.equalsIgnoreCase("Cloud")) {
                if (!CheckWifiAndMobileData.IsConnected(context)) {
                    Toast.makeText(context, R.string.please_check_internet, Toast.LENGTH_SHORT).show();
                } else {
                    setSystemCurrentTime(packet);
                }
            } else if (mode.equalsIgnoreCase("station_mode")) {
                if (CheckWifiAndMobileData.IsWiFiConnected(context)) {
                    // Built with operation "00", so its reply does not start another clock
                    // comparison and cannot loop.
                    TcpSocketConnection tcpSocketConnection = new TcpSocketConnection(context, macId, mode, "00");
                    String[] params = {ConstantUtils.SERVERIP, ConstantUtils.PORT, packet};
                    tcpSocketConnection.execute(params);
                } else {
                    Toast.makeText(context, context.getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();
                }
            } else if (CheckWifiAndMobileData.IsWiFiConnected(context)) {
                ConstantUtils.SERVERIP = ConstantUtils.SOFTAP_IP;
                TcpSocketConnection tcpSocketConnection = new TcpSocketConnection(context, macId, mode, "00");
                String[] params = {ConstantUtils.SERVERIP, ConstantUtils.PORT, packet};
                tcpSocketConnection.execute(params);
            } else {
                Toast.makeText(context, context.getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void setSystemCurrentTime(String packet) {
        // Also stores the client in mApiServices, which the delayed check in waitAndSendTimeSet
        // reuses.
        mApiServices = new RestClient().getApiService();
        if (packet == null) {
            Toast.makeText(context, context.getResources().getString(R.string.request_unsent), Toast.LENGTH_SHORT).show();
        }

        SendRequestPacket request = new SendRequestPacket();
        request.setPacket(packet);
        // The request runs on a new thread and its result is delivered on the UI thread, so the
        // toasts here are on the main thread.
        mApiServices.packetRequest(request, null)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(new Action1<JsonObject>() {
                    @Override
                    public void call(JsonObject jsonObject) {
                        // Only a "success" message schedules the follow-up check, using the id the
                        // service returned. Errors are only logged.
                        if (jsonObject.get("message").getAsString().equalsIgnoreCase("success")) {
                            Toast.makeText(context, R.string.success, Toast.LENGTH_SHORT).show();
                            final String id = jsonObject.get("id").getAsString();
                            waitAndSendTimeSet(id);
                        }


                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    // waits a minute, then asks the cloud for the status of the sent time packet
    private void waitAndSendTimeSet(final String id) {
        Log.d(TAG, "this is the wait And Send ");
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "wait here for 10 seconds");
                GetStatusPacket getStatusPacket = new GetStatusPacket();
                getStatusPacket.setMacAddress(ConstantUtils.MAC_ID);
                getStatusPacket.setId(id);
                mApiServices.getStatusGeyser(getStatusPacket, "")
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<GeyserStatusResponse>() {
                            @Override
                            public void call(GeyserStatusResponse geyserStatusResponse) {
                                if (geyserStatusResponse == null) {
                                    return;
                                }
                                // The success toast needs both a MAC match with
                                // ConstantUtils.MAC_ID and a packet status of "00".
                                if (ConstantUtils.MAC_ID.equalsIgnoreCase(geyserStatusResponse.getMac())
                                        && geyserStatusResponse.getPktStatus().equalsIgnoreCase("00")) {

                                    Toast.makeText(context, R.string.set_success, Toast.LENGTH_SHORT).show();
                                }

                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        });
            }
        };


        // The shared timer runs the single status check 60 s later.
        timer.schedule(timerTask, 60000);

    }

    /**
     * Counts one-second ticks since the last send. When it reaches 58 the next tick sends a
     * keep-alive. Starting from 0 after a send, that takes 59 ticks, and the counter is then
     * reset.
     */
    private static int TimeCounter = 0, keepAliveIdleTicks = 58;
    /**
     * Set once and never cleared, so keepAliveTask is scheduled at most once per process.
     */
    private static boolean keepAliveStarted;
    /**
     * Runs on the Timer thread. A keep-alive is sent only when the count equals the limit exactly
     * and the shared socket exists and is connected; otherwise the count keeps rising until the
     * next send resets it.
     */
    private static TimerTask keepAliveTask = new TimerTask() {
        @Override
        public void run() {
            if (TimeCounter == keepAliveIdleTicks) {
                ConstantUtils.PACKET_LENGTH = "0F";
                ConstantUtils.SEQUENCE_NUM = "00000002";
                if (socket != null) {
                    if (socket.isConnected()) {

                        // Reuses the connected peer's address. The replace removes the slash
                        // InetAddress.toString places before the address.
                        String ip = ((InetSocketAddress) socket.getRemoteSocketAddress()).getAddress().toString();
                        ip = ip.replace("/", "");

                        String packet = "8F" + ConstantUtils.PACKET_LENGTH + macId + ConstantUtils.SEQUENCE_NUM + "100201";
                        // With the application context, onPreExecute and onPostExecute skip
                        // dialogs and alerts when it is an App. Constructing it also replaces the
                        // shared macId and mode.
                        TcpSocketConnection tcpSocketConnection = new TcpSocketConnection(App.getContext(), macId, mode);
                        String[] params = {ip, ConstantUtils.PORT, packet};
                        tcpSocketConnection.execute(params);

                        // The increment below then makes it 1, and the keep-alive's own send
                        // resets it to 0 again in doInBackground.
                        TimeCounter = 0;
                    }
                }
            }
            TimeCounter++;
        }
    };

    /**
     * Closes and forgets the shared socket but leaves oldIP as it is. The next call to the same
     * host finds the socket null and reconnects.
     */
    public static void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
            }
            socket = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns this same instance.
     */
    public TcpSocketConnection getTcSocket() {
        return this;
    }

}
