package com.melbera.fakecallfree.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melbera.fakecallfree.utils.DatabaseHelper;

/**
 * This is the receiver which works when alarm is triggered
 * and then shows an incoming call
 *
 */
public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields 0, which fails the check below and goes to the cancel branch.
        int scheduleId = intent.getIntExtra("scheduleId", 0);

        if (scheduleId > 0 && DatabaseHelper.with(context).getSchedule(scheduleId) != null) {
            Intent i = new Intent(context,IncomingActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("scheduleId",scheduleId);

            context.startActivity(i);

        } else {
            // no record of this schedule exist, pointless to receive this action, cancel the alarm and return
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The request code and intent must match the PendingIntent used to set the alarm, so a
            // repeating alarm for a deleted schedule is found and stopped. Extras are not part of
            // that match.
            PendingIntent pi = PendingIntent.getBroadcast(context, scheduleId, intent, 0);

            am.cancel(pi);
        }
    }
}
