/*
 * Tests the caller-voice dialog opened from MainActivity. It covers listing music from the media
 * store, previewing a pick, saving the choice or none in Prefs, and recording a new voice file. A
 * small SQLite-backed ContentProvider is registered under the media store authority, so the
 * dialog's queries and inserts see rows with chosen file paths. A shadow that makes
 * MediaRecorder.start throw covers a microphone that cannot be opened. setUp seeds three rows
 * across the external and internal volumes, two of them marked as music.
 */
package com.melbera.fakecallfree.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.melbera.fakecallfree.R;
import com.melbera.fakecallfree.TestData;
import com.melbera.fakecallfree.activity.MainActivity;
import com.melbera.fakecallfree.model.Audio;
import com.melbera.fakecallfree.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CallerVoiceTest {

    private MainActivity activity;
    private Prefs prefs;

    /**
     * The phone's media store as the app's target SDK 28 has it: a row keeps the _data path it is
     * given, which Robolectric's own fake refuses.
     */
    public static class LegacyMediaStore extends ContentProvider {
        /**
         * create(null) opens an in-memory database, so each provider instance starts empty.
         */
        private final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            for (String volume : new String[]{"internal", "external"}) {
                db.execSQL("CREATE TABLE " + volume + "(_display_name TEXT, _data TEXT, is_music INTEGER, mime_type TEXT)");
            }
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The row id from db.insert becomes the last segment of the returned URI.
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Passes selection, args and order through to SQLite, so the app's own WHERE clauses
            // run unchanged. Path segments after the first are ignored.
            return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        TestData.provideSounds();
        // Registers the provider before MainActivity is built, so the activity's resolver calls to
        // the media authority reach it.
        Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        prefs = new Prefs(activity);
        // The test expects two listed entries, so the is_music 0 row is left out.
        music(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "song.mp3", 1);
        music(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "alert.ogg", 0);
        music(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "ring.ogg", 1);
    }

    private void music(Uri table, String name, int isMusic) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        // DATA holds the file path that the dialog saves as the voice, later checked as
        // /sdcard/song.mp3.
        values.put(MediaStore.MediaColumns.DATA, "/sdcard/" + name);
        values.put(MediaStore.Audio.Media.IS_MUSIC, isMusic);
        activity.getContentResolver().insert(table, values);
    }

    private Dialog openVoices() {
        activity.findViewById(R.id.imgVoice).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsMusicPreviewsAndSavesTheChoice() {
        Dialog dialog = openVoices();
        ListView list = dialog.findViewById(R.id.listSounds);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("song.mp3", ((Audio) list.getAdapter().getItem(1)).getName());
        dialog.findViewById(R.id.btnDone).performClick();
        // Done without a pick leaves the stored voice unchanged.
        assertEquals("", prefs.getCallerVoice());

        dialog = openVoices();
        list = dialog.findViewById(R.id.listSounds);
        shadowOf(list).performItemClick(1);
        // Idling runs the queued player work, so the preview is playing when checked.
        ShadowLooper.idleMainLooper();
        MediaPlayer player = ReflectionHelpers.getField(dialog, "mediaPlayer");
        assertTrue(player.isPlaying());
        // Back closes the dialog without saving, and the preview player must be released (state
        // END).
        dialog.onBackPressed();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals("", prefs.getCallerVoice());

        dialog = openVoices();
        shadowOf((ListView) dialog.findViewById(R.id.listSounds)).performItemClick(1);
        dialog.findViewById(R.id.btnDone).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("/sdcard/song.mp3", prefs.getCallerVoice());

        // No Voice stores the string none, the same marker the ringtone setting uses.
        openVoices().findViewById(R.id.btnNoVoice).performClick();
        assertEquals("none", prefs.getCallerVoice());
    }

    @Test
    public void recordsANamedFileAndListsIt() throws Exception {
        Dialog voices = openVoices();
        voices.findViewById(R.id.btnRecord).performClick();
        Dialog recording = ShadowDialog.getLatestDialog();
        EditText name = recording.findViewById(R.id.et_file_name);
        // Record with an empty name shows an error on the field instead of starting.
        recording.findViewById(R.id.btnRecord).performClick();
        assertEquals("Enter Filename", name.getError().toString());

        name.setText("memo");
        recording.findViewById(R.id.btnRecord).performClick();
        View progress = recording.findViewById(R.id.rec_progress_layout);
        // The progress layout becomes visible once recording has started, and it is polled for up
        // to 5 s.
        assertTrue(TestData.waitFor(() -> progress.getVisibility() == View.VISIBLE, 5000));
        // Robolectric's recorder writes nothing; the microphone's file stands here.
        File file = new File(Environment.getExternalStorageDirectory(), "FakeCaller/memo.mp3");
        // createNewFile returns false if the file already exists, which would fail this assertion.
        assertTrue(file.createNewFile());
        recording.findViewById(R.id.btnDone).performClick();

        assertFalse(recording.isShowing());
        ListView list = voices.findViewById(R.id.listSounds);
        // Done is expected to add the recording to the media store and the list, giving three
        // entries with memo.mp3 last.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("memo.mp3", ((Audio) list.getAdapter().getItem(2)).getName());
        // Exactly one media-store row points at the recorded path, so saving inserts it once.
        assertEquals(1, activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getPath()}, null).getCount());

        voices.findViewById(R.id.btnRecord).performClick();
        recording = ShadowDialog.getLatestDialog();
        // Cancel closes a second recording dialog without recording anything.
        recording.findViewById(R.id.btnCancel).performClick();
        assertFalse(recording.isShowing());
    }

    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        @Implementation
        protected void start() {
            throw new IllegalStateException("microphone in use");
        }
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void aBusyMicrophoneClosesTheRecording() throws Exception {
        openVoices().findViewById(R.id.btnRecord).performClick();
        Dialog recording = ShadowDialog.getLatestDialog();
        ((EditText) recording.findViewById(R.id.et_file_name)).setText("memo");
        recording.findViewById(R.id.btnRecord).performClick();
        // The recording dialog is expected to close by itself when start throws.
        assertTrue(TestData.waitFor(() -> !recording.isShowing(), 5000));
    }
}
