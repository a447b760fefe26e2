/*
 * Exercises the main settings screen and the screens it opens. It covers the default field values
 * at launch and Save writing a Schedule and arming an AlarmManager alarm. It also covers name and
 * number persisting, the time dialog's presets and custom pickers, and the schedule list. setUp
 * resets the database with TestData.freshDatabase, so getAllSchedules().get(0) is the row the test
 * just saved. Building a second activity instance checks what a later launch shows from the stored
 * settings.
 */
package com.melbera.fakecallfree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melbera.fakecallfree.R;
import com.melbera.fakecallfree.TestData;
import com.melbera.fakecallfree.model.Schedule;
import com.melbera.fakecallfree.utils.DatabaseHelper;
import com.melbera.fakecallfree.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private DatabaseHelper helper;

    @Before
    public void setUp() {
        helper = TestData.freshDatabase();
    }

    /**
     * Reads a TextView's text as a String. It is static and package-visible because
     * MoreSettingsActivityTest and RingingTest reuse it.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The start: MainActivity launched from the manifest's launcher entry. */
    @Test
    public void startsFromLauncherWithDefaults() {
        // Resolves the launcher intent from the manifest, so the test fails if MainActivity loses
        // its launcher entry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.melbera.fakecallfree");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // With a no-action-bar theme, only the Toolbar set in onCreate can be the action bar.
        assertNotNull(activity.getSupportActionBar());
        // Defaults with empty Prefs: caller name, caller number and a 10 second delay label.
        assertEquals("Private Number", text(activity, R.id.editName));
        assertEquals("000-000-000", text(activity, R.id.editNumber));
        assertEquals("10 Seconds", text(activity, R.id.txtCurrent));
    }

    /**
     * Opens MainActivity, types Alice into the name field, clicks Save and returns the next alarm
     * the AlarmManager shadow recorded. Callers store Prefs values first so that the saved
     * Schedule picks them up.
     */
    private ShadowAlarmManager.ScheduledAlarm save(Prefs prefs) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Typed with the field still focused, so only Save stores it.
        EditText name = activity.findViewById(R.id.editName);
        name.requestFocus();
        name.setText("Alice");
        TestData.withText(activity.getWindow().getDecorView(), "Save").performClick();
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    @Test
    public void saveStoresTheSettingsAndSetsAOneShotAlarm() {
        // Captured before saving, so the trigger time can be checked as at least now plus the
        // 10000 ms default delay.
        long before = System.currentTimeMillis();
        ShadowAlarmManager.ScheduledAlarm alarm = save(new Prefs(RuntimeEnvironment.getApplication()));

        Schedule saved = helper.getAllSchedules().get(0);
        assertEquals("Alice", saved.getCallerName());
        assertEquals("000-000-000", saved.getCallerNumber());
        assertEquals(10000, saved.getCallDelayMs());
        // Type 0 is AlarmManager.RTC_WAKEUP, and an interval of 0 marks a one-shot alarm.
        assertEquals(0, alarm.getType());
        assertEquals(0, alarm.getIntervalMs());
        assertTrue(alarm.getTriggerAtMs() >= before + 10000);
        // The request code and the scheduleId extra both carry the row id. Distinct request codes
        // keep each schedule's PendingIntent separate, and the extra lets the receiver load the
        // row.
        assertEquals(saved.getId(), shadowOf(alarm.operation).getRequestCode());
        assertEquals(saved.getId(), shadowOf(alarm.operation).getSavedIntent().getIntExtra("scheduleId", 0));
    }

    @Test
    public void saveWithARepeatDelaySetsARepeatingAlarm() {
        Prefs prefs = new Prefs(RuntimeEnvironment.getApplication());
        // A 60000 ms repeat delay should be copied into the schedule and become the alarm's
        // interval.
        prefs.setRepeatDelay(60000);
        ShadowAlarmManager.ScheduledAlarm alarm = save(prefs);

        Schedule saved = helper.getAllSchedules().get(0);
        assertEquals(60000, saved.getRepeatDelayMs());
        assertEquals(60000, alarm.getIntervalMs());
        assertEquals(saved.getId(), shadowOf(alarm.operation).getRequestCode());
    }

    @Test
    public void nameAndNumberAreSavedAndShownAgain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText name = activity.findViewById(R.id.editName);
        EditText number = activity.findViewById(R.id.editNumber);
        // Moving focus from the name field to the number field and then pressing Done are the
        // events expected to store both values, which the second instance reads back.
        name.requestFocus();
        name.setText("Alice");
        number.requestFocus();
        number.setText("555-0100");
        number.onEditorAction(EditorInfo.IME_ACTION_DONE);

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Alice", text(again, R.id.editName));
        assertEquals("555-0100", text(again, R.id.editNumber));
    }

    @Test
    public void timeDialogStoresAPresetOrACustomMoment() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Prefs prefs = new Prefs(activity);
        TestData.withText(activity.getWindow().getDecorView(), "Set time").performClick();
        // There are six presets. Position 3 is labelled 5 Minutes and stores 300000 ms, that is 5
        // × 60 × 1000.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("30 Minutes", list.getAdapter().getItem(5));
        shadowOf(list).performItemClick(3);
        assertEquals(300000, prefs.getDelay());
        assertEquals("5 Minutes", text(activity, R.id.txtCurrent));

        // Custom: a date, then a time, two days and an hour from now.
        activity.openTimeDialog(null);
        // Reopening the dialog and choosing Custom leads to a date picker and then a time picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCustom).performClick();
        Calendar at = Calendar.getInstance();
        // The target is 49 hours ahead. The pickers only resolve minutes, so the stored delay is
        // checked to within 60000 ms.
        at.add(Calendar.HOUR_OF_DAY, 49);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets queued main-thread work run, so the time picker is the latest dialog once the date
        // is confirmed.
        ShadowLooper.idleMainLooper();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        long expected = at.getTimeInMillis() - System.currentTimeMillis();
        assertTrue(Math.abs(prefs.getDelay() - expected) < 60000);
        // A delay of about 49 hours is labelled 2 Days.
        assertEquals("2 Days", text(activity, R.id.txtCurrent));
    }

    @Test
    public void listButtonOpensTheSchedulesWhichClearEmptiesAndUpCloses() throws Exception {
        // Repeat delay is 0. The photo path points to a real PNG so the list row can decode it
        // into a BitmapDrawable.
        Schedule schedule = TestData.schedule("Alice", 0);
        schedule.setCallerPhoto(Uri.parse(TestData.image("alice.png", 8, 8).getPath()));
        helper.insertSchedule(schedule);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnList).performClick();
        // Launches ListActivity with the intent the List button started, which ties the button to
        // that screen.
        ListActivity activity = Robolectric.buildActivity(ListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        ListView list = activity.findViewById(R.id.listView);
        // getView with no recycled view inflates row 0. The call delay of 30000 ms is shown as 30
        // Seconds.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Alice", ((TextView) row.findViewById(R.id.callerName)).getText().toString());
        assertEquals("555-0100", ((TextView) row.findViewById(R.id.callerNumber)).getText().toString());
        assertEquals("30 Seconds", ((TextView) row.findViewById(R.id.callDelay)).getText().toString());
        assertTrue(((ImageView) row.findViewById(R.id.imgCallerPhoto)).getDrawable() instanceof BitmapDrawable);

        // Clear should empty both the adapter and the database, and the home (Up) item then
        // finishes the activity.
        activity.findViewById(R.id.btnClear).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(helper.getAllSchedules().isEmpty());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
