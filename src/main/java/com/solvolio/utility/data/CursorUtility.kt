package com.solvolio.utility.data

import android.database.Cursor

object CursorUtility {
    /**
     * Reads every remaining row of the cursor with the reader, in order.
     */
    fun <T> toList(cursor: Cursor, reader: (Cursor) -> T): List<T> {
        val result = ArrayList<T>()
        while (cursor.moveToNext()) {
            result.add(reader(cursor))
        }
        return result
    }

    /**
     * A reader for the string in a row's first column.
     */
    fun toStringScalar(): (Cursor) -> String {
        return { cursor -> cursor.getString(0) }
    }
}
