/*
 * Runs the schedule database helper against a fresh database for each test. One test checks that
 * an inserted schedule reads back field by field under its new id. The other checks that updating
 * or deleting one row leaves another untouched before all rows are cleared.
 */
package com.melbera.fakecallfree.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melbera.fakecallfree.TestData;
import com.melbera.fakecallfree.model.Schedule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private DatabaseHelper helper;

    @Before
    public void setUp() {
        helper = TestData.freshDatabase();
    }

    @Test
    public void insertsAndReadsBackEveryField() {
        // The apostrophe makes a quoted value survive the round trip. 60000 comes back as the
        // repeat delay. The number 555-0100, the 30000 ms call delay and vibration are not set
        // here, so they come from TestData.schedule unchanged.
        Schedule schedule = TestData.schedule("O'Brien", 60000);
        schedule.setCallType(Schedule.CALL_TYPE_MISSED);
        schedule.setTalkTimeMs(5000);
        int id = (int) helper.insertSchedule(schedule);

        assertTrue(id > 0);
        Schedule read = helper.getSchedule(id);
        assertEquals(id, read.getId());
        assertEquals("O'Brien", read.getCallerName());
        assertEquals("555-0100", read.getCallerNumber());
        assertEquals(schedule.getCallerPhoto(), read.getCallerPhoto());
        assertEquals(schedule.getCallerVoice(), read.getCallerVoice());
        assertEquals(Schedule.CALL_TYPE_MISSED, read.getCallType());
        assertEquals(30000, read.getCallDelayMs());
        assertEquals(60000, read.getRepeatDelayMs());
        assertEquals(schedule.getRingtoneUri(), read.getRingtoneUri());
        assertTrue(read.isShouldVibrate());
        assertEquals(5000, read.getTalkTimeMs());
        // No row has the next id, so the lookup yields null rather than a schedule.
        assertNull(helper.getSchedule(id + 1));
    }

    @Test
    public void updatesAndDeletesOnlyTheGivenRow() {
        int alice = (int) helper.insertSchedule(TestData.schedule("Alice", 0));
        int bob = (int) helper.insertSchedule(TestData.schedule("Bob", 0));

        Schedule changed = helper.getSchedule(alice);
        changed.setCallerName("O'Brien");
        changed.setCallDelayMs(90000);
        helper.updateSchedule(changed);
        assertEquals("O'Brien", helper.getSchedule(alice).getCallerName());
        assertEquals(90000, helper.getSchedule(alice).getCallDelayMs());
        assertEquals("Bob", helper.getSchedule(bob).getCallerName());
        // Two rows after the update show it changed the row in place instead of adding one.
        assertEquals(2, helper.getAllSchedules().size());

        helper.deleteSchedule(alice);
        assertNull(helper.getSchedule(alice));
        assertNotNull(helper.getSchedule(bob));

        helper.deleteAllSchedules();
        assertTrue(helper.getAllSchedules().isEmpty());
    }
}
