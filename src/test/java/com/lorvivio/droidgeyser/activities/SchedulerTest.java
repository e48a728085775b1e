package com.lorvivio.droidgeyser.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.TestSupport;
import com.lorvivio.droidgeyser.model.Device;
import com.lorvivio.droidgeyser.utils.DroidTimePicker;

import heater.Heaters;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SchedulerTest {

    /**
     * The value every unused slot in the heater's table holds.
     */
    static final String EMPTY = "00000000000000";
    /** Wednesday, 07:00 for 90 minutes at 45 degrees, as the heater keeps it. */
    static final String WEDNESDAY = "10303730305A2D";

    @Before
    public void setUp() {
        // setUp puts the app on Wi-Fi that reaches heaters at 127.0.0.1.
        TestSupport.startStandIns();
        TestSupport.loopbackWifi();
        TestSupport.wifiConnected();
    }

    /**
     * A heater as home's list hands it on: DBHelper.getDevices builds it without a device type,
     * so the scheduler takes its non-DROID path. Cloud mode needs a signed-in user.
     */
    static Device device(String mode) {
        if (mode.equals("Cloud")) {
            // Cloud mode needs a signed-in account, so the sign-in happens here before the device
            // is built.
            TestSupport.signIn("Sam", "schedules@example.com", "secret1");
        }
        // Each call takes a new mac, so each device starts with a heater of its own.
        String mac = TestSupport.freshMac();
        return new Device("Heater", mac, "127.0.0.1", mode, 1, false, "HomeNet");
    }

    static Intent bundle(Class<?> screen, Device device) {
        // The scheduler and ViewSchedule read the device from the "bundle" extra.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("bundle", device);
    }

    static boolean toasted(int text) {
        return ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(text));
    }

    private static scheduler open(Device device) {
        return Robolectric.buildActivity(scheduler.class, bundle(scheduler.class, device)).setup().get();
    }

    /**
     * A depth-first search that returns the first Button whose text matches exactly, or null when
     * none matches.
     */
    private static View button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void save(scheduler activity) {
        button(activity.getWindow().getDecorView(), "Save").performClick();
    }

    /** Picks a time in the dialog the on or off field opens (the stock picker, or DroidTimePicker for DROID heaters). */
    private static void pickTime(scheduler activity, int field, int hour, int minute) {
        // The dialog the click opens decides which branch runs.
        activity.findViewById(field).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        if (picker instanceof TimePickerDialog) {
            ((TimePickerDialog) picker).updateTime(hour, minute);
            ((TimePickerDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((NumberPicker) picker.findViewById(R.id.hour_picker)).setValue(hour);
            ((NumberPicker) picker.findViewById(R.id.minute_picker)).setValue(minute / 10);
            // DroidTimePicker's minute picker counts tens of minutes, so the minute is divided by
            // 10: 30 sets the picker to 3.
            picker.findViewById(R.id.button4).performClick();
        }
    }

    private static void pickTemperature(scheduler activity, int degrees) {
        activity.findViewById(R.id.temperature_spinner).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The list position is taken as degrees - 25, so 45 degrees clicks item 20.
        list.performItemClick(null, degrees - 25, degrees - 25);
    }

    /** Wednesday 07:00 to 08:30 at 45 degrees, then Save. */
    private static void addWednesday(scheduler activity) {
        activity.findViewById(R.id.checkbox_wednesday).performClick();
        pickTime(activity, R.id.on_time_edit_box, 7, 0);
        pickTime(activity, R.id.et_off_time, 8, 30);
        pickTemperature(activity, 45);
        save(activity);
    }

    private static boolean processed() {
        // Treats the latest dialog, such as a progress dialog, being closed as the screen having
        // finished its exchange with the heater.
        return !ShadowDialog.getLatestDialog().isShowing();
    }

    /** Opening the scheduler sets a heater clock three hours behind from the phone's. */
    private static void clockThreeHoursBehindIsSet(Device device) {
        Heaters.Heater heater = Heaters.get(device.getMacId());
        // Puts the heater -10,800,000 ms (three hours) behind the phone.
        heater.clockOffset = -3 * 3600000;
        open(device);
        // Opening the screen must bring the heater within one second of the phone.
        TestSupport.idleUntil(() -> Math.abs(heater.clockOffset) < 1000);
    }

    @Test
    public void clockIsSetFromThePhoneWhenMoreThanAMinuteApart() {
        Device device = device("station_mode");
        Heaters.Heater heater = Heaters.get(device.getMacId());
        // A 20-second difference is under a minute, so it must be left as it is.
        heater.clockOffset = 20000;
        open(device);
        TestSupport.idleUntil(SchedulerTest::processed);
        assertEquals(20000, heater.clockOffset);

        // The same heater, three hours off, must then be corrected.
        clockThreeHoursBehindIsSet(device);
    }

    @Test
    public void cloudClockIsSetFromThePhoneWhenMoreThanAMinuteApart() {
        clockThreeHoursBehindIsSet(device("Cloud"));
    }

    @Test
    public void inputErrorsShowTheirMessages() {
        Device device = device("station_mode");
        scheduler activity = open(device);
        // The checks fire in this order: days, on time, off time.
        save(activity);
        assertTrue(toasted(R.string.days));
        activity.findViewById(R.id.checkbox_wednesday).performClick();
        save(activity);
        assertTrue(toasted(R.string.on_schedule_time));
        pickTime(activity, R.id.on_time_edit_box, 8, 0);
        save(activity);
        assertTrue(toasted(R.string.off_schedule_time));
        pickTime(activity, R.id.et_off_time, 7, 30);
        // Off and on times are checked as soon as they are picked, with no Save needed: 7:30 is
        // before the 8:00 on time.
        assertTrue(toasted(R.string.off_time_cannot_before_off_time));
        pickTime(activity, R.id.et_off_time, 9, 0);
        // An on time equal to the off time (9:00) is refused as well.
        pickTime(activity, R.id.on_time_edit_box, 9, 0);
        assertTrue(toasted(R.string.on_time_cannot_after_off_time));
        save(activity);
        assertTrue(toasted(R.string.please_select_temp));
        pickTemperature(activity, 45);
        // From the kept 8:00 on time, 12:30 gives 4 h 30 min, over the four-hour limit.
        pickTime(activity, R.id.et_off_time, 12, 30);
        save(activity);
        assertTrue(toasted(R.string.please_select_duration_less_than_4_hours));
    }

    @Test
    public void validScheduleGoesToTheFirstFreeSlotAndViewScheduleListsIt() {
        Device device = device("station_mode");
        Heaters.Heater heater = Heaters.get(device.getMacId());
        // Slot 0 is taken, so the new schedule must land in slot 1.
        heater.schedules[0] = "40303633303C32";
        scheduler activity = open(device);
        addWednesday(activity);
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(WEDNESDAY, heater.schedules[1].toUpperCase());
        assertTrue(ShadowToast.showedToast("Schedule Saved"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewSchedule.class.getName(), next.getComponent().getClassName());
        ViewSchedule list = Robolectric.buildActivity(ViewSchedule.class, next).setup().get();
        TestSupport.idleUntil(() -> ViewScheduleTest.rows(list).size() == 2);
        // The second row lists the new schedule after the one in slot 0.
        assertEquals("Wed 07 : 00 08:30 90 min, 45°C", ViewScheduleTest.rows(list).get(1));
    }

    /** The same schedule as one stored gives same_schedule; a full table delete_one_schedule; the heater is untouched. */
    private static void sameScheduleTwiceAndAFullTable(String mode) {
        Device device = device(mode);
        Heaters.Heater heater = Heaters.get(device.getMacId());
        // The copy sits in slot 3 while slot 0 is empty, so the duplicate check has to scan past
        // the first free slot.
        heater.schedules[3] = WEDNESDAY;
        addWednesday(open(device));
        TestSupport.idleUntil(() -> toasted(R.string.same_schedule));
        // Slot 0 still empty shows that nothing was written.
        assertEquals(EMPTY, heater.schedules[0]);

        for (int i = 0; i < 32; i++) {
            // Fills all 32 slots with distinct entries: 10 + i gives a different two-digit hex
            // field in each, 0A to 29.
            heater.schedules[i] = String.format("0130363030%02X%02X", 10 + i, 30);
        }
        String[] full = heater.schedules.clone();
        addWednesday(open(device));
        TestSupport.idleUntil(() -> toasted(R.string.delete_one_schedule));
        assertEquals(Arrays.asList(full), Arrays.asList(heater.schedules));
    }

    @Test
    public void sameScheduleTwiceAndAFullTableAreRefused() {
        sameScheduleTwiceAndAFullTable("station_mode");
    }

    @Test
    public void droidHeaterTakesTimesFromDroidTimePickerInTensOfMinutes() {
        // As DevicesInAreaActivity hands it on: DBHelper.getDeviceInArea reads the type stored at
        // configuration, the heater's access-point SSID.
        Device plain = device("station_mode");
        // The last argument is the device type, here an SSID that starts with DROID in quotes,
        // which sends the scheduler down its DROID path.
        Device device = new Device("Heater", plain.getMacId(), "127.0.0.1", "station_mode", 1, false, "HomeNet", "\"DROID_4F2A\"");
        Heaters.Heater heater = Heaters.get(device.getMacId());
        scheduler activity = open(device);
        addWednesday(activity);
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The same Wednesday entries stored through the DROID path give a different slot value
        // than WEDNESDAY.
        assertEquals("1030373030092D", heater.schedules[0].toUpperCase());
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof DroidTimePicker));
    }

    @Test
    public void cloudScheduleGoesToTheFirstFreeSlot() {
        Device device = device("Cloud");
        Heaters.Heater heater = Heaters.get(device.getMacId());
        heater.schedules[0] = "40303633303C32";
        scheduler activity = open(device);
        addWednesday(activity);
        // Waits for the cloud write to reach the heater before the screen is expected to move on.
        TestSupport.idleUntil(() -> !heater.schedules[1].equals(EMPTY));
        assertEquals(WEDNESDAY, heater.schedules[1].toUpperCase());
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(toasted(R.string.schedule_saved));
        assertEquals(ViewSchedule.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cloudRefusesTheSameScheduleTwiceAndAFullTable() {
        sameScheduleTwiceAndAFullTable("Cloud");
    }

    /** Half the slots taken: refused as a copy, then refused by the cloud, the user saves again on the same screen. */
    @Test
    public void cloudSavesAgainOnTheSameScreenAfterRefusals() {
        Device device = device("Cloud");
        Heaters.Heater heater = Heaters.get(device.getMacId());
        // Slots 0 to 15 are filled, so the first free slot is 16.
        for (int i = 0; i < 16; i++) {
            heater.schedules[i] = String.format("0130363030%02X%02X", 10 + i, 30);
        }
        heater.schedules[3] = WEDNESDAY;
        scheduler activity = open(device);
        addWednesday(activity);
        TestSupport.idleUntil(() -> toasted(R.string.same_schedule));

        // The heater stops answering, so the save through the cloud fails.
        heater.offline = true;
        pickTemperature(activity, 50);
        save(activity);
        TestSupport.idleUntil(() -> toasted(R.string.network_problem));
        // After the failure no dialog may stay open, or the user could not save again.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

        heater.offline = false;
        save(activity);
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The second save on the same screen uses 50 degrees and lands in slot 16.
        assertEquals("10303730305A32", heater.schedules[16].toUpperCase());
    }
}
