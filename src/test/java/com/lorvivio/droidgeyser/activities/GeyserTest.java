/*
 * Runs the heater screen (geyser) under Robolectric against the simulated heaters kept by Heaters.
 * Each test presets its heater's fields, opens the screen as home would, drives switches, arcs and
 * dialogs, and then checks both the screen and the heater fields the app's commands changed.
 * Replies arrive off the main thread, so the tests wait with TestSupport.idleUntil or advance the
 * main looper to reach the next poll. ConstantUtils holds static state shared with the app: setUp
 * resets its status flags, and tests that change PORT or oldIP restore them in finally so later
 * tests connect normally.
 */
package com.lorvivio.droidgeyser.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.TestSupport;
import com.lorvivio.droidgeyser.database_services.db_files.DBHelper;
import com.lorvivio.droidgeyser.model.Device;
import com.lorvivio.droidgeyser.utils.ConstantUtils;
import com.lorvivio.droidgeyser.utils.ErrorDialog;
import com.lorvivio.droidgeyser.utils.ServiceForUDP;
import com.lorvivio.droidgeyser.utils.TcpSocketConnection;
import com.triggertrap.seekarc.SeekArc;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import heater.DeviceServer;
import heater.Heaters;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The heater screen against the heater stand-in, opened as home's device row opens it: the
 * Device under "bundle" and ConstantUtils.MAC_ID set to its MAC.
 */
@RunWith(RobolectricTestRunner.class)
public class GeyserTest {

    /**
     * The MAC used both for the Heaters entry and for any database row, so the heater and the
     * screen refer to the same device.
     */
    private final String mac = TestSupport.freshMac();
    /**
     * The heater object returned for that MAC; tests write its fields directly to set what it
     * reports and read them back to see what commands it received.
     */
    private final Heaters.Heater heater = Heaters.get(mac);

    @Before
    public void setUp() {
        // The servers and the network state have to be in place before any screen opens, because
        // the screen sends its first status request during setup.
        TestSupport.startStandIns();
        TestSupport.loopbackWifi();
        TestSupport.wifiConnected();
        // These statics outlive a test, so a timer or schedule left by an earlier test would
        // otherwise change what the screen shows.
        ConstantUtils.GEYSER_IS_ON = 0;
        ConstantUtils.REMAINING_DURATION_TIMER = 0;
        ConstantUtils.isScheduleSet = false;
    }

