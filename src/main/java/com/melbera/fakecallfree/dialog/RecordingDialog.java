/*
 * Dialog that records microphone audio into a named file and reports the file's path. It opens on
 * the file-name form. Record checks that a name was entered and then starts a new thread. That
 * thread builds the path under a FakeCaller folder in external storage, prepares and starts a
 * MediaRecorder, and switches the form to the progress view. Done stops and releases the recorder,
 * adds the file to the MediaStore audio table, passes its path to the Listener and closes. Cancel
 * closes and calls onCancel.
 */
package com.melbera.fakecallfree.dialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.melbera.fakecallfree.R;

import java.io.File;
import java.io.IOException;

public class RecordingDialog extends Dialog implements View.OnClickListener{

  private EditText etFileName;
  private Button btnStartRecording;
  private Button btnCancel;
  private ViewGroup progressLayout;
  private ViewGroup fileNameLayout;
  private Button btnDone;
  /**
   * Path of the file being recorded. It is set on the recording thread and read by Done.
   */
  private String fileUri;
  
  public interface Listener {
    void onDone(String uri);
    void onCancel();
  }
  
  private Listener listener;
  private Thread recordingThread;

  public RecordingDialog(Context context) {
    super(context, R.style.DialogTheme);
    init();
  }

  public Listener getListener() {
    return listener;
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  private void init() {
    setContentView(R.layout.recording_dialog);
    fileNameLayout = findViewById(R.id.rec_filename_layout);
    progressLayout = findViewById(R.id.rec_progress_layout);
    etFileName = findViewById(R.id.et_file_name);
    btnStartRecording = findViewById(R.id.btnRecord);
    btnCancel = findViewById(R.id.btnCancel);
    btnDone = findViewById(R.id.btnDone);
    fileNameLayout.setVisibility(View.VISIBLE);
    progressLayout.setVisibility(View.GONE);
    btnStartRecording.setOnClickListener(this);
    btnCancel.setOnClickListener(this);
    btnDone.setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btnDone:
        // Done does nothing until startRecording has created a recorder.
        if (recorder != null) {
          recorder.stop();
          recorder.release();
          ContentValues values = new ContentValues();

          values.put(MediaStore.MediaColumns.DISPLAY_NAME, etFileName.getText().toString());
          values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
          // The row is flagged with IS_MUSIC, the same filter CustomAudioDialog uses when it lists
          // audio.
          values.put(MediaStore.Audio.Media.IS_MUSIC, true);
          values.put(MediaStore.MediaColumns.DATA, fileUri);

          getContext().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
          
          if (listener != null)
            listener.onDone(fileUri);
          dismiss();
        }
        break;
      case R.id.btnRecord:
        // An empty name shows an inline error and recording does not start.
        if(TextUtils.isEmpty(etFileName.getText().toString())) {
          etFileName.setError("Enter Filename");
        } else {
          startRecording();
        }
        break;
      case R.id.btnCancel:
        dismiss();
        if (listener != null)
          listener.onCancel();
        break;
    }
  }

  MediaRecorder recorder;
  
  private void startRecording() {
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        // Runs off the UI thread, which is why the view change below is posted to progressLayout.
        File sampleDir = new File(Environment.getExternalStorageDirectory(), "FakeCaller");
        if (!sampleDir.isDirectory()) {
          sampleDir.mkdir();
          Log.d("Recording","");
        }
        // The file is named with the typed name plus ".mp3". Done later stores the typed name
        // without the extension as DISPLAY_NAME.
        final File rec = new File(sampleDir, etFileName.getText().toString()+".mp3");
        fileUri = rec.getPath();
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        recorder.setOutputFile(rec.getPath());
        try {
          recorder.prepare();
          recorder.start();
          progressLayout.post(new Runnable() {
            @Override
            public void run() {
              progressLayout.setVisibility(View.VISIBLE);
              fileNameLayout.setVisibility(View.GONE);
            }
          });
          
        } catch (IOException | RuntimeException e) {
          // When prepare or start throws, the recorder is released. onCancel is called and the
          // dialog closed only when a listener is set.
          e.printStackTrace();
          recorder.release();
          if (listener != null) {
            listener.onCancel();
            dismiss();
          }
        }

      }
    };
    
    recordingThread = new Thread(runnable);
    recordingThread.start();
    
  }

}
