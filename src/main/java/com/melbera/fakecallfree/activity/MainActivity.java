/*
 * Collects the details of a fake call and schedules it. The caller name and number, photo, voice,
 * delay and other settings are kept in Prefs, which the input listeners write and saveSchedule
 * reads; saveSchedule copies them into a Schedule, stores it through DatabaseHelper and sets an
 * alarm that later broadcasts the new row id to CallReceiver. A photo comes from the gallery or
 * camera through EasyImage and then goes through a square crop before its path is stored. A banner
 * ad loads on start, and an interstitial is loaded for display when the user backs out.
 */
package com.melbera.fakecallfree.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melbera.fakecallfree.R;
import com.melbera.fakecallfree.dialog.CustomAudioDialog;
import com.melbera.fakecallfree.dialog.ListDialog;
import com.melbera.fakecallfree.model.Schedule;
import com.melbera.fakecallfree.utils.DatabaseHelper;
import com.melbera.fakecallfree.utils.Prefs;
import com.melbera.fakecallfree.utils.TimeUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;

import pl.aprilapps.easyphotopicker.EasyImage;

public class MainActivity extends AppCompatActivity implements
        View.OnClickListener, ListDialog.OnItemSelectedListener {


    private EditText editCallerName;
    private EditText editCallerNumber;
    private Toolbar toolbar;
    private ImageView imgPhoto;
    private ImageView imgVoice;
    private TextView txtCurrentDelay;
    private ImageButton btnList;
    /**
     * Order must match the positions handled in itemSelected: index 0 is 10000 ms and index 5 is
     * 1800000 ms.
     */
    private String[] timeStrings = {"10 Seconds","30 Seconds","1 Minute","5 Minutes",
            "15 Minutes","30 Minutes"};


    /**
     * Created in init before any listener is set; every handler and saveSchedule read and write
     * the caller settings through it, so values set here are what saveSchedule later puts in a
     * schedule.
     */
    private Prefs mPrefs = null;
    /**
     * The photo-source dialog is kept in a field so the gallery and camera clicks, which arrive in
     * onClick, can dismiss it.
     */
    private Dialog dialog;
    private AdView adView;
    private AdRequest adRequest;
    /**
     * Loaded in init and shown in onBackPressed only if loading has finished.
     */
    private InterstitialAd fullAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        init();
        DatabaseHelper.with(this);
    }


    /**
     * The listener's overrides only call super, so load failures and closes get no handling here;
     * one request is made, on create.
     */
    private void loadFullAd() {
        fullAd = new InterstitialAd(this);
        fullAd.setAdUnitId(getResources().getString(R.string.admob_full_ad));

        fullAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
        fullAd.loadAd(new AdRequest.Builder().build());
    }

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
     * Order matters: Prefs must exist before the fields are filled from it and before any listener
     * can write to it; the stored photo is shown only when its saved path is not empty.
     */
    private void init(){
        showAds();
        loadFullAd();
        // Pictures taken or picked by EasyImage go in a FakeCaller folder in the app's own
        // external files directory.
        EasyImage.configuration(this)
                .setImagesFolderName("FakeCaller")
                .saveInAppExternalFilesDir();
        mPrefs = new Prefs(this);
        imgPhoto = findViewById(R.id.imgPhoto);
        imgVoice = findViewById(R.id.imgVoice);
        txtCurrentDelay = findViewById(R.id.txtCurrent);
        editCallerName = findViewById(R.id.editName);
        editCallerNumber = findViewById(R.id.editNumber);
        editCallerName.setText(mPrefs.getCallerName());
        editCallerNumber.setText(mPrefs.getCallerNumber());
        btnList = findViewById(R.id.btnList);
        btnList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this,ListActivity.class);
                startActivity(intent);
            }
        });

        // The name is saved only when the field loses focus, not when it gains it.
        editCallerName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String s = ((EditText)v).getText().toString();
                    mPrefs.setCallerName(s);
                }
            }
        });

        // Done also saves the name; returning false does not consume the action, so the keyboard's
        // default Done handling still runs.
        editCallerName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String s = v.getText().toString();
                    mPrefs.setCallerName(s);
                }
                return false;
            }
        });

        // Unlike the name field, the number is saved on every focus change, gaining or losing.
        editCallerNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String s = ((EditText)v).getText().toString();
                mPrefs.setCallerNumber(s);
            }
        });

        editCallerNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String s = v.getText().toString();
                    mPrefs.setCallerNumber(s);
                }
                return false;
            }
        });

        imgPhoto.setOnClickListener(this);
        imgVoice.setOnClickListener(this);
        txtCurrentDelay.setText(TimeUtils.getTimeString(mPrefs.getDelay()));

        if (!TextUtils.isEmpty(mPrefs.getCallerPhoto())) {
            imgPhoto.setImageURI(Uri.parse(mPrefs.getCallerPhoto()));
        }
    }

    public void openMoreSettings(View v) {
        Intent intent = new Intent(this, MoreSettingsActivity.class);
        startActivity(intent);
    }

    /**
     * The activity is both the item listener, whose itemSelected maps a preset position to a
     * delay, and the receiver of a custom time through onSet; either path stores the delay in
     * Prefs and refreshes the label from it.
     */
    public void openTimeDialog(View v) {
        ListDialog dialog = new ListDialog(this,timeStrings);
        dialog.setOnButtonClickListener(this);
        dialog.setOnItemSelectedListener(this);
        dialog.setTimeSetListener(new ListDialog.OnTimeSetListener() {
            @Override
            public void onSet(long time) {
                mPrefs.setCallDelay(time);
                txtCurrentDelay.setText(TimeUtils.getTimeString(mPrefs.getDelay()));
            }
        });
        dialog.show();
    }

    public void saveSchedule(View v) {
        // A field that still has focus has not stored its text yet.
        mPrefs.setCallerName(editCallerName.getText().toString());
        mPrefs.setCallerNumber(editCallerNumber.getText().toString());
        // Every field is read back from Prefs rather than from the views, so settings not edited
        // on this screen, such as ringtone, vibration, repeat and talk time, come along too.
        Schedule schedule = new Schedule();
        schedule.setCallDelayMs(mPrefs.getDelay());
        schedule.setCallerName(mPrefs.getCallerName());
        schedule.setCallerNumber(mPrefs.getCallerNumber());
        schedule.setCallerPhoto(Uri.parse(mPrefs.getCallerPhoto()));
        schedule.setCallerVoice(Uri.parse(mPrefs.getCallerVoice()));
        schedule.setCallType(mPrefs.getCallType());
        schedule.setRepeatDelayMs(mPrefs.getRepeatDelay());
        schedule.setRingtoneUri(Uri.parse(mPrefs.getRingtone()));
        schedule.setShouldVibrate(mPrefs.shouldVibrate());
        schedule.setTalkTimeMs(mPrefs.getTalkTime());

        // The new row id, cast to int, becomes the key of the alarm; a non-positive id schedules
        // nothing.
        int insertId = (int)DatabaseHelper.with(this).insertSchedule(schedule);

        if(insertId > 0) {
            // The id is both the extra CallReceiver reads and the request code, so two schedules
            // yield distinct PendingIntents and one alarm does not replace another; with the same
            // request code for both, the second set would overwrite the first.
            Intent i = new Intent(this,CallReceiver.class);
            i.putExtra("scheduleId",insertId);

            PendingIntent pi = PendingIntent.getBroadcast(this,insertId,i,0);
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

            if(schedule.getRepeatDelayMs() > 0) {
                // RTC_WAKEUP uses wall-clock time and wakes the device. Example: a delay of 30000
                // fires 30 s from now and then repeats about every repeat delay.
                am.setInexactRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis() + schedule.getCallDelayMs(),
                        schedule.getRepeatDelayMs(),pi);
            } else {
                // One-shot alarm at the same wall-clock time; IncomingActivity deletes a
                // non-repeating schedule when its ringing screen stops.
                am.set(AlarmManager.RTC_WAKEUP,System.currentTimeMillis() + schedule.getCallDelayMs(),pi);
            }
        }

    }


    /**
     * Handles the two image views and the two buttons of the photo-source dialog; any other id
     * falls through the switch with no effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgPhoto:
                dialog = new Dialog(this,R.style.DialogTheme);
                dialog.setContentView(R.layout.select_picture_layout);
                dialog.findViewById(R.id.btnGallery).setOnClickListener(this);
                dialog.findViewById(R.id.btnCamera).setOnClickListener(this);
                dialog.show();
                break;
            case R.id.imgVoice:
                CustomAudioDialog audioDialog = new CustomAudioDialog(this);
                audioDialog.setOnDoneListener(new CustomAudioDialog.OnDoneListener() {
                    @Override
                    public void onDone(String uri) {
                        // The chosen voice URI is stored only when the dialog reports done.
                        mPrefs.setCallerVoice(uri);
                    }
                });
                audioDialog.show();
                break;
            case R.id.btnGallery:
                // The second argument is an EasyImage type value passed back in its callbacks; the
                // dialog is dismissed right after the picker opens.
                EasyImage.openGallery(this,0);
                dialog.dismiss();
                break;
            case R.id.btnCamera:
                EasyImage.openCamera(this,1);
                dialog.dismiss();
                break;
        }
    }

    /**
     * Results pass through two stages: EasyImage handles the picker result and sends the picked
     * file to runCropImage, and the crop screen later returns with request code 10 and its output
     * path in the image-path extra. Only that second result, when OK with a non-null path, stores
     * and shows the photo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new EasyImage.Callbacks() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                Toast.makeText(MainActivity.this,e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onImagePicked(File file, EasyImage.ImageSource imageSource, int i) {
                runCropImage(file.getPath());
            }

            @Override
            public void onCanceled(EasyImage.ImageSource imageSource, int i) {

            }
        });

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10:
                    String path = data.getStringExtra("image-path");
                    if (path != null) {
                        mPrefs.setCallerPhoto(path);
                        imgPhoto.setImageURI(Uri.parse(path));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void runCropImage(String filePath) {

        // create explicit intent
        Intent intent = new Intent(this, CropImage.class);

        // tell CropImage activity to look for image to crop
        intent.putExtra("image-path", filePath);

        // allow CropImage activity to rescale image
        intent.putExtra("scale", true);

        // fix the aspect ratio to 1:1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // Request code 10 is the value onActivityResult matches to take the cropped image's path.
        startActivityForResult(intent, 10);
    }

    /**
     * Maps a preset position to a delay in milliseconds. Example: position 3 gives 300000, that is
     * 5 minutes; a position outside 0 to 5 leaves the delay at 0. The label is then refreshed from
     * the value read back from Prefs.
     */
    @Override
    public void itemSelected(int itemPosition) {
        long delay = 0;

        switch (itemPosition) {
            case 0: // 10 Seconds
                delay = 10000;
                break;
            case 1: // 30 Seconds
                delay = 30000;
                break;
            case 2: // 1 Minute
                delay = 60000;
                break;
            case 3: // 5 Minutes
                delay = 300000;
                break;
            case 4: // 15 Minutes
                delay = 900000;
                break;
            case 5: // 30 Minutes
                delay = 1800000;
                break;
        }

        mPrefs.setCallDelay(delay);
        txtCurrentDelay.setText(TimeUtils.getTimeString(mPrefs.getDelay()));
    }

    /**
     * The interstitial opens only if it has finished loading, and super still runs, so the
     * activity finishes behind it.
     */
    @Override
    public void onBackPressed() {
        if(fullAd.isLoaded()) {
            fullAd.show();
        }
        super.onBackPressed();
    }
}
