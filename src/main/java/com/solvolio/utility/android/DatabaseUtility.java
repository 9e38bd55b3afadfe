package com.solvolio.utility.android;

import android.database.Cursor;
import android.util.Log;

/**
 * Helpers for working with SQLite databases and cursors.
 */
public final class DatabaseUtility {
    private static final String TAG = DatabaseUtility.class.getSimpleName();

    /**
     * Closes the cursor if it is not null, logging rather than throwing any failure.
     */
    public static void closeQuietly(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        try {
            cursor.close();
        } catch (RuntimeException e) {
            Log.w(TAG, "Failed to close cursor", e);
        }
    }
}
