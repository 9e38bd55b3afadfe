/*
 * Keeps a SQLite record of the media files ("baggage") attached to resources, keyed by resource id
 * and version, and drives their download through the platform DownloadManager. Reads create
 * missing rows from the resource's media metadata. They also repair LOCAL rows whose size or path
 * is missing, using the file found on disk. A download is queued to a cache directory; when the
 * completion broadcast arrives, the file is renamed into the permanent baggage directory and
 * recorded as LOCAL. Cancels, failures and a resource turning remote move rows back to REMOTE.
 * Queued work runs one task at a time on a background HandlerThread, and changes made through
 * setDownloadState and incorporateBaggageInfo are pushed to registered listeners.
 */
package com.solvolio.digitallibrary;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.ResourceDownloadManager;
import com.solvolio.utility.MediaUtility;
import com.solvolio.utility.OurPredicate;
import com.solvolio.utility.RunnableOfT2;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.CrashUtility;
import com.solvolio.utility.android.DatabaseUtility;
import com.solvolio.utility.android.DirectoryUtility;
import com.solvolio.utility.android.ThreadUtility;

import java.io.File;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class ResourceBaggageManager {
    private static final String TAG = "ResourceBaggageManager";

    /**
     * Created eagerly when the class is first loaded, so the thread start, startup reset and
     * receiver registration in the constructor happen once per process.
     */
    private static ResourceBaggageManager s_instance = new ResourceBaggageManager();

    /**
     * Each constant is stored as its int value in the Baggage.DownloadState column; REMOTE is 0,
     * which removeAllBaggage's query compares against as a literal.
     */
    public enum FileDownloadState {
        REMOTE(0), LOCAL(1), DOWNLOADING(2);

        private final int m_value;

        FileDownloadState(int value) {
            m_value = value;
        }

        public int value() {
            return m_value;
        }

        /**
         * Maps a stored column value back to a constant by linear search over the three constants;
         * any value other than 0, 1 or 2 throws IllegalArgumentException.
         */
        public static FileDownloadState valueOf(int value) {
            for (FileDownloadState fileDownloadValue : FileDownloadState.values()) {
                if (fileDownloadValue.value() == value)
                    return fileDownloadValue;
            }
            throw new IllegalArgumentException("Unknown FileDownloadState value");
        }
    }

    /**
     * Called synchronously on whichever thread made the change: setDownloadState only runs on the
     * background thread, while incorporateBaggageInfo runs on its caller's thread.
     */
    public static interface ResourceBaggageDownloadStateListener {
        void onBaggageDownloadStateChanged(String baggageName, FileDownloadState downloadState);
    }

    public static ResourceBaggageManager getInstance() {
        return s_instance;
    }

    private ResourceBaggageManager() {
        // A dedicated low-priority looper thread; everything posted to m_backgroundHandler runs
        // here in posting order, which orders the state writes made by downloads, cancels and
        // completion handling.
        HandlerThread handlerThread = new HandlerThread("ResourceBaggageManager", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        m_backgroundHandler = new Handler(handlerThread.getLooper());
        m_uiHandler = new Handler(Looper.getMainLooper());
        m_downloadStateListeners = Sets.newHashSet();

        // Posted rather than run inline, and it is the first task on the fresh queue, so the reset
        // finishes before any later posted work such as a download request.
        m_backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                resetDownloadStates();
            }
        });

        m_downloadManager =
            (DownloadManager) ApplicationUtility.getApplicationContext().getSystemService(
                    Context.DOWNLOAD_SERVICE);

        // Registered with the application context so system-wide DownloadManager broadcasts reach
        // this singleton for the life of the process.
        IntentFilter downloadFilter = new IntentFilter();
        downloadFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        downloadFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        ApplicationUtility.getApplicationContext().registerReceiver(m_receiver, downloadFilter);

        // The same receiver also listens on the in-process LocalBroadcastManager, which is where
        // it picks up the resource download-state action used to drop baggage when a resource
        // becomes remote.
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        filter.addAction("ILibraryCatalog.ACTION_RESOURCE_DOWNLOAD_STATE_CHANGED");
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).registerReceiver(m_receiver,
            filter);
    }

    /**
     * The set is shared with raiseBaggageDownloadStateChanged, which iterates under the same lock;
     * adding a listener that is already present has no effect.
     */
    public void addBaggageDownloadStateListener(ResourceBaggageDownloadStateListener listener) {
        synchronized (m_downloadStateListeners) {
            m_downloadStateListeners.add(listener);
        }
    }

    public void removeBaggageDownloadStateListener(ResourceBaggageDownloadStateListener listener) {
        synchronized (m_downloadStateListeners) {
            m_downloadStateListeners.remove(listener);
        }
    }

    /**
     * Returns baggage rows linked to the resource's exact id and version. With
     * recurseOnMissingInfo, it may first backfill BaggageName or create rows from the media
     * resource, then requery with recursion off, so each repair step runs at most once per call.
     */
    public List<ResourceBaggageInfo> getResourceBaggageInfos(IResourceInfo resourceInfo, boolean recurseOnMissingInfo) {
        List<ResourceBaggageInfo> baggageInfos = Lists.newArrayList();
        SQLiteDatabase db = m_openHelper.getWritableDatabase();
        // The where clause on r discards the outer-join nulls, so only baggage actually linked to
        // this resource id and version comes back.
        Cursor cursor =
            db.rawQuery("select Name,BaggageName,Title,FilePath,FileByteCount,DownloadState from Baggage b "
                    + "left outer join ResourceBaggageRecords br on br.BaggageRecordId=b.BaggageRecordId "
                    + "left outer join Resources r on r.ResourceRecordId=br.ResourceRecordId "
                    + "where r.ResourceId = ? and r.ResourceVersion = ?", new String[] {
                    resourceInfo.getResourceId(), resourceInfo.getVersion() });
        boolean anyMissingBaggageName = false;
        try {
            while (cursor.moveToNext()) {
                String baggageName = cursor.getString(0);
                String altName = cursor.getString(1);
                String title = cursor.getString(2);
                String filePath = cursor.getString(3);
                long fileByteCount = cursor.getLong(4);
                FileDownloadState downloadState = FileDownloadState.valueOf(cursor.getInt(5));
                // A row marked LOCAL but lacking a size or path is repaired from the file in the
                // permanent baggage directory; if that file is missing, fixLocalFileInfo returns
                // null and the row is returned unchanged and still LOCAL.
                if (downloadState == FileDownloadState.LOCAL && (fileByteCount == 0 || filePath == null)) {
                    FixLocalFileInfoResult fileInfo = fixLocalFileInfo(baggageName);
                    if (fileInfo != null) {
                        fileByteCount = fileInfo.byteCount;
                        filePath = fileInfo.filePath;
                    }
                }
                ResourceBaggageInfo baggageInfo =
                    new ResourceBaggageInfo(baggageName, altName, title, filePath, fileByteCount, downloadState);
                // One empty baggageName anywhere in the result is enough to trigger the backfill
                // below.
                anyMissingBaggageName |= Strings.isNullOrEmpty(baggageInfo.baggageName);
                baggageInfos.add(baggageInfo);
            }
        }
        finally {
            DatabaseUtility.closeQuietly(cursor);
        }
        // Backfill, then requery without recursion; the empty check below then runs on the
        // requeried list.
        if (recurseOnMissingInfo && anyMissingBaggageName) {
            updateResourceBaggageInfos(resourceInfo);
            baggageInfos = getResourceBaggageInfos(resourceInfo, false);
        }
        // addBaggageInfos writes nothing for an empty enumeration, so a resource that yields no
        // http baggage gets no Resources row and is enumerated again on every such call.
        if (recurseOnMissingInfo && baggageInfos.isEmpty()) {
            findResourceBaggageInfos(resourceInfo);
            baggageInfos = getResourceBaggageInfos(resourceInfo, false);
        }
        return baggageInfos;
    }

    /**
     * Returns the stored size for the named baggage, or 0 if no row exists. A LOCAL row with a
     * zero size is repaired from the file on disk; if that fails the result stays 0.
     */
    public long getFileByteCount(String baggageName) {
        String name = null;
        SQLiteDatabase db = m_openHelper.getWritableDatabase();
        Cursor cursor =
            db.rawQuery("select FileByteCount, Name, DownloadState from Baggage where Name = ?", new String[] {
                baggageName });
        long byteCount = 0;
        Integer downloadState = null;
        try {
            if (cursor.moveToFirst()) {
                byteCount = cursor.getLong(0);
                name = cursor.getString(1);
                downloadState = cursor.getInt(2);
            }
        }
        finally {
            DatabaseUtility.closeQuietly(cursor);
        }
        // downloadState is still null when no row matched, which skips the repair.
        if (byteCount == 0 && downloadState != null && downloadState == FileDownloadState.LOCAL.value()) {
            FixLocalFileInfoResult fileInfo = fixLocalFileInfo(name);
            if (fileInfo != null) {
                byteCount = fileInfo.byteCount;
            }
        }
        return byteCount;
    }

    /**
     * Must run in the background. Tries every candidate baggage name derived from the metadata and
     * returns the FilePath of a matching row, or null if nothing matches and no repair succeeds.
     */
    public String getLocalFilePath(MediaMetadata mediaMetadata) {
        ThreadUtility.verifyThreadIsInBackground();
        List<String> candidateBaggageNames = MediaUtility.getCandidateBaggageNames(mediaMetadata);
        if (candidateBaggageNames.isEmpty()) {
            return null;
        }
        // one bound parameter per candidate name
        String baggageNamePlaceholders = Joiner.on(',').join(Collections.nCopies(candidateBaggageNames.size(), "?"));
        String filePath = null;
        String downloadedFilePath = null;
        // @formatter:off
        String query = "select FilePath, Name, DownloadState"
                + " from Baggage"
                + " where Name in (" + baggageNamePlaceholders + ") limit 1";
        // @formatter:on
        SQLiteDatabase db = m_openHelper.getWritableDatabase();
        // With three candidates the placeholders read ?,?,? and the list's three names bind to
        // them in order; limit 1 keeps only one matching row.
        Cursor cursor = db.rawQuery(query, candidateBaggageNames.toArray(new String[candidateBaggageNames.size()]));
        Integer downloadState = null;
        try {
            if (cursor.moveToFirst()) {
                // Note the local naming: downloadedFilePath receives the FilePath column and
                // filePath receives the Name column, which is what is later passed to
                // fixLocalFileInfo as a baggage name.
                downloadedFilePath = cursor.getString(0);
                filePath = cursor.getString(1);
                downloadState = cursor.getInt(2);
            }
        }
        finally {
            DatabaseUtility.closeQuietly(cursor);
        }

        // Only a LOCAL row with no stored path is repaired; for any other state the stored
        // FilePath, possibly null, is returned as is.
        if (downloadedFilePath == null && downloadState != null && downloadState == FileDownloadState.LOCAL.value()) {
            FixLocalFileInfoResult fileInfo = fixLocalFileInfo(filePath);
            if (fileInfo != null) {
                downloadedFilePath = fileInfo.filePath;
            }
        }
        return downloadedFilePath;
    }

    /**
     * Fetches baggage from the media resource again and sets BaggageName on the existing rows
     * matched by Name. The rows are already linked to the resource, so nothing is inserted.
     */
    private void updateResourceBaggageInfos(IResourceInfo resourceInfo) {
        // Uses the same enumeration as row creation, so it throws if the resource could not have
        // external baggage, and an enumeration failure yields an empty list and therefore no
        // updates.
        List<ResourceBaggageInfo> baggageInfos = findExternalResourceBaggageFromMediaResource(resourceInfo);
        SQLiteDatabase db = m_openHelper.getWritableDatabase();
        // All updates share one transaction, which commits even when some names matched no row.
        db.beginTransaction();
        try {
            for (ResourceBaggageInfo baggageInfo : baggageInfos) {
                ContentValues values = new ContentValues();
                values.put("BaggageName", baggageInfo.baggageName);
                db.update("Baggage", values, "Name=?", new String[] { baggageInfo.name });
            }
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Creates rows only when no Resources row exists for this id and version; the
     * couldHaveExternalBaggage check also keeps the precondition in
     * findExternalResourceBaggageFromMediaResource from throwing.
     */
    private void findResourceBaggageInfos(IResourceInfo resourceInfo) {
        String resourceId = resourceInfo.getResourceId();
        String resourceVersion = resourceInfo.getVersion();

        SQLiteDatabase db = m_openHelper.getWritableDatabase();
        Cursor cursor =
            db.rawQuery("select 1 from Resources where ResourceId = ? "
                    + "and ResourceVersion = ? limit 1", new String[] { resourceId, resourceVersion });
        boolean foundResource;
        try {
            foundResource = cursor.moveToFirst();
        }
        finally {
            DatabaseUtility.closeQuietly(cursor);
        }

        if (!foundResource && IResourceInfoUtility.couldHaveExternalBaggage(resourceInfo)) {
            List<ResourceBaggageInfo> baggageInfos = findExternalResourceBaggageFromMediaResource(resourceInfo);
            addBaggageInfos(baggageInfos, resourceId, resourceVersion);
        }
    }

    private List<ResourceBaggageInfo> findExternalResourceBaggageFromMediaResource(IResourceInfo resourceInfo) {
        // Throws IllegalArgumentException for a resource that could not have external baggage, so
        // callers check first.
        Preconditions.checkArgument(IResourceInfoUtility.couldHaveExternalBaggage(resourceInfo));
        final Resource mediaResource =
            LogosServices.getOpenResourceHelper().openResource(resourceInfo.getResourceId());
        // Small displays and large screen layouts get LOW, any other size MEDIUM; the chosen value
        // is passed into createFromMediaMetadata for every kept entry.
        final MediaUtility.VideoBitrate bitrate =
            ApplicationUtility.isSmallDisplay()
                    || ApplicationUtility.getDisplaySize() == Configuration.SCREENLAYOUT_SIZE_LARGE
                ? MediaUtility.VideoBitrate.LOW : MediaUtility.VideoBitrate.MEDIUM;
        final List<ResourceBaggageInfo> baggageInfos = Lists.newArrayList();
        boolean enumerateSuccessful = mediaResource.enumerateDisplayArticleMediaMetadata(
            new RunnableOfT2<MediaMetadata, String>() {
                @Override
                public void run(MediaMetadata mediaMetadata, String title) {
                    // Only entries whose name starts with http are kept, matching the http-only
                    // rule in downloadBaggage, undownloadBaggage and cancelDownload.
                    if (mediaMetadata.getName().startsWith("http")) {
                        ResourceBaggageInfo baggageInfo =
                            ResourceBaggageInfo.createFromMediaMetadata(mediaMetadata, bitrate);
                        baggageInfos.add(baggageInfo);
                    }
                }
            });
        // A partial enumeration is discarded so callers never record an incomplete set;
        // addBaggageInfos writes nothing for the empty list.
        if (!enumerateSuccessful) {
            Log.w(TAG,
                "Error while enumerating display articles; forcing failure in loading baggage");
            baggageInfos.clear();
        }
        return baggageInfos;
    }

    /**
     * Everything runs in one transaction, and it commits only if the Resources row, every Baggage
     * row and every link row were inserted. Any failure rolls back the whole set. An empty list, or a missing id or
     * version, writes nothing, so a failed enumeration (which yields an empty list) leaves no
     * partial record.
     */
    private void addBaggageInfos(List<ResourceBaggageInfo> baggageInfos, String resourceId, String resourceVersion) {
        if (baggageInfos.size() == 0 || StringUtility.isNullOrEmpty(resourceId)
                || StringUtility.isNullOrEmpty(resourceVersion)) {
            return;
        }

        SQLiteDatabase db = m_openHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("ResourceId", resourceId);
            values.put("ResourceVersion", resourceVersion);
            // insert returns -1 on failure, in which case nothing below runs and the transaction
            // ends without commit.
            long rowId = db.insert("Resources", null, values);
            boolean succeededInserting = rowId != -1;
            if (succeededInserting) {
                // Ids of the Baggage rows created in this transaction, gathered so the link rows
                // are written only after every baggage insert has succeeded.
                List<Integer> baggageRecordIds = Lists.newArrayListWithCapacity(baggageInfos.size());
                for (ResourceBaggageInfo baggageInfo : baggageInfos) {
                    // The same ContentValues is reused, so it is cleared before each row;
                    // otherwise ResourceId and ResourceVersion from the Resources insert would be
                    // carried into the Baggage insert.
                    values.clear();
                    values.put("Name", baggageInfo.name);
                    values.put("BaggageName", baggageInfo.baggageName);
                    values.put("Title", baggageInfo.title);
                    values.put("FileByteCount", baggageInfo.fileByteCount);
                    // CONFLICT_REPLACE makes a constraint conflict replace the existing row
                    // instead of failing the insert.
                    long baggageRowId = db.insertWithOnConflict("Baggage", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                    succeededInserting = baggageRowId != -1;
                    if (!succeededInserting) {
                        Log.e(TAG,
                            "Unable to insert resource baggage info: " + baggageInfo.name + ", " + baggageInfo.title);
                        break;
                    }
                    // last_insert_rowid on this connection yields the BaggageRecordId just
                    // assigned.
                    Cursor cursor = db.rawQuery("select last_insert_rowid()", null);
                    if (cursor.moveToFirst()) {
                        baggageRecordIds.add(cursor.getInt(0));
                    }
                    DatabaseUtility.closeQuietly(cursor);
                }
                // Each link row pairs the new Resources row id with one baggage id; two baggage
                // items produce two link rows sharing the same ResourceRecordId.
                for (Integer baggageRecordId : baggageRecordIds) {
                    values.clear();
                    values.put("ResourceRecordId", rowId);
                    values.put("BaggageRecordId", baggageRecordId);
                    succeededInserting = db.insert("ResourceBaggageRecords", null, values) != -1;
                    if (!succeededInserting) {
                        break;
                    }
                }
                // succeededInserting holds the result of the last step attempted, so a failed
                // baggage insert (the break leaves it false) or a failed link insert prevents the
                // commit.
                if (succeededInserting) {
                    db.setTransactionSuccessful();
                }
            }
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Starts a user download of one http-named file into the cache directory. The duplicate check
     * runs on the calling thread, the state change and resource lookup on the background thread,
     * and the enqueue on the main thread; linked resources that are not local are started too.
     */
    @SuppressLint("InlinedApi")
    public void downloadBaggage(final String baggageName, final String title) {
        if (!baggageName.startsWith("http")) {
            Log.e(TAG, "Don't know how to download baggage without an http name");
            return;
        }

        final DownloadPaths dp = getDownloadPaths(baggageName, true);
        // DownloadManager already has a paused, pending or running request for this exact URI, so
        // a second one is not queued.
        if (getRequestedDownload(dp.uri) != -1) {
            Log.w(TAG, "Asked to download " + dp.uri.toString() + " but it is already downloading");
            return;
        }

        m_backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // Continues only if a Baggage row with this name was marked DOWNLOADING; an
                // unknown name queues nothing, though listeners still hear DOWNLOADING.
                if (setDownloadState(FileDownloadState.DOWNLOADING, baggageName)) {
                    final List<String> resourcesToDownload =
                        Lists.newArrayList(Iterables.filter(getResourceIdsReferencingBaggageName(baggageName),
                            new OurPredicate<String>() {
                                @Override
                                public boolean apply(String resourceId) {
                                    return !LogosServices.getLibraryCatalog().isResourceLocal(resourceId);
                                }
                            }));

                    // Runs on the main thread after the resource downloads are started; the
                    // request writes to the cache path, and the completion receiver later moves
                    // the file to the permanent path.
                    m_uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (resourcesToDownload.size() != 0) {
                                ResourceDownloadManager downloadManager = ResourceDownloadManager.getInstance();
                                for (String resourceId : resourcesToDownload) {
                                    downloadManager.startDownloadingResource(resourceId, DownloadReason.USER);
                                }
                            }
                            // Hidden from the system downloads list, with a notification visible
                            // while the download runs.
                            Request request =
                                new Request(dp.uri).setDestinationUri(Uri.fromFile(dp.outFile))
                                    .setVisibleInDownloadsUi(false).setTitle(title);
                            request.setNotificationVisibility(Request.VISIBILITY_VISIBLE);
                            m_downloadManager.enqueue(request);
                        }
                    });
                }
            }
        });
    }

    /**
     * Removes a downloaded or in-progress file. A queued download for the URI is removed from
     * DownloadManager; only when none was queued is the file in the permanent directory deleted.
     * The URI lookup does not depend on the directory flag given to getDownloadPaths.
     */
    public void undownloadBaggage(final String baggageName) {
        if (!baggageName.startsWith("http")) {
            Log.e(TAG, "Don't know how to undownload baggage without an http name");
            return;
        }
        final DownloadPaths dp = getDownloadPaths(baggageName, false);
        final boolean canceled = cancelDownload(dp);
        m_backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs before the delete and regardless of its outcome, so the row ends REMOTE
                // with no FilePath whatever remains on disk.
                setDownloadState(FileDownloadState.REMOTE, baggageName);
                if (!canceled) {
                    if (!dp.outFile.delete()) {
                        Log.e(TAG, "Error removing " + dp.outFile.toString());
                    }
                }
            }
        });
    }

    /**
     * Posts again onto the same background thread, so removal runs after any tasks already queued
     * there.
     */
    private void undownloadBaggageForResourceId(final String resourceId) {
        if (StringUtility.isNullOrEmpty(resourceId))
            return;
        m_backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                removeAllBaggage(resourceId);
            }
        });
    }

    /**
     * Resets every baggage row linked to the resource that is not REMOTE and has a path, then
     * deletes those files. Rows also linked to other resources are reset as well, and no listener
     * event is raised.
     */
    private void removeAllBaggage(String resourceId) {
        if (StringUtility.isNullOrEmpty(resourceId)) {
            return;
        }
        ThreadUtility.verifyThreadIsInBackground();

        List<Integer> baggageRecordIds = Lists.newArrayList();
        List<String> filePathsToRemove = Lists.newArrayList();
        SQLiteDatabase db = m_openHelper.getWritableDatabase();
        Cursor cursor =
            db.rawQuery("select b.BaggageRecordId,FilePath from Baggage b "
                    + "left outer join ResourceBaggageRecords br on br.BaggageRecordId=b.BaggageRecordId "
                    + "left outer join Resources r on r.ResourceRecordId=br.ResourceRecordId "
                    + "where r.ResourceId = ? and b.DownloadState != 0 "
                    + "and b.FilePath is not null", new String[] { resourceId });
        try {
            while (cursor.moveToNext()) {
                baggageRecordIds.add(cursor.getInt(0));
                filePathsToRemove.add(cursor.getString(1));
            }
        }
        finally {
            DatabaseUtility.closeQuietly(cursor);
        }
        if (!baggageRecordIds.isEmpty()) {
            // The ids come from the integer BaggageRecordId column and are joined straight into
            // the in clause; ids 4 and 9 give BaggageRecordId in (4,9).
            String baggageIds = StringUtility.join(baggageRecordIds, ",");
            String baggageWhereClause = "BaggageRecordId in (" + baggageIds + ")";
            Log.i(TAG, "removing " + baggageRecordIds.size() + " baggage files for resourceId: " + resourceId);
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put("FilePath", (String) null);
                values.put("DownloadState", FileDownloadState.REMOTE.value());
                // update returns the number of rows changed; zero leaves the transaction
                // uncommitted.
                boolean updated = db.update("Baggage", values, baggageWhereClause, null) != 0;
                if (updated) {
                    db.setTransactionSuccessful();
                } else {
                    Log.w(TAG, "Unable to update with query for resourceId " + resourceId + " with baggageIds " + baggageIds);
                }
            }
            finally {
                db.endTransaction();
            }
        }
        // Files are deleted after the database step whatever its outcome; a missing file is only
        // logged.
        for (String filePath : filePathsToRemove) {
            File file = new File(filePath);
            if (file.exists()) {
                if (!file.delete()) {
                    Log.w(TAG, "unable to remove baggage file at " + filePath);
                }
            } else {
                Log.w(TAG, "Baggage file didn't exist at " + filePath);
            }
        }
    }

    /**
     * Returns ResourceId for each Resources row linked to a Baggage row with this name, one entry
     * per link row, so one id can appear once per linked version.
     */
    private List<String> getResourceIdsReferencingBaggageName(String baggageName) {
        if (StringUtility.isNullOrEmpty(baggageName)) {
            return Collections.emptyList();
        }
        List<String> resourceIds = Lists.newArrayList();
        SQLiteDatabase db = m_openHelper.getWritableDatabase();
        Cursor cursor =
            db.rawQuery("select r.ResourceId from Resources r "
                    + "left outer join ResourceBaggageRecords br on br.ResourceRecordId=r.ResourceRecordId "
                    + "left outer join Baggage b on b.BaggageRecordId=br.BaggageRecordId " + "where b.Name = ?",
                new String[] { baggageName });
        try {
            while (cursor.moveToNext()) {
                String resourceId = cursor.getString(0);
                resourceIds.add(resourceId);
            }
        }
        finally {
            DatabaseUtility.closeQuietly(cursor);
        }
        return resourceIds;
    }

    /**
     * Writes size, path and state from the info onto the row with the same Name, then notifies
     * listeners with that state even when no row matched. The completion receiver uses it to
     * record a finished download as LOCAL.
     */
    public void incorporateBaggageInfo(ResourceBaggageInfo baggageInfo) {
        if (baggageInfo == null || StringUtility.isNullOrEmpty(baggageInfo.name)) {
            return;
        }
        SQLiteDatabase db = m_openHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("FileByteCount", baggageInfo.fileByteCount);
            values.put("FilePath", baggageInfo.filePath);
            values.put("DownloadState", baggageInfo.downloadState.value());
            boolean updated =
                db.update("Baggage", values, "Name = ?", new String[] { baggageInfo.name }) != 0;
            if (updated) {
                db.setTransactionSuccessful();
            } else {
                Log.w(TAG, "Didn't incorporate BaggageInfo " + baggageInfo);
            }
        }
        finally {
            db.endTransaction();
        }
        raiseBaggageDownloadStateChanged(baggageInfo.name, baggageInfo.downloadState);
    }

    /**
     * Only the URI matters for the cancel, so the directory flag here does not change which
     * download is found. The row goes back to REMOTE only if a queued download was actually
     * removed; an already finished file is left alone.
     */
    public void cancelDownload(final String baggageName) {
        if (!baggageName.startsWith("http")) {
            Log.e(TAG, "Don't know how to cancel baggage without an http name");
            return;
        }
        final DownloadPaths dp = getDownloadPaths(baggageName, true);
        if (cancelDownload(dp)) {
            m_backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    setDownloadState(FileDownloadState.REMOTE, baggageName);
                }
            });
        }
    }

    /**
     * Returns true when a paused, pending or running request for the URI existed and was removed
     * from DownloadManager.
     */
    private boolean cancelDownload(DownloadPaths dp) {
        long requestedDownload = getRequestedDownload(dp.uri);
        if (requestedDownload != -1) {
            m_downloadManager.remove(requestedDownload);
            return true;
        }
        return false;
    }

    private long getRequestedDownload(Uri uri) {
        String uriString = uri.toString();
        // The status constants are bit flags, so or-ing them builds a single filter covering the
        // three active states.
        Query query = new Query().setFilterByStatus(DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_PENDING
                | DownloadManager.STATUS_RUNNING);
        Cursor cursor = m_downloadManager.query(query);
        try {
            while (cursor.moveToNext()) {
                // Compared by exact string equality with the URI the request was built from; the
                // first match's DownloadManager id is returned.
                if (uriString.equals(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)))) {
                    return cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
                }
            }
        }
        finally {
            DatabaseUtility.closeQuietly(cursor);
        }
        return -1;
    }

    /**
     * Moves a row to REMOTE or DOWNLOADING only; LOCAL throws IllegalArgumentException. Since this
     * method clears FilePath, LOCAL rows are written through incorporateBaggageInfo, which
     * supplies a path and size.
     */
    private boolean setDownloadState(FileDownloadState downloadState, String baggageName) {
        Preconditions.checkArgument(downloadState != FileDownloadState.LOCAL);
        ThreadUtility.verifyThreadIsInBackground();

        if (StringUtility.isNullOrEmpty(baggageName)) {
            return false;
        }

        SQLiteDatabase db = m_openHelper.getWritableDatabase();
        boolean updated;
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            // Both allowed states clear FilePath, so a row loses its path whenever it is moved by
            // this method.
            values.put("FilePath", (String) null);
            values.put("DownloadState", downloadState.value());
            updated = db.update("Baggage", values, "Name = ?", new String[] { baggageName }) != 0;
            if (updated) {
                db.setTransactionSuccessful();
            } else {
                Log.w(TAG, "Didn't update DownloadState for " + baggageName);
            }
        }
        finally {
            db.endTransaction();
        }
        // Listeners hear the new state even when no row matched; only the return value tells the
        // caller whether a row changed.
        raiseBaggageDownloadStateChanged(baggageName, downloadState);
        return updated;
    }

    /**
     * Both directories use the same file name, built from the URI path segments joined with
     * dashes: a name whose path is /media/clips/intro.mp4 becomes media-clips-intro.mp4, under the
     * cache directory when temporary and the permanent baggage directory otherwise.
     */
    private DownloadPaths getDownloadPaths(String baggageName, boolean isTemporaryDownload) {
        DownloadPaths dp = new DownloadPaths();
        File outDir =
            isTemporaryDownload ? DirectoryUtility.getResourceBaggageCacheDirectory() : DirectoryUtility
                .getResourceBaggageDirectory();
        dp.uri = Uri.parse(baggageName);
        List<String> pathSegments = dp.uri.getPathSegments();
        String localFileName = Joiner.on('-').join(pathSegments);
        dp.outFile = new File(outDir, localFileName);
        return dp;
    }

    /**
     * Runs once at startup; rows left DOWNLOADING become REMOTE, without consulting the
     * DownloadManager queue or touching FilePath.
     */
    private void resetDownloadStates() {
        ThreadUtility.verifyThreadIsInBackground();

        SQLiteDatabase db = m_openHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("DownloadState", FileDownloadState.REMOTE.value());
            db.update("Baggage", values, "DownloadState = ?",
                new String[] { String.valueOf(FileDownloadState.DOWNLOADING.value()) });
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Only a resource becoming REMOTE acts here, triggering removal of that resource's downloaded
     * baggage; other states are ignored.
     */
    private void resourceDownloadStateChanged(final String resourceId, final DownloadState downloadState) {
        m_backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadState == DownloadState.REMOTE) {
                    undownloadBaggageForResourceId(resourceId);
                }
            }
        });
    }

    /**
     * Listeners run synchronously while the set's lock is held, on the thread that made the
     * change.
     */
    private void raiseBaggageDownloadStateChanged(String baggageName, FileDownloadState downloadState) {
        synchronized (m_downloadStateListeners) {
            for (ResourceBaggageDownloadStateListener listener : m_downloadStateListeners) {
                listener.onBaggageDownloadStateChanged(baggageName, downloadState);
            }
        }
    }

    /**
     * Takes a baggage name, looks for its file in the permanent directory, and if present writes
     * the file's length and path back to the row. A result is returned whenever the file exists,
     * even if no row was updated; null means the file was not found, which is reported as a
     * warning.
     */
    private FixLocalFileInfoResult fixLocalFileInfo(String baggageName) {
        DownloadPaths dp = getDownloadPaths(baggageName, false);

        FixLocalFileInfoResult result = null;
        if (dp.outFile.exists()) {
            SQLiteDatabase db = m_openHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                result = new FixLocalFileInfoResult();
                result.byteCount = dp.outFile.length();
                result.filePath = dp.outFile.getPath();

                ContentValues values = new ContentValues();
                values.put("FileByteCount", result.byteCount);
                values.put("FilePath", result.filePath);
                boolean updated = db.update("Baggage", values, "Name = ?", new String[] { baggageName }) != 0;
                if (updated) {
                    db.setTransactionSuccessful();
                } else {
                    CrashUtility.reportWarning(Log.WARN, TAG, "attempt to fix missing"
                            + " file info failed for entry: " + result.filePath);
                }
            }
            finally {
                db.endTransaction();
            }
        } else {
            // @formatter:off
            CrashUtility.reportWarning(
                Log.WARN,
                TAG,
                "attempt to fix missing file info failed because local file" + " could not be found at path: "
                        + dp.outFile.getPath());
            // @formatter:on
        }

        return result;
    }

    private static final class ResourceBaggageManagerOpenHelper extends SQLiteOpenHelper {
        public ResourceBaggageManagerOpenHelper(Context context) {
            // Database version 2; opening a version 1 database runs onUpgrade.
            super(context, "resourcebaggage.db", null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String createStatement : SQL_CREATE_SCHEMA) {
                db.execSQL(createStatement);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 1 lacked BaggageName; it is added here without the not null rule onCreate
            // applies, so rows carried over from version 1 start with a null BaggageName.
            if (oldVersion == 1) {
                db.execSQL("alter table Baggage add BaggageName string");
            }
        }

        /**
         * Resources holds one row per resource id and version, Baggage one row per file, and
         * ResourceBaggageRecords links them many to many by their record ids.
         */
        private static final String[] SQL_CREATE_SCHEMA = {
            "create table Resources (ResourceRecordId integer primary key autoincrement,"
                    + "ResourceId text not null,ResourceVersion text not null);",
            "create index Resources_ResourceId on Resources(ResourceId);",
            "create table ResourceBaggageRecords (ResourceRecordId integer,BaggageRecordId integer);",
            "create index ResourceBaggageRecords_ResourceRecordId on ResourceBaggageRecords(ResourceRecordId);",
            "create index ResourceBaggageRecords_BaggageRecordId on ResourceBaggageRecords(BaggageRecordId);",
            "create table Baggage (BaggageRecordId integer primary key autoincrement,Name string not null,"
                    + "BaggageName string not null,Title string,"
                    + "FileByteCount integer,FilePath string,DownloadState integer);",
            "create index Baggage_FilePath on Baggage(FilePath);", };
    }

    /**
     * The download URI parsed from a baggage name, and the local file getDownloadPaths picked for
     * it.
     */
    private static final class DownloadPaths {
        public File outFile;
        public Uri uri;
    }

    /**
     * Size and path read from an existing file by fixLocalFileInfo.
     */
    private static final class FixLocalFileInfoResult {
        long byteCount;
        String filePath;
    }

    /**
     * Instance field initializers run before the constructor body, so the helper and m_receiver
     * already exist when the constructor posts its reset task and registers the receiver.
     */
    private final ResourceBaggageManagerOpenHelper m_openHelper =
        new ResourceBaggageManagerOpenHelper(ApplicationUtility.getApplicationContext());
    private final Handler m_backgroundHandler;
    private final Handler m_uiHandler;
    private final Set<ResourceBaggageDownloadStateListener> m_downloadStateListeners;
    private final DownloadManager m_downloadManager;
    private final BroadcastReceiver m_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 when the intent carries no download id, as for the resource state action.
            final long receivedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if ("ILibraryCatalog.ACTION_RESOURCE_DOWNLOAD_STATE_CHANGED".equals(intent.getAction())) {
                String resourceId = intent.getStringExtra("ILibraryCatalog.EXTRA_RESOURCE_ID");
                DownloadState downloadState =
                    DownloadState.valueOf(intent.getStringExtra("ILibraryCatalog.EXTRA_DOWNLOAD_STATE"));
                resourceDownloadStateChanged(resourceId, downloadState);
            } else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                m_backgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Looks up the finished request by its id; if DownloadManager has no row
                        // for it, nothing happens.
                        Query query = new Query().setFilterById(receivedId);
                        Cursor cursor = m_downloadManager.query(query);
                        try {
                            if (!cursor.moveToFirst())
                                return;
                            switch (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                            case DownloadManager.STATUS_SUCCESSFUL:
                                // COLUMN_URI is the original request URI, which is the baggage
                                // name, so it serves both to rebuild the permanent path and as the
                                // row's Name.
                                String uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
                                DownloadPaths dp = getDownloadPaths(uri, false);
                                String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                // Moves the file from where DownloadManager wrote it into the
                                // permanent directory; only after the move succeeds is the row
                                // recorded LOCAL with the title and total size DownloadManager
                                // reports.
                                if (new File(URI.create(localUri)).renameTo(dp.outFile)) {
                                    ResourceBaggageInfo info =
                                        new ResourceBaggageInfo(uri, null, cursor.getString(cursor
                                            .getColumnIndex(DownloadManager.COLUMN_TITLE)), dp.outFile.getPath(),
                                            cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)),
                                            FileDownloadState.LOCAL);
                                    incorporateBaggageInfo(info);
                                } else {
                                    Log.e(TAG, "unable to rename " + localUri + " to " + dp.outFile.toString());
                                    // A failed move puts the row back to REMOTE, which also clears
                                    // its path.
                                    setDownloadState(FileDownloadState.REMOTE, uri);
                                }
                                break;
                            case DownloadManager.STATUS_FAILED:
                                Log.w(
                                    TAG,
                                    "Downloading "
                                            + receivedId
                                            + " failed: "
                                            + cursor.getInt(cursor
                                                .getColumnIndex(DownloadManager.COLUMN_REASON)));
                                // The failure reason is only logged and the row goes back to
                                // REMOTE; statuses other than success and failure match no case
                                // and change nothing.
                                setDownloadState(FileDownloadState.REMOTE, cursor.getString(cursor
                                    .getColumnIndex(DownloadManager.COLUMN_URI)));
                                break;
                            }
                        }
                        finally {
                            DatabaseUtility.closeQuietly(cursor);
                        }
                    }
                });
            } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
                // nothing to do when the download notification is clicked
            }
        }
    };
}
