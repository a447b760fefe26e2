package com.melbera.fakecallfree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.melbera.fakecallfree.TestData;
import com.melbera.fakecallfree.utils.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class CallReceiverTest {

    private DatabaseHelper helper;
    private Application app;

    @Before
    public void setUp() {
        helper = TestData.freshDatabase();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void startsTheIncomingCallForAStoredSchedule() {
        int id = (int) helper.insertSchedule(TestData.schedule("Alice", 0));

        new CallReceiver().onReceive(app, new Intent(app, CallReceiver.class).putExtra("scheduleId", id));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(IncomingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getIntExtra("scheduleId", 0));
    }

    @Test
    public void cancelsTheAlarmOfAMissingSchedule() {
        // The alarm as saveSchedule sets it, then its row goes.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestData.withText(main.getWindow().getDecorView(), "Save").performClick();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        int id = helper.getAllSchedules().get(0).getId();
        helper.deleteSchedule(id);
        shadowOf(app).clearNextStartedActivities();

        new CallReceiver().onReceive(app, new Intent(app, CallReceiver.class).putExtra("scheduleId", id));

        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
