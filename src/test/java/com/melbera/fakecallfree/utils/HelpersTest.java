/*
 * Checks TimeUtils.getTimeString at the edges of each unit, and the SQL that Table and Field build
 * along with the names and arguments they reject.
 */
package com.melbera.fakecallfree.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.brabetor.db.Field;
import com.brabetor.db.Table;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void timeStringsAtEachUnitsEdgeAndPastAMonth() {
        // Parts of a unit are dropped, so 59999 ms, which is 59.999 seconds, shows as 59. No
        // larger unit takes over after days: 2592000000 ms, too big for an int, shows as 30 Days.
        assertEquals("59 Seconds", TimeUtils.getTimeString(59999));
        assertEquals("1 Minutes", TimeUtils.getTimeString(60000));
        assertEquals("59 Minutes", TimeUtils.getTimeString(3599999));
        assertEquals("1 Hours", TimeUtils.getTimeString(3600000));
        assertEquals("23 Hours", TimeUtils.getTimeString(86399999));
        assertEquals("1 Days", TimeUtils.getTimeString(86400000));
        assertEquals("30 Days", TimeUtils.getTimeString(2592000000L));
    }

    @Test
    public void tableAndFieldRules() {
        Table table = new Table("schedule");
        table.add(new Field("id", Field.TYPE_INTEGER, true, true));
        table.add(new Field("callername"));
        // A Field given only a name is TEXT, TYPE_LONG is written as LONG INTEGER, and the two
        // true flags add PRIMARY KEY AUTOINCREMENT.
        table.add(new Field("calldelay", Field.TYPE_LONG));
        assertEquals("CREATE TABLE schedule(id INTEGER PRIMARY KEY AUTOINCREMENT,callername TEXT,calldelay LONG INTEGER);",
                table.toSql());

        assertThrows(IllegalArgumentException.class, () -> new Field("caller name"));
        assertThrows(IllegalArgumentException.class, () -> new Table("my schedule"));
        assertThrows(NullPointerException.class, () -> table.add(null));
        assertThrows(NullPointerException.class, () -> table.add(new Field("")));
    }
}
