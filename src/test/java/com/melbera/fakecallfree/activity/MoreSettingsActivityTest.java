/*
 * Checks that MoreSettingsActivity shows the stored ringtone, vibrate and call-type values and
 * writes each change back to Prefs. setUp gives media a length through TestData.provideSounds and
 * opens Prefs on the test application, which is the store the activity reads. The single test
 * walks through each control in turn and ends by pressing Up.
 */
package com.melbera.fakecallfree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.melbera.fakecallfree.R;
import com.melbera.fakecallfree.TestData;
import com.melbera.fakecallfree.model.Schedule;
import com.melbera.fakecallfree.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MoreSettingsActivityTest {

    private Prefs prefs;

    @Before
    public void setUp() {
        TestData.provideSounds();
        prefs = new Prefs(RuntimeEnvironment.getApplication());
    }

    /**
     * Clicks a settings row, types the seconds into the dialog it opens and confirms with OK. The
     * stored value is read back in milliseconds, so "30" becomes 30000.
     */
    private void enterSeconds(MoreSettingsActivity activity, int row, String seconds) {
        activity.findViewById(row).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editSeconds)).setText(seconds);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
    }

    @Test
    public void storesEverySettingAndUpCloses() {
        // These are stored before the activity is built, so its initial labels and checked radio
        // button reflect them.
        prefs.setRingtone("none");
        prefs.setVibrate(true);
        prefs.setCallType(Schedule.CALL_TYPE_MISSED);
        MoreSettingsActivity activity = Robolectric.buildActivity(MoreSettingsActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals("NONE", MainActivityTest.text(activity, R.id.txtRingtone));
        assertEquals("ON", MainActivityTest.text(activity, R.id.txtVibrate));
        assertEquals(R.id.radMissed, ((RadioGroup) activity.findViewById(R.id.radioCallType)).getCheckedRadioButtonId());

        // Tapping the vibrate row toggles the stored flag from on to off and updates the label.
        activity.findViewById(R.id.ll_vibrate).performClick();
        assertEquals("OFF", MainActivityTest.text(activity, R.id.txtVibrate));
        assertFalse(prefs.shouldVibrate());

        activity.findViewById(R.id.ll_ringtone).performClick();
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // Any valid ringtone URI works as the picked value. The label should then show that
        // ringtone's title.
        Uri picked = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
        assertEquals(picked.toString(), prefs.getRingtone());
        assertEquals(RingtoneManager.getRingtone(activity, picked).getTitle(activity), MainActivityTest.text(activity, R.id.txtRingtone));
        activity.findViewById(R.id.ll_ringtone).performClick();
        // A result with no picked URI clears the choice, which is stored as the string none and
        // shown as NONE.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals("none", prefs.getRingtone());
        assertEquals("NONE", MainActivityTest.text(activity, R.id.txtRingtone));

        activity.findViewById(R.id.radIncoming).performClick();
        assertEquals(Schedule.CALL_TYPE_INCOMING, prefs.getCallType());
        activity.findViewById(R.id.radMissed).performClick();
        assertEquals(Schedule.CALL_TYPE_MISSED, prefs.getCallType());

        enterSeconds(activity, R.id.ll_repeat, "30");
        // An empty entry is stored as 0 rather than rejected.
        enterSeconds(activity, R.id.ll_talkTime, "");
        assertEquals(30000, prefs.getRepeatDelay());
        assertEquals(0, prefs.getTalkTime());

        shadow.clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
