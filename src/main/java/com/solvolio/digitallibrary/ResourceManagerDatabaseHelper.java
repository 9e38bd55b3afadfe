package com.solvolio.digitallibrary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of installed resources: one record per installed resource version with the path of
 * its file. Records of replaced or removed versions are marked for deletion until their files are
 * gone.
 */
public final class ResourceManagerDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "resourcemanager.db";
    private static final int DATABASE_VERSION = 1;
    private static final String COLUMNS = "RecordId, ResourceId, Version, ResourcePath";

    private Integer m_upgradedVersion;

    public ResourceManagerDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table InstalledResources (RecordId integer primary key autoincrement,"
            + "ResourceId text not null, Version text not null, ResourcePath text not null,"
            + "MarkedForDeletion integer not null default 0);");
        db.execSQL("create index InstalledResources_ResourceId on InstalledResources(ResourceId);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        m_upgradedVersion = oldVersion;
    }

    /**
     * The schema version the database was upgraded from when it was opened; null when it needed no
     * upgrade.
     */
    public Integer getUpgradedVersion() {
        getWritableDatabase();
        return m_upgradedVersion;
    }

    /**
     * The newest record of the resource that is not marked for deletion, or an empty cursor.
     */
    public Cursor getInstalledResource(SQLiteDatabase db, String resourceId) {
        return db.rawQuery("select " + COLUMNS + " from InstalledResources"
            + " where ResourceId = ? and MarkedForDeletion = 0 order by RecordId desc limit 1",
            new String[] { resourceId });
    }

    /**
     * Every record not marked for deletion, oldest first.
     */
    public Cursor getInstalledResources(SQLiteDatabase db) {
        return db.rawQuery("select " + COLUMNS + " from InstalledResources"
            + " where MarkedForDeletion = 0 order by RecordId", null);
    }

    /**
     * Adds a record for an installed version. With markOthersForDeletion, the resource's earlier
     * records are marked for deletion in the same transaction, so the new version replaces them.
     */
    public boolean submitRecord(SQLiteDatabase db, String resourceId, String version,
                                String resourcePath, boolean markOthersForDeletion) {
        boolean submitted = false;
        db.beginTransaction();
        try {
            if (markOthersForDeletion) {
                markResourceForDeletion(db, resourceId);
            }

            ContentValues values = new ContentValues();
            values.put("ResourceId", resourceId);
            values.put("Version", version);
            values.put("ResourcePath", resourcePath);
            values.put("MarkedForDeletion", 0);
            if (db.insert("InstalledResources", null, values) != -1) {
                db.setTransactionSuccessful();
                submitted = true;
            }
        } finally {
            db.endTransaction();
        }
        return submitted;
    }

    public void markResourceForDeletion(SQLiteDatabase db, String resourceId) {
        ContentValues values = new ContentValues();
        values.put("MarkedForDeletion", 1);
        db.update("InstalledResources", values, "ResourceId = ?", new String[] { resourceId });
    }

    /**
     * Column 0 is the record id, for deleteRecord.
     */
    public Cursor getRecordsMarkedForDeletion(SQLiteDatabase db) {
        return db.rawQuery("select " + COLUMNS + " from InstalledResources"
            + " where MarkedForDeletion = 1 order by RecordId", null);
    }

    public void deleteRecord(SQLiteDatabase db, long recordId) {
        db.delete("InstalledResources", "RecordId = ?", new String[] { String.valueOf(recordId) });
    }
}
