package com.melbera.fakecallfree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.Ringtone;
import android.net.Uri;
import android.os.Vibrator;
import android.widget.ImageView;

import com.melbera.fakecallfree.R;
import com.melbera.fakecallfree.TestData;
import com.melbera.fakecallfree.model.Schedule;
import com.melbera.fakecallfree.utils.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class IncomingActivityTest {

    private DatabaseHelper helper;
    private ShadowVibrator vibrator;

    @Before
    public void setUp() {
        helper = TestData.freshDatabase();
        TestData.provideSounds();
        vibrator = shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
    }

    private ActivityController<IncomingActivity> ring(Schedule schedule) {
        int id = (int) helper.insertSchedule(schedule);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IncomingActivity.class).putExtra("scheduleId", id);
        return Robolectric.buildActivity(IncomingActivity.class, intent).setup();
    }

    private static Ringtone ringtone(IncomingActivity activity) {
        return ReflectionHelpers.getField(activity, "ringtone");
    }

    @Test
    public void ringsAndAcceptOpensTheCall() throws Exception {
        Schedule schedule = TestData.schedule("Alice", 0);
        schedule.setCallerPhoto(Uri.parse(TestData.image("alice.png", 8, 8).getPath()));
        ActivityController<IncomingActivity> controller = ring(schedule);
        IncomingActivity activity = controller.get();

        assertEquals("Alice", MainActivityTest.text(activity, R.id.callerName));
        assertEquals("555-0100", MainActivityTest.text(activity, R.id.callerNumber));
        assertTrue(((ImageView) activity.findViewById(R.id.imgTopView)).getDrawable() instanceof BitmapDrawable);
        assertTrue(ringtone(activity).isPlaying());
        assertTrue(vibrator.isVibrating());

        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        TestData.withText(activity.getWindow().getDecorView(), "Accept").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(InCallActivity.class.getName(), started.getComponent().getClassName());
        int id = started.getIntExtra("scheduleId", 0);
        assertTrue(activity.isFinishing());

        controller.pause().stop();
        assertFalse(ringtone(activity).isPlaying());
        assertFalse(vibrator.isVibrating());
        assertNull(helper.getSchedule(id));
    }

    @Test
    public void leavingKeepsARepeatingScheduleAndStopsVibratingAfterTheRingtoneEnded() {
        ActivityController<IncomingActivity> controller = ring(TestData.schedule("Bob", 60000));
        IncomingActivity activity = controller.get();
        ringtone(activity).stop();

        TestData.withText(activity.getWindow().getDecorView(), "Reject").performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop();

        assertFalse(vibrator.isVibrating());
        assertNotNull(helper.getSchedule(helper.getAllSchedules().get(0).getId()));
    }

    @Test
    public void aMissedCallClosesItselfAfterFiveSeconds() throws Exception {
        Schedule schedule = TestData.schedule("Carol", 0);
        schedule.setCallType(Schedule.CALL_TYPE_MISSED);
        ActivityController<IncomingActivity> controller = ring(schedule);

        assertFalse(TestData.waitFor(controller.get()::isFinishing, 4000));
        assertTrue(TestData.waitFor(controller.get()::isFinishing, 3000));
        controller.pause().stop();
    }
}
