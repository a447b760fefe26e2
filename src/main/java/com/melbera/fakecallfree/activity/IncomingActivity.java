package com.melbera.fakecallfree.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbera.fakecallfree.R;
import com.melbera.fakecallfree.model.Schedule;
import com.melbera.fakecallfree.utils.DatabaseHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This is the first UI which triggers after defined delay, and
 * provides user with an option to accept the call or reject it
 *
 */
public class IncomingActivity extends Activity {


    private TextView txtCallerName;
    private TextView txtCallerNumber;
    private ImageView imgTopView;
    private LinearLayout llTopView;

    private int scheduleId;
    private DatabaseHelper mHelper;
    private Schedule selSchedule;

    private Ringtone ringtone;
    private Timer runner;
    private Vibrator vibrator;


    /**
     * Back is swallowed so the call can only end by accept, reject or the ring timeout.
     */
    @Override
    public void onBackPressed() {
        // do nothing
        // to override the back press and force user to accept/reject the call
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display on while ringing so the call screen does not go dark.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_incoming);

        mHelper = DatabaseHelper.with(this);

        scheduleId = getIntent().getIntExtra("scheduleId", 0);

        if (scheduleId < 0) {
            finish(); // no schedule id found
        }
        else {
            runner = new Timer();

            selSchedule = mHelper.getSchedule(scheduleId); // get the schedule details
            if (selSchedule == null) {
                finish();
            } else {

                // A missed call rings for 5 seconds and any other type for 20 seconds. The screen
                // then closes on its own.
                if(selSchedule.getCallType() == Schedule.CALL_TYPE_MISSED) {
                    runner.schedule(timer, 5000);
                } else {
                    runner.schedule(timer, 20000);
                }

                // bind the caller details to the UI
                // so that user can see the caller information

                imgTopView = findViewById(R.id.imgTopView);
                if (selSchedule.getCallerPhoto() != null)
                    imgTopView.setImageURI(selSchedule.getCallerPhoto());

                if (selSchedule.getRingtoneUri() != null) {
                    ringtone = RingtoneManager.getRingtone(this, selSchedule.getRingtoneUri());
                    // Null when the ringtone can't be opened, such as the "none" of a silent pick.
                    if (ringtone != null)
                        ringtone.play();
                }
                txtCallerName = findViewById(R.id.callerName);
                txtCallerName.setText(selSchedule.getCallerName());

                txtCallerNumber = findViewById(R.id.callerNumber);
                txtCallerNumber.setText(selSchedule.getCallerNumber());


                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (selSchedule.isShouldVibrate()) {
                    // Values are in ms and alternate off and on: wait 100, buzz 500, pause 100,
                    // buzz 500, pause 100.
                    long[] pattern = {100, 500, 100, 500, 100};
                    // Repeat index 1 loops the pattern from the first 500 ms buzz until cancel().
                    vibrator.vibrate(pattern, 1);
                }
            }
        }

    }


    @Override
    protected void onStop() {
        super.onStop();

        // A one-shot schedule is removed once the ringing screen is left. A repeating one stays so
        // later alarms still find its record.
        if(selSchedule.getRepeatDelayMs() <= 0) {
            // schdule doesnt repeat, delete it
            mHelper.deleteSchedule(scheduleId);
        }

        if(ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
        if (selSchedule.isShouldVibrate())
            vibrator.cancel();

        runner.cancel();
    }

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


    /**
     * Passes the same id on so the in-call screen loads this schedule. finish() ends ringing
     * through onStop.
     */
    public void acceptCall(View v) {
        Intent intent = new Intent(this, InCallActivity.class);
        intent.putExtra("scheduleId", scheduleId);
        startActivity(intent);
        finish();
    }

    public void rejectCall(View v) {
        finish();
    }
}
