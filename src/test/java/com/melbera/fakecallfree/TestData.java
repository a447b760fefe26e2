/*
 * Shared helpers for the Robolectric tests. They reset the app database, give media playback a
 * length, build a sample Schedule and a PNG file, search a view tree for text, and pump the main
 * looper while waiting on background timers. The class keeps no state of its own. freshDatabase
 * and provideSounds change static Robolectric or app state, so they belong in a test's setup.
 */
package com.melbera.fakecallfree;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melbera.fakecallfree.model.Schedule;
import com.melbera.fakecallfree.utils.DatabaseHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

public class TestData {

    /** DatabaseHelper keeps its helper in a static field, which outlives Robolectric's fresh app. */
    public static DatabaseHelper freshDatabase() {
        // Clearing the cached instance makes with build a new helper on this test's application
        // instead of returning the one tied to an earlier test.
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "me", null);
        return DatabaseHelper.with(RuntimeEnvironment.getApplication());
    }

    /** Every data source plays for 10 s, as the phone's sound files would, and the ringer is on. */
    public static void provideSounds() {
        // MediaInfo(10000, 0) gives any source a 10000 ms duration and a 0 ms preparation delay,
        // so players can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_RING, 5, 0);
    }

    /**
     * Builds an incoming-call Schedule with a 30 s call delay, no talk time, vibration on and
     * fixed file paths. The tests pass 0 for a one-shot schedule and 60000 for a repeating one.
     */
    public static Schedule schedule(String name, long repeatDelayMs) {
        Schedule schedule = new Schedule();
        schedule.setCallerName(name);
        schedule.setCallerNumber("555-0100");
        schedule.setCallerPhoto(Uri.parse("/sdcard/photo.jpg"));
        schedule.setCallerVoice(Uri.parse("/sdcard/voice.mp3"));
        schedule.setCallType(Schedule.CALL_TYPE_INCOMING);
        schedule.setCallDelayMs(30000);
        schedule.setRepeatDelayMs(repeatDelayMs);
        schedule.setRingtoneUri(Uri.parse("content://settings/system/ringtone"));
        schedule.setShouldVibrate(true);
        schedule.setTalkTimeMs(0);
        return schedule;
    }

    public static File image(String name, int width, int height) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Compresses an empty ARGB bitmap of the given size to PNG. PNG is lossless, so the
            // quality of 100 has no effect.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Depth-first search from root for the first TextView whose text equals text exactly,
     * returning null when nothing matches. Buttons are found too, because Button extends TextView.
     */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, for the app's real Timer threads. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // The deadline uses wall-clock time because the awaited Timer threads run in real time.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            // There are 50 ms between checks, so a 4000 ms timeout gives about 80 polls before
            // returning false.
            Thread.sleep(50);
        }
        return false;
    }
}
