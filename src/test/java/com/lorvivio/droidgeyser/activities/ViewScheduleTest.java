/*
 * Robolectric tests of the ViewSchedule list. Each test fills schedule slots on the Heaters record
 * for a device's MAC and opens ViewSchedule with the heater screen's intent. It then polls with
 * TestSupport.idleUntil until rows() sees the expected count, because the list fills after the
 * activity has started. rows() turns each visible list row into one string, so one assertion
 * checks day labels, times, duration and temperature together. The same scenarios run in
 * "station_mode" and in "Cloud", whose time formats differ, and deleteRow works the delete button
 * and its confirmation dialog.
 */
package com.lorvivio.droidgeyser.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.TestSupport;
import com.lorvivio.droidgeyser.model.Device;

import heater.Heaters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewScheduleTest {

    /** Monday 06:30 for 60 minutes at 50 degrees; Friday and Sunday 18:30 for 90 minutes at 45. */
    private static final String MONDAY = "40303633303C32", FRIDAY_SUNDAY = "05313833305A2D";
    /**
     * Monday to Sunday in that order, so rows() joins a row's white labels in week order, as in
     * "Fri Sun".
     */
    private static final int[] DAYS = {R.id.txt_monday, R.id.txt_tuesday, R.id.txt_wednesday, R.id.txt_thursday,
            R.id.txt_friday, R.id.txt_saturday, R.id.txt_sunday};

    @Before
    public void setUp() {
        TestSupport.startStandIns();
        TestSupport.loopbackWifi();
        TestSupport.wifiConnected();
    }

    /** ViewSchedule as the heater screen opens it. */
    static ViewSchedule open(Device device) {
        Intent intent = SchedulerTest.bundle(ViewSchedule.class, device).putExtra("fromGeyser", true);
        // setup() takes the activity through create, start and resume, so its views exist when
        // rows() is first called.
        return Robolectric.buildActivity(ViewSchedule.class, intent).setup().get();
    }

    /** Each shown row as "days from to duration temperature", the days being those shown in white. */
    static List<String> rows(ViewSchedule activity) {
        ListView list = activity.findViewById(R.id.view_schedule_list);
        List<String> rows = new ArrayList<>();
        // Only rows the ListView has laid out as children are read; these tests never expect more
        // than three.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows whose ll_main is not VISIBLE are skipped, so size() counts only rows that show
            // a schedule.
            if (row.findViewById(R.id.ll_main).getVisibility() != View.VISIBLE) {
                continue;
            }
            StringBuilder text = new StringBuilder();
            for (int day : DAYS) {
                TextView view = row.findViewById(day);
                // Only an exact match with Color.WHITE counts; a label in any other colour adds
                // nothing to the string.
                if (view.getCurrentTextColor() == Color.WHITE) {
                    text.append(view.getText()).append(' ');
                }
            }
            // Each field is followed by a space and trim() drops the last one, which for the
            // Monday slot in station mode gives "Mon 06 : 30 07:30 60 min, 50°C".
            for (int field : new int[]{R.id.from_time, R.id.to_time, R.id.duration, R.id.temp}) {
                text.append(((TextView) row.findViewById(field)).getText()).append(' ');
            }
            rows.add(text.toString().trim());
        }
        return rows;
    }

    private static void deleteRow(ViewSchedule activity, int shownRow) {
        ListView list = activity.findViewById(R.id.view_schedule_list);
        // shown starts at -1 and, because of the &&, rises only for visible rows. The first
        // visible row makes it 0, so shownRow 1 picks the second visible row.
        int shown = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.ll_main).getVisibility() == View.VISIBLE && ++shown == shownRow) {
                row.findViewById(R.id.delete).performClick();
                break;
            }
        }
        // If shownRow is past the visible rows, nothing is clicked and these checks run on
        // whichever dialog was shown last.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.delete_schedule), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Slots 1 and 3 filled; after refresh slot 2 too. Local and cloud rows format times apart. */
    private static void listAndRefresh(String mode, List<String> firstTwo, String added) {
        Device device = SchedulerTest.device(mode);
        Heaters.Heater heater = Heaters.get(device.getMacId());
        // Indexes 0 and 2 are slots 1 and 3, with a gap left so that the refreshed row has to land
        // between them.
        heater.schedules[0] = MONDAY;
        heater.schedules[2] = FRIDAY_SUNDAY;
        ViewSchedule activity = open(device);
        TestSupport.idleUntil(() -> rows(activity).size() == 2);
        assertEquals(firstTwo, rows(activity));
        // Written after the first read, so a third row can only come from the refresh button
        // reading the heater again. Expecting it at index 1 shows that rows follow slot order.
        heater.schedules[1] = SchedulerTest.WEDNESDAY;
        activity.findViewById(R.id.refresh_imageview).performClick();
        TestSupport.idleUntil(() -> rows(activity).size() == 3);
        assertEquals(added, rows(activity).get(1));
    }

    @Test
    public void listShowsEachScheduleWithItsOwnDaysAndRefreshReadsAgain() {
        // Station mode shows the start as "06 : 30" and the end with two digits. Each end is the
        // start plus the duration: 06:30 + 60 min = 07:30 and 18:30 + 90 min = 20:00.
        listAndRefresh("station_mode", Arrays.asList("Mon 06 : 30 07:30 60 min, 50°C", "Fri Sun 18 : 30 20:00 90 min, 45°C"),
                "Wed 07 : 00 08:30 90 min, 45°C");
    }

    @Test
    public void cloudListShowsEachScheduleWithItsOwnDaysAndRefreshReadsAgain() {
        // Cloud rows show the start as "06:30" and drop the end's leading zero (7:30, 8:30), while
        // 20:00 is unchanged.
        listAndRefresh("Cloud", Arrays.asList("Mon 06:30 7:30 60 min, 50°C", "Fri Sun 18:30 20:00 90 min, 45°C"),
                "Wed 07:00 8:30 90 min, 45°C");
    }

    /** A phone whose locale writes other digits, as Arabic does, still shows each row's own days. */
    @Test
    @Config(qualifiers = "ar")
    public void arabicLocaleShowsTheSameDays() {
        Device device = SchedulerTest.device("station_mode");
        Heaters.get(device.getMacId()).schedules[2] = FRIDAY_SUNDAY;
        ViewSchedule activity = open(device);
        TestSupport.idleUntil(() -> rows(activity).size() == 1);
        // Expected with Latin digits and English day names, the same text the default locale
        // gives.
        assertEquals(Arrays.asList("Fri Sun 18 : 30 20:00 90 min, 45°C"), rows(activity));
    }

    /** Deletes the second of two rows (slot 3): that slot is cleared and the list read again. */
    private static void deleteSecondRow(String mode, String remaining) {
        Device device = SchedulerTest.device(mode);
        Heaters.Heater heater = Heaters.get(device.getMacId());
        heater.schedules[0] = MONDAY;
        heater.schedules[2] = FRIDAY_SUNDAY;
        ViewSchedule activity = open(device);
        TestSupport.idleUntil(() -> rows(activity).size() == 2);
        // Visible row 1 is the Fri Sun row, which is held in slot 3 (index 2).
        deleteRow(activity, 1);
        // Waiting for the deleted toast first means the heater has been written before its slots
        // are checked: slot 3 is EMPTY and slot 1 is untouched.
        TestSupport.idleUntil(() -> SchedulerTest.toasted(R.string.schedule_deleted));
        assertEquals(SchedulerTest.EMPTY, heater.schedules[2]);
        assertEquals(MONDAY, heater.schedules[0]);
        // The list is read again after the delete, so only the Monday row remains.
        TestSupport.idleUntil(() -> rows(activity).size() == 1);
        assertEquals(remaining, rows(activity).get(0));
    }

    @Test
    public void deleteClearsTheSlotAfterConfirmationAndReadsTheListAgain() {
        deleteSecondRow("station_mode", "Mon 06 : 30 07:30 60 min, 50°C");
    }

    @Test
    public void cloudDeleteClearsTheSlotAfterConfirmationAndReadsTheListAgain() {
        deleteSecondRow("Cloud", "Mon 06:30 7:30 60 min, 50°C");
    }

    @Test
    public void cloudListLeftBeforeTheDelayedAnswerTakesNoAnswer() {
        Device device = SchedulerTest.device("Cloud");
        Heaters.get(device.getMacId()).schedules[0] = MONDAY;
        Intent intent = SchedulerTest.bundle(ViewSchedule.class, device).putExtra("fromGeyser", true);
        ActivityController<ViewSchedule> controller = Robolectric.buildActivity(ViewSchedule.class, intent).setup();
        ViewSchedule activity = controller.get();
        // Leaving right after the success toast means the answer, which the comment below says is
        // asked for 8 s later, can only come after the activity is gone.
        TestSupport.idleUntil(() -> SchedulerTest.toasted(R.string.success));
        activity.findViewById(R.id.back_arrow_to_scheduler).performClick();
        // The controller runs pause, stop and destroy in lifecycle order, as leaving the screen
        // would.
        controller.pause().stop().destroy();
        // The answer is asked for 8 s after the request
        long end = System.currentTimeMillis() + 12000;
        // Idles on wall-clock time, 12 s against the 8 s delay, so a late answer has time to
        // arrive; the null adapter shows it never filled the list.
        TestSupport.idleUntil(() -> System.currentTimeMillis() > end);
        assertNull(((ListView) activity.findViewById(R.id.view_schedule_list)).getAdapter());
    }
}
