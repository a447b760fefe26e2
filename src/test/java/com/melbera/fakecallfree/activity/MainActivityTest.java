package com.melbera.fakecallfree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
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

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private DatabaseHelper helper;

    @Before
    public void setUp() {
        helper = TestData.freshDatabase();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The start: MainActivity launched from the manifest's launcher entry. */
    @Test
    public void startsFromLauncherWithDefaults() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.melbera.fakecallfree");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // With a no-action-bar theme, only the Toolbar set in onCreate can be the action bar.
        assertNotNull(activity.getSupportActionBar());
        assertEquals("Private Number", text(activity, R.id.editName));
        assertEquals("000-000-000", text(activity, R.id.editNumber));
        assertEquals("10 Seconds", text(activity, R.id.txtCurrent));
    }

    private ShadowAlarmManager.ScheduledAlarm save(Prefs prefs) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        prefs.setCallerName("Alice");
        TestData.withText(activity.getWindow().getDecorView(), "Save").performClick();
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    @Test
    public void saveStoresTheSettingsAndSetsAOneShotAlarm() {
        long before = System.currentTimeMillis();
        ShadowAlarmManager.ScheduledAlarm alarm = save(new Prefs(RuntimeEnvironment.getApplication()));

        Schedule saved = helper.getAllSchedules().get(0);
        assertEquals("Alice", saved.getCallerName());
        assertEquals("000-000-000", saved.getCallerNumber());
        assertEquals(10000, saved.getCallDelayMs());
        assertEquals(0, alarm.getType());
        assertEquals(0, alarm.getIntervalMs());
        assertTrue(alarm.getTriggerAtMs() >= before + 10000);
        assertEquals(saved.getId(), shadowOf(alarm.operation).getRequestCode());
        assertEquals(saved.getId(), shadowOf(alarm.operation).getSavedIntent().getIntExtra("scheduleId", 0));
    }

    @Test
    public void saveWithARepeatDelaySetsARepeatingAlarm() {
        Prefs prefs = new Prefs(RuntimeEnvironment.getApplication());
        prefs.setRepeatDelay(60000);
        ShadowAlarmManager.ScheduledAlarm alarm = save(prefs);

        Schedule saved = helper.getAllSchedules().get(0);
        assertEquals(60000, saved.getRepeatDelayMs());
        assertEquals(60000, alarm.getIntervalMs());
        assertEquals(saved.getId(), shadowOf(alarm.operation).getRequestCode());
    }
}
