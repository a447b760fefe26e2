/*
 * Lists every stored schedule with its caller photo, name, number and delay, read fresh from the
 * database each time the list is rebuilt. The clear button asks AlarmManager to cancel alarms
 * matching an activity PendingIntent for IncomingActivity, deletes all schedule rows and then
 * rebuilds the list, so it shows empty afterwards. A banner ad is requested on create and made
 * visible only once it loads, and the toolbar's up arrow closes the screen.
 */
package com.melbera.fakecallfree.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.melbera.fakecallfree.R;
import com.melbera.fakecallfree.model.Schedule;
import com.melbera.fakecallfree.utils.DatabaseHelper;
import com.melbera.fakecallfree.utils.TimeUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ListActivity extends AppCompatActivity {

    private ListView listView;
    private ImageButton btnClear;
    private List<Schedule> schedules;
    private ScheduleAdapter adapter;
    private AdView adView;
    private AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        showAds();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        btnClear = findViewById(R.id.btnClear);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

                Intent i = new Intent(ListActivity.this,IncomingActivity.class);

                // AlarmManager.cancel removes any alarm whose PendingIntent matches this one by
                // intent and request code.
                PendingIntent pi = PendingIntent.getActivity(ListActivity.this,0,i,PendingIntent.FLAG_CANCEL_CURRENT);
                am.cancel(pi);

                DatabaseHelper.with(ListActivity.this).deleteAllSchedules();

                updateSchedules();
            }
        });

        listView = findViewById(R.id.listView);
        updateSchedules();

    }

    /**
     * The listener sets the banner visible only in onAdLoaded, so a failed load leaves its layout
     * visibility unchanged.
     */
    private void showAds() {
        // Load the banner ad
        adView = findViewById(R.id.adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Builds a new adapter over a fresh database query instead of changing the old list, so the
     * view mirrors the table at the time of the call.
     */
    private void updateSchedules() {
        schedules = DatabaseHelper.with(this).getAllSchedules();
        adapter = new ScheduleAdapter(ListActivity.this,schedules);
        listView.setAdapter(adapter);
    }


    /**
     * Keeps its own reference to the list passed in, which is the same list given to ArrayAdapter,
     * and reads rows by position from it.
     */
    class ScheduleAdapter extends ArrayAdapter<Schedule> {

        private List<Schedule> objects;

        public ScheduleAdapter(Context context, List<Schedule> objects) {
            super(context, R.layout.schedule_item,objects);
            this.objects = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is, and every field below is set again so it shows none
            // of the previous schedule's data.
            if(convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.schedule_item,parent,false);
            }

            CircleImageView imgCaller = convertView.findViewById(R.id.imgCallerPhoto);
            TextView txtCallerName = convertView.findViewById(R.id.callerName);
            TextView txtCallerNumber = convertView.findViewById(R.id.callerNumber);
            TextView txtTime = convertView.findViewById(R.id.callDelay);

            imgCaller.setImageURI(objects.get(position).getCallerPhoto());
            txtCallerName.setText(objects.get(position).getCallerName());
            txtCallerNumber.setText(objects.get(position).getCallerNumber());
            // The stored delay in milliseconds is turned into display text by TimeUtils.
            txtTime.setText(TimeUtils.getTimeString(objects.get(position).getCallDelayMs()));

            return convertView;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow turned on by setDisplayHomeAsUpEnabled in onCreate;
        // finishing returns to the screen below.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
