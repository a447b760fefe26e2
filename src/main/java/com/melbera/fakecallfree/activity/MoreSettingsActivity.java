/*
 * Screen that reads and writes the call options kept in Prefs: vibration on or off, the ringtone,
 * incoming or missed call type, the repeat delay and the talk time. init attaches the row click
 * handlers and then fills the views from the stored values. A row click does one of three things:
 * it flips the vibration value in place, launches the system ringtone picker, or opens a
 * RepeatDialog. The picker's answer comes back in onActivityResult and a dialog's answer comes
 * back in onOk. The isTalkTime flag, set just before a RepeatDialog opens, tells onOk which of the
 * two time settings the entered seconds belong to.
 */
package com.melbera.fakecallfree.activity;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melbera.fakecallfree.R;
import com.melbera.fakecallfree.dialog.RepeatDialog;
import com.melbera.fakecallfree.model.Schedule;
import com.melbera.fakecallfree.utils.Prefs;
import com.melbera.fakecallfree.utils.TimeUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MoreSettingsActivity extends AppCompatActivity implements View.OnClickListener, RepeatDialog.OnOkListener {

    private Prefs mPrefs;
    private TextView txtShouldVibrate;
    private LinearLayout llRepeat, llShouldVibrate, llTalkTime;
    private TextView txtRingtone;
    private LinearLayout llRingtone;
    private RadioGroup radCallType;
    /**
     * Set in onClick before a RepeatDialog opens and read in onOk. The repeat row and the
     * talk-time row share this activity as their listener, so this flag routes the answer to the
     * right setting.
     */
    private boolean isTalkTime = false;
    private AdView adView;
    private AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        init();
    }

    /**
     * The banner is made visible only when onAdLoaded fires. A load that never succeeds leaves the
     * banner's visibility as the layout set it.
     */
    private void showAds() {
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The RadioGroup listener is attached before the stored call type is applied at the end, so
     * the setChecked call there also runs that listener and writes the same value back to Prefs.
     */
    private void init() {
        showAds();
        mPrefs = new Prefs(this);
        llRepeat = findViewById(R.id.ll_repeat);
        llRingtone = findViewById(R.id.ll_ringtone);
        llShouldVibrate = findViewById(R.id.ll_vibrate);
        llTalkTime = findViewById(R.id.ll_talkTime);

        llShouldVibrate.setOnClickListener(this);
        llRepeat.setOnClickListener(this);
        llRingtone.setOnClickListener(this);
        llTalkTime.setOnClickListener(this);

        txtRingtone = findViewById(R.id.txtRingtone);
        txtShouldVibrate = findViewById(R.id.txtVibrate);
        radCallType = findViewById(R.id.radioCallType);
        radCallType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Starts as incoming, so any checked id other than the two buttons stores
                // incoming. For example, checking radMissed stores CALL_TYPE_MISSED.
                int val = Schedule.CALL_TYPE_INCOMING;
                switch (i) {
                    case R.id.radIncoming:
                        val = Schedule.CALL_TYPE_INCOMING;
                        break;
                    case R.id.radMissed:
                        val = Schedule.CALL_TYPE_MISSED;
                        break;
                }
                mPrefs.setCallType(val);
            }
        });

        if (mPrefs.shouldVibrate()) {
            txtShouldVibrate.setText("ON");
        } else {
            txtShouldVibrate.setText("OFF");
        }

        // The stored string is either the literal "none", which onActivityResult writes when the
        // picker returns no URI, or a ringtone URI string. Only the URI case is resolved to a
        // title through RingtoneManager.
        String ringtone = mPrefs.getRingtone();
        if (ringtone.equalsIgnoreCase("none")) {
            txtRingtone.setText("NONE");
        } else {
            Ringtone currentRingtone = RingtoneManager.getRingtone(this, Uri.parse(mPrefs.getRingtone()));
            String name = currentRingtone.getTitle(this);
            txtRingtone.setText(name);
        }

        // Any stored call type other than CALL_TYPE_INCOMING checks the missed button.
        int callType = mPrefs.getCallType();
        if (callType == Schedule.CALL_TYPE_INCOMING) {
            ((RadioButton) findViewById(R.id.radIncoming)).setChecked(true);
        } else {
            ((RadioButton) findViewById(R.id.radMissed)).setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_vibrate:
                // Toggles the stored flag and then reads it again for the label, so the text shows
                // what Prefs now holds.
                mPrefs.setVibrate(!mPrefs.shouldVibrate());
                txtShouldVibrate.setText(mPrefs.shouldVibrate() ? "ON" : "OFF");
                break;
            case R.id.ll_ringtone:
                // Request code 0 is the value onActivityResult matches to handle the chosen
                // ringtone.
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                startActivityForResult(intent, 0);
                break;
            case R.id.ll_repeat:
                // The flag must be set before the dialog shows, because onOk reads it only when OK
                // is pressed.
                isTalkTime = false;
                RepeatDialog repeatDialog = new RepeatDialog(this);
                repeatDialog.setOnOkListener(this);
                repeatDialog.show();
                break;
            case R.id.ll_talkTime:
                isTalkTime = true;
                RepeatDialog talkDialog = new RepeatDialog(this);
                talkDialog.setOnOkListener(this);
                talkDialog.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves both the stored ringtone and the label unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    Ringtone ringtone;
                    Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    // A null picked URI means silence was chosen. It is stored as "none", the same
                    // marker init checks for.
                    if (uri != null) {
                        mPrefs.setRingtone(uri.toString());
                        ringtone = RingtoneManager.getRingtone(this, uri);
                        txtRingtone.setText(ringtone.getTitle(this));
                    } else {
                        mPrefs.setRingtone("none");
                        txtRingtone.setText("NONE");
                    }
                    break;

            }

        }
    }

    @Override
    public void onOk(long seconds) {
        // Seconds are scaled by TimeUtils.ONE_SEC_MS before storing. For example, entering 30
        // stores 30 * ONE_SEC_MS as either the repeat delay or the talk time.
        if (!isTalkTime)
            mPrefs.setRepeatDelay(seconds * TimeUtils.ONE_SEC_MS);
        else
            mPrefs.setTalkTime(seconds * TimeUtils.ONE_SEC_MS);
    }
}
