/*
 * Shows the screen of a call in progress for the schedule id in the intent, and finishes at once
 * when the id is negative or no stored schedule matches. One Timer runs two tasks: a repeating
 * tick that counts elapsed seconds and shows them as mm:ss, and, when the schedule has a positive
 * talk time, a one-shot task that ends the screen. A MediaPlayer plays the caller voice if one is
 * set. onStop cancels the Timer, which stops both tasks; the player is released in onStop while
 * playing, and in onDestroy.
 */
package com.melbera.fakecallfree.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melbera.fakecallfree.R;
import com.melbera.fakecallfree.model.Schedule;
import com.melbera.fakecallfree.utils.DatabaseHelper;
import com.melbera.fakecallfree.utils.TimeUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This activity is launched when user accepts the call
 * on incoming call screen, this shows the timer
 */
public class InCallActivity extends Activity {

    private CircleImageView imgTopView;
    private DatabaseHelper mHelper;
    private Schedule selSchedule;
    private int scheduleId;
    private MediaPlayer mediaPlayer;
    private Timer runner;
    private TextView txtTime;

    /**
     * Ending the call only closes this screen; no other state is touched.
     */
    public void rejectCall(View v) {
        finish();
    }

    long time = 0;
    /**
     * Runs on the Timer thread, so it posts its work to the view's UI thread, where the counter is
     * both raised and shown. Example: at time 75, min is 1 and sec is 15, giving "01:15"; past 99
     * minutes the minutes field grows to three digits.
     */
    private TimerTask callTimer = new TimerTask() {
        @Override
        public void run() {
            txtTime.post(new Runnable() {
                @Override
                public void run() {
                    // time counts elapsed seconds
                    time++;

                    int min = (int)(time / 60);
                    int sec = (int)(time % 60);

                    String minText = (min > 9) ? min + "" : "0" + min;
                    String secText = (sec > 9) ? sec + "" : "0" + sec;

                    txtTime.setText(minText+":"+secText);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_call);

        mediaPlayer = new MediaPlayer();

        imgTopView = findViewById(R.id.imgTopView);

        mHelper = DatabaseHelper.with(this);
        scheduleId = getIntent().getIntExtra("scheduleId", 0);

        if (scheduleId < 0) {
            finish();
        } else {
            selSchedule = mHelper.getSchedule(scheduleId);
            // A one-shot schedule is deleted once the ringing screen stops, so a screen rebuilt
            // later, such as on rotation, finds no row.
            if (selSchedule == null) {
                finish();
                return;
            }

            if (selSchedule.getCallerPhoto() != null)
                imgTopView.setImageURI(selSchedule.getCallerPhoto());

            txtTime = findViewById(R.id.txtTime);
            runner = new Timer();
            // The first tick comes one period after this call, then one per period.
            runner.schedule(callTimer, TimeUtils.ONE_SEC_MS, TimeUtils.ONE_SEC_MS);

            if (selSchedule.getTalkTimeMs() > 0) {
                // Talk time is a delay in milliseconds; zero or less leaves the call open until
                // the user ends it.
                runner.schedule(timer, selSchedule.getTalkTimeMs());
            }

            if (selSchedule.getCallerVoice() != null) {
                try {
                    // prepare is synchronous, so playback starts before onCreate returns; any
                    // failure is only logged and the call screen stays up without sound.
                    mediaPlayer.setDataSource(selSchedule.getCallerVoice().toString());
                    mediaPlayer.prepare();
                    mediaPlayer.start();

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        runner.cancel();

        if(mediaPlayer.isPlaying()) {
            mediaPlayer.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A player that never started or had already ended is not released in onStop.
        mediaPlayer.release();
    }

    /**
     * finish must run on the UI thread, so the Timer thread hands it over with runOnUiThread.
     */
    private TimerTask timer = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    };
}
