package com.melbera.fakecallfree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.melbera.fakecallfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: MainActivity launched from the manifest's launcher entry.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsFromLauncherWithDefaults() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.melbera.fakecallfree");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // With a no-action-bar theme, only the Toolbar set in onCreate can be the action bar.
        assertNotNull(activity.getSupportActionBar());
        assertEquals("Private Number", text(activity, R.id.editName));
        assertEquals("000-000-000", text(activity, R.id.editNumber));
        assertEquals("10 Seconds", text(activity, R.id.txtCurrent));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
