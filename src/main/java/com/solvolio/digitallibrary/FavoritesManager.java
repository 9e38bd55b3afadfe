package com.solvolio.digitallibrary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvolio.utility.ParametersDictionary;
import com.solvolio.utility.android.ApplicationUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The user's favorites, kept in favorites.db in the order they were made. Each favorite keeps its
 * app command in saved form, so favorites can be found by patterns over that text.
 */
public final class FavoritesManager {
    private static FavoritesManager s_instance;

    private final FavoritesOpenHelper m_openHelper;

    public static synchronized FavoritesManager getInstance() {
        if (s_instance == null) {
            s_instance = new FavoritesManager(ApplicationUtility.getApplicationContext());
        }
        return s_instance;
    }

    private FavoritesManager(Context context) {
        m_openHelper = new FavoritesOpenHelper(context);
    }

    public List<FavoriteItem> getFavorites() {
        return query(null, null);
    }

    /**
     * The favorites whose saved app command matches any of the SQL LIKE patterns, or whose title
     * matches any of the title patterns.
     */
    public List<FavoriteItem> getFavoritesLike(List<String> appCommandPatterns, List<String> titlePatterns) {
        List<String> clauses = new ArrayList<>();
        List<String> args = new ArrayList<>();
        for (String pattern : appCommandPatterns) {
            clauses.add("AppCommand like ?");
            args.add(pattern);
        }
        for (String pattern : titlePatterns) {
            clauses.add("Title like ?");
            args.add(pattern);
        }
        if (clauses.isEmpty()) {
            return new ArrayList<>();
        }
        return query(String.join(" or ", clauses), args.toArray(new String[0]));
    }

    /**
     * @param folderId the folder to put the favorite in; null for the top level
     */
    public void createFavorite(ParametersDictionary appCommand, String folderId, String title) {
        ContentValues values = new ContentValues();
        values.put("FavoriteId", UUID.randomUUID().toString());
        values.put("FolderId", folderId);
        values.put("Title", title);
        values.put("AppCommand", appCommand.toString());
        m_openHelper.getWritableDatabase().insertOrThrow("Favorites", null, values);
    }

    public void rename(String id, String title) {
        ContentValues values = new ContentValues();
        values.put("Title", title);
        m_openHelper.getWritableDatabase().update("Favorites", values, "FavoriteId = ?", new String[] { id });
    }

    public void deleteItem(String id) {
        m_openHelper.getWritableDatabase().delete("Favorites", "FavoriteId = ?", new String[] { id });
    }

    private List<FavoriteItem> query(String selection, String[] selectionArgs) {
        List<FavoriteItem> favorites = new ArrayList<>();
        Cursor cursor = m_openHelper.getReadableDatabase().query("Favorites",
            new String[] { "FavoriteId", "Title", "AppCommand" }, selection, selectionArgs, null, null, "RecordId");
        try {
            while (cursor.moveToNext()) {
                favorites.add(new FavoriteItem(cursor.getString(0), cursor.getString(1),
                    new ParametersDictionary(cursor.getString(2))));
            }
        } finally {
            cursor.close();
        }
        return favorites;
    }

    private static final class FavoritesOpenHelper extends SQLiteOpenHelper {
        FavoritesOpenHelper(Context context) {
            super(context, "favorites.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table Favorites (RecordId integer primary key autoincrement,"
                + "FavoriteId text not null unique, FolderId text, Title text not null, AppCommand text not null);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