    private ActivityController<geyser> open(String ip, String mode) {
        // MAC_ID is set before the activity is built because home sets it before opening the
        // screen, and the screen is created inside setup().
        ConstantUtils.MAC_ID = mac;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), geyser.class)
                .putExtra("bundle", new Device("Kitchen", mac, ip, mode, 1, false, "HomeNet"));
        // setup() runs create, start and resume, so the first status request is already under way
        // when this returns.
        return Robolectric.buildActivity(geyser.class, intent).setup();
    }

    private void storeDevice(String ip) {
        // Gives the MAC a database row in station mode, so the rediscovery tests can watch the app
        // overwrite its address and mode.
        new DBHelper(RuntimeEnvironment.getApplication())
                .storeMacIdToDb("Kitchen", mac, ip, "station_mode", 1, 0, "HomeNet", "LorvivioAdoniaPlusGeyser");
    }

    /**
     * Puts the heater in a running timer that started now; a test makes it run out by moving
     * timerStart back.
     */
    private void runTimer(int minutes) {
        heater.on = true;
        heater.timer = minutes;
        heater.timerStart = System.currentTimeMillis();
    }

    private static String text(geyser activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static CheckBox onOff(geyser activity) {
        return activity.findViewById(R.id.geyser_on_off_switch);
    }

    /**
     * Joins every visible text in the latest dialog's window into one string, so callers can check
     * it with contains.
     */
    private static String latestDialogTexts() {
        return TestSupport.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
    }

    /** A finger put down on the arc at the angle of the progress, moved there and lifted. */
    private static void drag(SeekArc arc, int progress, int max) {
        // The angle is measured clockwise from the top of the arc: progress 60 of 240 gives π/2,
        // and progress 20 of 50 gives 0.8π.
        double angle = 2 * Math.PI * progress / max;
        // The touch point is 100 px from the centre along that angle, so for π/2 it lies 100 px to
        // the right of centre at the same height.
        float x = (float) (arc.getWidth() / 2f + 100 * Math.sin(angle));
        float y = (float) (arc.getHeight() / 2f - 100 * Math.cos(angle));
        long now = SystemClock.uptimeMillis();
        // Down, move and up all land on the same point with the same timestamp, which is enough
        // for the arc to take the touch as a change of progress.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            arc.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
    }

    /**
     * Opening shows the reported set temperature, timer and on state, and error code 0xE3 brings
     * up the ErrorDialog titled open_circuit. Its call button dials, and its send button starts a
     * chooser that wraps a SENDTO mail with that title as the subject. Two minutes on the looper
     * reach the next poll, which must show the heater's new off state.
     */
    @Test
    public void statusFillsTheScreenOnOpeningAndEveryPollAndErrorsOpenTheErrorDialog() {
        runTimer(30);
        heater.setTemperature = 60;
        heater.currentTemperature = 41;
        heater.errorCode = 0xE3;
        geyser activity = open("127.0.0.1", "station_mode").get();

        // The status arrives asynchronously, so the other fields are only checked once the current
        // temperature has appeared.
        TestSupport.idleUntil(() -> text(activity, R.id.txt_current_temp1).equals("Current Temp 41°C"));
        assertEquals("Set Temp 60°C", text(activity, R.id.temp_progress_text));
        assertEquals("30 m", text(activity, R.id.timer_progress_text_view));
        assertTrue(onOff(activity).isChecked());

        ErrorDialog error = (ErrorDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals(activity.getString(R.string.open_circuit), ((TextView) error.findViewById(R.id.tiltle_text_view)).getText().toString());
        error.findViewById(R.id.call_button).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        error.findViewById(R.id.send_button).performClick();
        // The started intent is a chooser, so the mail itself is read from its EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(activity.getString(R.string.open_circuit), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        heater.on = false;
        heater.currentTemperature = 50;
        heater.errorCode = 0;
        // Advancing the looper two minutes lets the screen's periodic status request run again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // txt_current_temp is a separate view from txt_current_temp1, and it shows the bare value.
        TestSupport.idleUntil(() -> text(activity, R.id.txt_current_temp).equals("50°C"));
        assertFalse(onOff(activity).isChecked());
        assertEquals("0 m", text(activity, R.id.timer_progress_text_view));
    }

    /**
     * With a timer running, tapping the switch first asks for confirmation. Cancelling leaves the
     * heater on; confirming sends off and shows the geyser_off toast. Tapping once more sends on
     * without a timer, which the test checks by expecting heater.timer to be 0.
     */
    @Test
    public void theSwitchTurnsOffAfterConfirmingTheRunningTimerAndTurnsOn() {
        runTimer(45);
        heater.currentTemperature = 50;
        geyser activity = open("127.0.0.1", "station_mode").get();
        TestSupport.idleUntil(() -> text(activity, R.id.timer_progress_text_view).equals("45 m"));

        onOff(activity).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(latestDialogTexts().contains(activity.getString(R.string.timer_running)));
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dialog's click handler is run by idling the looper before the switch state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(onOff(activity).isChecked());

        onOff(activity).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.idleUntil(() -> activity.getString(R.string.geyser_off).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(heater.on);
        assertFalse(onOff(activity).isChecked());

        onOff(activity).performClick();
        TestSupport.idleUntil(() -> activity.getString(R.string.geyser_on).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(heater.on);
        assertEquals(0, heater.timer);
        // The heater warms a degree per report: 50 at opening, 51 after turning on, 52 in the
        // refresh that follows the confirmed off.
        TestSupport.idleUntil(() -> text(activity, R.id.txt_current_temp1).equals("Current Temp 52°C"));
    }

    /**
     * Sets a one-minute timer from the timer arc, then lets the heater's minute run out before the
     * screen's own countdown does. The test checks that after the timer_completed dialog is
     * dismissed the switch can still turn the heater on.
     */
    @Test
    public void aTimerThatRanOutOnTheHeaterFirstLeavesTheSwitchWorking() {
        heater.on = true;
        heater.currentTemperature = 40;
        geyser activity = open("127.0.0.1", "station_mode").get();
        TestSupport.idleUntil(() -> text(activity, R.id.txt_current_temp1).equals("Current Temp 40°C"));
        // Tapping the schedule info text is needed before the timer arc can be dragged.
        activity.findViewById(R.id.schedule_info_text_view).performClick();
        // Progress 1 of 240 on the timer arc asks for a one-minute timer, as the heater.timer
        // check that follows confirms.
        drag(activity.findViewById(R.id.timer_progress_bar), 1, 240);
        TestSupport.idleUntil(() -> activity.getString(R.string.geyser_on).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, heater.timer);
        // The heater's minute runs out first: the refresh after the command shows it off
        heater.timerStart -= 60000;
        TestSupport.idleUntil(() -> !onOff(activity).isChecked());
        // One more minute on the looper lets the screen's own timer finish and raise the
        // timer_completed dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(latestDialogTexts().contains(activity.getString(R.string.timer_completed)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        onOff(activity).performClick();
        TestSupport.idleUntil(() -> heater.on);
    }

    /**
     * In soft_ap mode the screen talks to the heater at SOFTAP_IP. Dragging the temperature arc
     * changes the label at once, but the heater only receives 45 after the looper has advanced a
     * second. Dragging the timer arc afterwards must keep the heater on at 45 and start a 60
     * minute timer, and the next report must not reset the timer label.
     */
    @Test
    public void theArcsSetTemperatureAndTimerThroughTheAccessPoint() {
        heater.on = true;
        heater.currentTemperature = 40;
        geyser activity = open(ConstantUtils.SOFTAP_IP, "soft_ap").get();
        TestSupport.idleUntil(() -> text(activity, R.id.temp_progress_text).equals("Set Temp 65°C"));

        drag(activity.findViewById(R.id.temp_progress_bar), 20, 50);
        assertEquals("Set Temp 45°C", text(activity, R.id.temp_progress_text));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The current temperature check ties the new set point to a fresh report from the heater,
        // not to the label the drag set.
        TestSupport.idleUntil(() -> heater.setTemperature == 45
                && text(activity, R.id.txt_current_temp1).equals("Current Temp 41°C"));
        assertEquals(0, heater.timer);

        activity.findViewById(R.id.schedule_info_text_view).performClick();
        drag(activity.findViewById(R.id.timer_progress_bar), 60, 240);
        TestSupport.idleUntil(() -> heater.timer == 60);
        assertTrue(heater.on);
        assertEquals(45, heater.setTemperature);
        assertEquals("60 m", text(activity, R.id.timer_progress_text_view));
        TestSupport.idleUntil(() -> text(activity, R.id.txt_current_temp1).equals("Current Temp 42°C"));
        // This repeats the earlier label check after the report at 42, so a refresh that cleared
        // the timer label would fail here.
        assertEquals("60 m", text(activity, R.id.timer_progress_text_view));
    }

    @Test
    public void aFailedConnectionRediscoversTheAddressOverUdp() throws IOException {
        heater.currentTemperature = 30;
        // "localhost" is 127.0.0.1 too: only the port tells the old address from the new one.
        storeDevice("localhost");
        String port = ConstantUtils.PORT;
        ConstantUtils.PORT = GeyserNotAnsweringTest.freePort();
        DeviceServer udpOnly = DeviceServer.start(Integer.parseInt(GeyserNotAnsweringTest.freePort()),
                Integer.parseInt(ConstantUtils.PORT));
        try {
            DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
            geyser activity;
            // TCP is refused; the heater's UDP reply is held back until the search shows
            synchronized (Heaters.class) {
                activity = open("localhost", "station_mode").get();
                TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                        && latestDialogTexts().contains(activity.getString(R.string.fetching_ip_address)));
            }
            // The reply is stored off the main thread, whose status request must find the heater
            long end = System.currentTimeMillis() + 10000;
            // The database is polled on the real clock with sleeps instead of idling the looper,
            // and the test fails once the 10 s limit passes.
            while (!"127.0.0.1".equals(db.getDeviceByMacid(mac).getIpAddress())) {
                assertTrue("no address stored within 10 s", System.currentTimeMillis() < end);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait, so it is rethrown as a test failure.
                    throw new AssertionError(e);
                }
            }
            assertEquals("station_mode", db.getDeviceByMacid(mac).getMode());
            // PORT has to point back to the heater before the screen's next request, or the status
            // would never arrive.
            ConstantUtils.PORT = port;
            TestSupport.idleUntil(() -> text(activity, R.id.txt_current_temp).equals("30°C"));
        } finally {
            ConstantUtils.PORT = port;
            udpOnly.stop();
        }
    }

    @Test
    public void aResetConnectionSaysSoAndRediscoversTheAddressOverUdp() throws IOException {
        // The shared TCP connection and oldIP are cleared so the screen opens a new connection to
        // this port.
        TcpSocketConnection.closeSocket();
        ConstantUtils.oldIP = "";
        storeDevice("localhost");
        String port = ConstantUtils.PORT;
        ServerSocket resetting = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        ConstantUtils.PORT = String.valueOf(resetting.getLocalPort());
        DeviceServer udpOnly = DeviceServer.start(Integer.parseInt(GeyserNotAnsweringTest.freePort()),
                resetting.getLocalPort());
        try {
            geyser activity = open("localhost", "station_mode").get();
            // The heater takes the status request and resets the connection
            resetting.setSoTimeout(10000);
            try (Socket connection = resetting.accept()) {
                connection.getInputStream().read(new byte[250]);
                // A zero linger makes the close that ends the try block send a reset instead of a
                // normal close.
                connection.setSoLinger(true, 0);
            }
            DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
            TestSupport.idleUntil(() -> "127.0.0.1".equals(db.getDeviceByMacid(mac).getIpAddress()));
            assertEquals("station_mode", db.getDeviceByMacid(mac).getMode());
            TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && latestDialogTexts().contains(activity.getString(R.string.error_message_geyser)));
        } finally {
            ConstantUtils.PORT = port;
            resetting.close();
            udpOnly.stop();
            TcpSocketConnection.closeSocket();
            ConstantUtils.oldIP = "";
        }
    }

    /**
     * The test acts as the heater on a real socket, answering each request through Heaters.handle.
     * It then expects the first frame that does not start with 0x7E to start with 0x8F.
     */
    @Test
    public void anIdleConnectionGetsTheKeepAlive() throws IOException {
        TcpSocketConnection.closeSocket();
        ConstantUtils.oldIP = "";
        String port = ConstantUtils.PORT;
        ServerSocket heaterPort = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        ConstantUtils.PORT = String.valueOf(heaterPort.getLocalPort());
        try {
            open("127.0.0.1", "station_mode");
            heaterPort.setSoTimeout(10000);
            try (Socket connection = heaterPort.accept()) {
                // The heater answers each request; some 58 s after the last one comes the 8F
                // keep-alive
                connection.setSoTimeout(70000);
                byte[] frame = new byte[250];
                int n;
                // The loop stops at end of stream or at the first frame not starting with 0x7E;
                // the assertion then reads that frame's first byte.
                while ((n = connection.getInputStream().read(frame)) > 0 && frame[0] == 0x7E) {
                    // The frame is passed to Heaters.handle as hex, and the hex reply is turned
                    // back into bytes for the socket.
                    String reply = Heaters.handle(new BigInteger(1, Arrays.copyOf(frame, n)).toString(16));
                    connection.getOutputStream().write(new BigInteger(reply, 16).toByteArray());
                }
                assertEquals((byte) 0x8F, frame[0]);
            }
        } finally {
            ConstantUtils.PORT = port;
            heaterPort.close();
            TcpSocketConnection.closeSocket();
            ConstantUtils.oldIP = "";
        }
    }

    @Test
    public void inCloudModeTheStartedUdpServiceStoresTheAddressItDiscovers() {
        heater.on = true;
        heater.setTemperature = 55;
        heater.currentTemperature = 35;
        // A stale address Cloud mode never connects to
        storeDevice("localhost");
        ActivityController<geyser> controller = open("", "Cloud");
        geyser activity = controller.get();
        // The cloud hands the status request to the heater at once (it warms a degree per
        // report); the screen fetches the result 8 s later.
        TestSupport.idleUntil(() -> heater.currentTemperature == 36);
        TestSupport.idleUntil(() -> text(activity, R.id.txt_current_temp1).equals("Current Temp 35°C"));
        assertEquals("Set Temp 55°C", text(activity, R.id.temp_progress_text));

        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(ServiceForUDP.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started services, so the test builds this one from the recorded
        // intent and runs onCreate and onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(ServiceForUDP.class, started).create().startCommand(0, 1);
        // The user opens the schedules and stays there for four minutes.
        ArrayList<View> schedules = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(schedules, "Schedules", View.FIND_VIEWS_WITH_TEXT);
        schedules.get(0).performClick();
        assertEquals(ViewSchedule.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The heater screen is paused and stopped as it would be behind ViewSchedule, so the
        // service keeps running with the screen in the background.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        TestSupport.idleUntil(() -> "127.0.0.1".equals(db.getDeviceByMacid(mac).getIpAddress()));
        assertEquals("station_mode", db.getDeviceByMacid(mac).getMode());
    }

    /**
     * While the cloud cannot reach the heater, the on command fails and its dialog closes. Once
     * the heater is back, a poll two minutes later must show its real temperature with the switch
     * off, which shows the failed command did not stop polling.
     */
    @Test
    public void inCloudModeARefusedOnCommandLeavesTheStatusPollsRunning() {
        heater.currentTemperature = 35;
        geyser activity = open("", "Cloud").get();
        TestSupport.idleUntil(() -> text(activity, R.id.txt_current_temp1).equals("Current Temp 35°C"));
        // The cloud cannot reach the heater when the user turns it on
        heater.offline = true;
        onOff(activity).performClick();
        TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        heater.offline = false;
        heater.currentTemperature = 50;
        // The next poll shows the heater as it is
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        TestSupport.idleUntil(() -> text(activity, R.id.txt_current_temp1).equals("Current Temp 50°C"));
        assertFalse(onOff(activity).isChecked());
    }
}
