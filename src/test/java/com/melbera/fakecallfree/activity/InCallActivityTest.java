package com.melbera.fakecallfree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;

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
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InCallActivityTest {

    private DatabaseHelper helper;

    @Before
    public void setUp() {
        helper = TestData.freshDatabase();
        TestData.provideSounds();
    }

    private ActivityController<InCallActivity> talk(long talkTimeMs) {
        Schedule schedule = TestData.schedule("Alice", 0);
        schedule.setTalkTimeMs(talkTimeMs);
        int id = (int) helper.insertSchedule(schedule);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InCallActivity.class).putExtra("scheduleId", id);
        return Robolectric.buildActivity(InCallActivity.class, intent).setup();
    }

    @Test
    public void playsTheVoiceTicksAndEndsAfterTheTalkTime() throws Exception {
        ActivityController<InCallActivity> controller = talk(2500);
        InCallActivity activity = controller.get();
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(activity, "mediaPlayer")).isPlaying());

        assertTrue(TestData.waitFor(() -> "00:01".equals(MainActivityTest.text(activity, R.id.txtTime)), 1800));
        assertTrue(TestData.waitFor(() -> "00:02".equals(MainActivityTest.text(activity, R.id.txtTime)), 1800));
        assertFalse(activity.isFinishing());
        assertTrue(TestData.waitFor(activity::isFinishing, 1500));
        controller.pause().stop();
    }

    @Test
    public void theEndButtonCloses() {
        ActivityController<InCallActivity> controller = talk(0);
        TestData.withText(controller.get().getWindow().getDecorView(), "End").performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop();
    }
}
