/*
 * Follows a fake call from the alarm's broadcast to the end of the conversation. CallReceiver
 * loads the stored schedule and starts IncomingActivity, and its Accept button leads to
 * InCallActivity. Tests insert schedules directly through DatabaseHelper and read the activities'
 * private ringtone and mediaPlayer fields by reflection to see what is playing. One-shot schedules
 * (repeat delay 0) are expected to be deleted once answered, while repeating ones are kept. Timed
 * behaviour is awaited with TestData.waitFor rather than by advancing Robolectric's clock.
 */
package com.melbera.fakecallfree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

/**
 * The alarm's receiver, the incoming-call screen and the in-call screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RingingTest {

    private DatabaseHelper helper;
    private Application app;
    private ShadowVibrator vibrator;

    @Before
    public void setUp() {
        helper = TestData.freshDatabase();
        TestData.provideSounds();
        app = RuntimeEnvironment.getApplication();
        vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
    }

    /** The alarm fires for a stored schedule: CallReceiver starts the incoming call. */
    private ActivityController<IncomingActivity> ring(Schedule schedule) {
        // insertSchedule returns the new row id as a long. It is narrowed to int because the
        // scheduleId extra is read as an int.
        int id = (int) helper.insertSchedule(schedule);
        // Calls the receiver directly, as the alarm's PendingIntent would, with the row id in the
        // scheduleId extra.
        new CallReceiver().onReceive(app, new Intent(app, CallReceiver.class).putExtra("scheduleId", id));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(IncomingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getIntExtra("scheduleId", 0));
        return Robolectric.buildActivity(IncomingActivity.class, started).setup();
    }

    private static Ringtone ringtone(IncomingActivity activity) {
        // Reads the private ringtone field by name, so renaming that field breaks these tests.
        return ReflectionHelpers.getField(activity, "ringtone");
    }

    @Test
    public void alarmRingsAndAcceptOpensTheCall() throws Exception {
        Schedule schedule = TestData.schedule("Alice", 0);
        schedule.setCallerPhoto(Uri.parse(TestData.image("alice.png", 8, 8).getPath()));
        ActivityController<IncomingActivity> controller = ring(schedule);
        IncomingActivity activity = controller.get();

        assertEquals("Alice", MainActivityTest.text(activity, R.id.callerName));
        assertEquals("555-0100", MainActivityTest.text(activity, R.id.callerNumber));
        assertTrue(((ImageView) activity.findViewById(R.id.imgTopView)).getDrawable() instanceof BitmapDrawable);
        assertTrue(ringtone(activity).isPlaying());
        assertTrue(vibrator.isVibrating());
        // Back is ignored while ringing, so the screen must not close.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        TestData.withText(activity.getWindow().getDecorView(), "Accept").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(InCallActivity.class.getName(), started.getComponent().getClassName());
        int id = started.getIntExtra("scheduleId", 0);
        assertTrue(activity.isFinishing());
        // Pausing and stopping should silence the ringtone and the vibration. By then the one-shot
        // schedule must have been deleted.
        controller.pause().stop();
        assertFalse(ringtone(activity).isPlaying());
        assertFalse(vibrator.isVibrating());
        assertNull(helper.getSchedule(id));
    }

    @Test
    public void leavingKeepsARepeatingScheduleAndStopsVibratingAfterTheRingtoneEnded() {
        ActivityController<IncomingActivity> controller = ring(TestData.schedule("Bob", 60000));
        IncomingActivity activity = controller.get();
        // Stopping the ringtone first checks that vibration still ends when the screen closes
        // after the sound has run out.
        ringtone(activity).stop();

        TestData.withText(activity.getWindow().getDecorView(), "Reject").performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop();
        assertFalse(vibrator.isVibrating());
        // The repeat delay is 60000, so the row must survive the rejection.
        assertNotNull(helper.getSchedule(helper.getAllSchedules().get(0).getId()));
    }

    @Test
    public void aMissedCallWithNoRingtoneClosesItselfAfterFiveSeconds() throws Exception {
        Schedule schedule = TestData.schedule("Carol", 0);
        schedule.setCallType(Schedule.CALL_TYPE_MISSED);
        schedule.setRingtoneUri(Uri.parse("none"));
        // Replaces setUp's 10 s media info with none for this test. With the ringtone set to none,
        // the activity should hold no Ringtone at all.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        ActivityController<IncomingActivity> controller = ring(schedule);
        assertNull(ringtone(controller.get()));

        // The call is not finished within 4 s but is finished within 3 s more, so it closes
        // between 4 and 7 s after ringing, around the 5 s in the test name.
        assertFalse(TestData.waitFor(controller.get()::isFinishing, 4000));
        assertTrue(TestData.waitFor(controller.get()::isFinishing, 3000));
        controller.pause().stop();
    }

    @Test
    public void theAlarmOfAMissingScheduleIsCancelled() {
        // Save creates a real schedule and its alarm. Deleting the row afterwards leaves that
        // alarm pointing at a missing schedule.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestData.withText(main.getWindow().getDecorView(), "Save").performClick();
        int id = helper.getAllSchedules().get(0).getId();
        helper.deleteSchedule(id);
        // Drops the activities started so far, so the final check sees only what the receiver
        // starts.
        shadowOf(app).clearNextStartedActivities();

        new CallReceiver().onReceive(app, new Intent(app, CallReceiver.class).putExtra("scheduleId", id));
        // The receiver should cancel the alarm and start no call.
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Stores a one-shot schedule with the given talk time and opens InCallActivity for it
     * directly, skipping the incoming screen.
     */
    private ActivityController<InCallActivity> talk(long talkTimeMs) {
        Schedule schedule = TestData.schedule("Alice", 0);
        schedule.setTalkTimeMs(talkTimeMs);
        int id = (int) helper.insertSchedule(schedule);
        return Robolectric.buildActivity(InCallActivity.class, new Intent(app, InCallActivity.class).putExtra("scheduleId", id)).setup();
    }

    @Test
    public void theCallPlaysTheVoiceTicksAndEndsAfterTheTalkTime() throws Exception {
        ActivityController<InCallActivity> controller = talk(3500);
        InCallActivity activity = controller.get();
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(activity, "mediaPlayer")).isPlaying());

        // Each wait allows 1800 ms for the next one-second tick of the mm:ss timer. With 3500 ms
        // of talk time, the call is still open at 00:02 and must close within 2500 ms more.
        assertTrue(TestData.waitFor(() -> "00:01".equals(MainActivityTest.text(activity, R.id.txtTime)), 1800));
        assertTrue(TestData.waitFor(() -> "00:02".equals(MainActivityTest.text(activity, R.id.txtTime)), 1800));
        assertFalse(activity.isFinishing());
        assertTrue(TestData.waitFor(activity::isFinishing, 2500));
        controller.pause().stop();
    }

    @Test
    public void turningTheScreenAfterTheOneShotScheduleIsGoneEndsTheCall() {
        ActivityController<InCallActivity> controller = talk(0);
        // recreate builds a new instance, as a screen rotation does. With the row deleted, the new
        // instance should finish at once.
        helper.deleteSchedule(controller.get().getIntent().getIntExtra("scheduleId", 0));
        assertTrue(controller.recreate().get().isFinishing());
    }

    @Test
    public void theEndButtonEndsTheCall() {
        ActivityController<InCallActivity> controller = talk(0);
        TestData.withText(controller.get().getWindow().getDecorView(), "End").performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop();
    }
}
