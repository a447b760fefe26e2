/*
 * Dialog for picking the audio clip of a call: a music item on the device, a new recording, or no
 * voice at all. When the dialog is built, init queries MediaStore for music, internal storage
 * first and then external, and fills a CustomAudioAdapter. Tapping a row stores its position in
 * selected and starts a preview through the single MediaPlayer. Done hands the selected clip's
 * path to the OnDoneListener and No voice hands it the string "none". The record button opens a
 * RecordingDialog, and the finished file is appended to the list.
 */
package com.melbera.fakecallfree.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.melbera.fakecallfree.R;
import com.melbera.fakecallfree.model.Audio;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CustomAudioDialog extends Dialog implements AdapterView.OnItemClickListener {

    private ListView musicList;
    private MediaPlayer mediaPlayer;
    private ImageButton btnDone;
    private ImageButton btnNoVoice;
    private OnDoneListener onDoneListener;

    public CustomAudioDialog(Context context) {
        super(context, R.style.DialogTheme);
        init();
    }

    /**
     * Merges both MediaStore volumes into one list, internal rows first and then external, each in
     * cursor order. The IS_MUSIC not-zero filter leaves out audio rows that are not flagged as
     * music.
     */
    private List<Audio> getAllAudios() {
        List<Audio> list = new ArrayList<>();
        Cursor c = getContext().getContentResolver().query(
                MediaStore.Audio.Media.INTERNAL_CONTENT_URI, new String[]{
                        "*"
                }, MediaStore.Audio.Media.IS_MUSIC + "!=0", null, null);
        Cursor externalCursor = getContext().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                        "*"
                }, MediaStore.Audio.Media.IS_MUSIC + "!=0", null, null);
        // moveToFirst returns false on an empty result, so an empty volume skips the loop and adds
        // nothing.
        if (c.moveToFirst()) {
            do {
                Audio audio = extractAudio(c);
                list.add(audio);
            } while (c.moveToNext());
        }
        if (externalCursor.moveToFirst()) {
            do {
                Audio audio = extractAudio(externalCursor);
                list.add(audio);
            } while (externalCursor.moveToNext());
        }
        // Both cursors are closed only after both have been read into the list.
        c.close();
        externalCursor.close();
        return list;
    }

    /**
     * Reads the current cursor row without moving the cursor. The DATA column's file path, not a
     * content URI, is what later goes to MediaPlayer.setDataSource and to the listener.
     */
    private Audio extractAudio(Cursor c) {
        Audio audio = new Audio();
        audio.setName(c.getString(c
                .getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)));
        audio.setUri(c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA)));
        return audio;
    }

    public OnDoneListener getOnDoneListener() {
        return onDoneListener;
    }

    public void setOnDoneListener(OnDoneListener onDoneListener) {
        this.onDoneListener = onDoneListener;
    }

    /**
     * Receives either a file path taken from the list or the literal "none" for no voice.
     */
    public interface OnDoneListener {
        void onDone(String uri);
    }

    private ImageButton btnRecord;
    private RecordingDialog recordingDialog;

    private void init() {
        setContentView(R.layout.custom_audio_dialog);
        btnRecord = findViewById(R.id.btnRecord);
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new RecordingDialog is made for each tap. Its result is added only when the
                // returned path names an existing regular file, and the new row is then scrolled
                // into view. Adding does not change selected, so the new row must still be tapped
                // before Done will choose it.
                recordingDialog = new RecordingDialog(getContext());
                recordingDialog.setListener(new RecordingDialog.Listener() {
                    @Override
                    public void onDone(String uri) {
                        File file = new File(uri);
                        if (file.isFile()) {
                            Audio audio = new Audio();
                            audio.setName(file.getName());
                            audio.setUri(uri);
                            adapter.add(audio);
                            musicList.setSelection(adapter.getCount() - 1);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                recordingDialog.show();
            }
        });
        // The adapter must exist before the list is given it, because onItemClick and the Done
        // button both read from it.
        adapter = new CustomAudioAdapter(getContext(), getAllAudios());
        musicList = findViewById(R.id.listSounds);
        musicList.setAdapter(adapter);
        btnDone = findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then reports. While selected is still -1 because no row was
                // tapped, Done only closes the dialog and the listener is not called.
                dismiss();
                if (onDoneListener != null && selected >= 0) {
                    Audio audio = adapter.getItem(selected);
                    onDoneListener.onDone(audio.getUri());
                }

            }
        });
        btnNoVoice = findViewById(R.id.btnNoVoice);
        btnNoVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (onDoneListener != null) {
                    onDoneListener.onDone("none");
                }
            }
        });
        musicList.setOnItemClickListener(this);
        mediaPlayer = new MediaPlayer();
    }

    /**
     * Every close, by Done, No voice, Back or an outside tap, passes through here, so the preview
     * player is freed here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mediaPlayer.release();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // selected is updated before playback is tried, so a clip whose preview fails can still be
        // chosen with Done.
        selected = i;
        // reset returns the player to its idle state, so a new data source can be set even while
        // an earlier preview is playing. prepareAsync then starts playback from onPrepared without
        // blocking the UI thread.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(adapter.getItem(i).getUri());
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            // Setup failures are only logged, and the dialog stays open.
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    private ProgressDialog progressDialog;
    private CustomAudioAdapter adapter;
    /**
     * -1 means no row has been tapped yet. It is set in onItemClick and read by the Done button.
     */
    private int selected = -1;


    /**
     * getView takes each row's name from objects, the same list handed to the ArrayAdapter
     * constructor.
     */
    class CustomAudioAdapter extends ArrayAdapter<Audio> {

        private List<Audio> objects;

        public CustomAudioAdapter(Context context, List<Audio> objects) {
            super(context, R.layout.custom_audio_list_adapter, objects);
            this.objects = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when the ListView passes one, and inflates a new row only
            // when it is null.
            if (convertView == null)
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.custom_audio_list_adapter, parent, false);
            TextView txtTitle = convertView.findViewById(R.id.txtTitle);
            txtTitle.setText(objects.get(position).getName());
            return convertView;
        }

    }

}
