/*
 * Checks two dialogs under Robolectric: replacing a list dialog's items, from a List or an array,
 * shows them through the ListView's adapter, and the talk-time dialog turns seconds typed into its
 * field into milliseconds.
 */
package com.melbera.fakecallfree.dialog;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melbera.fakecallfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Test
    public void setListItemsShowsTheNewItems() {
        ListDialog dialog = new CustomListDialog(RuntimeEnvironment.getApplication(), new String[]{"a", "b"});
        ListView list = dialog.findViewById(R.id.listView1);

        // Three items replace the two given at construction, so a count of 3 with z at index 2
        // shows the old ones are gone.
        dialog.setListItems(new ArrayList<>(Arrays.asList("x", "y", "z")));
        ListAdapter adapter = list.getAdapter();
        assertEquals(3, adapter.getCount());
        assertEquals("z", adapter.getItem(2));

        dialog.setListItems(new String[]{"w"});
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("w", list.getAdapter().getItem(0));
    }

    @Test
    public void talkTimeIsHandedOnInMilliseconds() {
        TalkTimeDialog dialog = new TalkTimeDialog(RuntimeEnvironment.getApplication());
        // The one-element array lets the lambda store a value; -1 stays if the listener is never
        // called.
        long[] got = {-1};
        dialog.setOnOkListener(time_ms -> got[0] = time_ms);
        dialog.show();
        ((EditText) dialog.findViewById(R.id.editSeconds)).setText("15");
        dialog.findViewById(R.id.btnOk).performClick();
        // 15 seconds times 1000 gives 15000 ms.
        assertEquals(15000, got[0]);
    }
}
