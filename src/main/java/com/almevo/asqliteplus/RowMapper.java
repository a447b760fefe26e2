package com.almevo.asqliteplus;

import android.database.Cursor;

/**
 *
 * @param <T> type of the entity built from a cursor row.
 */
public interface RowMapper<T> {
    /**
     * Builds one entity from the row the cursor is currently positioned on.
     */
    T mapRow(Cursor c);
}
