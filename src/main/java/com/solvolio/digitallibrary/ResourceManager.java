/*
 * Keeps a database of installed resources in step with their directories on disk, and builds local
 * or remote resource objects from it. One instance is created eagerly and owns a database helper,
 * a connector provider and one connector taken from that provider. Every query and record write
 * goes through the helper using that connector's connection. Installing, re-registering from disk
 * and marking for deletion all run the registered listeners after changing records. Directory
 * names are the resource ID and the version with each ':' turned into '_', placed under either the
 * install root or the cache root; re-registration reverses this to recover a version.
 */
package com.solvolio.digitallibrary;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.solvolio.utility.FileUtility;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.UriUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.DirectoryUtility;
import com.solvolio.utility.data.IConnector;

import java.io.File;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ResourceManager {
    private static final String TAG = "ResourceManager";
    /**
     * Created when the class initializes, so the constructor's database setup runs then, before
     * any caller gets the instance.
     */
    private static final ResourceManager s_instance = new ResourceManager();

    private final ResourceManagerDatabaseHelper m_dbHelper;
    private final IConnector m_db;
    private final ConnectorProvider m_dbConnector;
    /**
     * When set, the methods that test it throw IllegalStateException instead of touching the
     * database.
     */
    private boolean m_closed;
    /**
     * Callbacks run synchronously after record changes. It is a hash set, so adding the same
     * Runnable twice registers it once, and run order is unspecified.
     */
    private final Set<Runnable> m_listeners;

    public static ResourceManager getInstance() {
        return s_instance;
    }

    private ResourceManager() {
        Log.i(TAG, "Creating ResourceManager singleton");
        Context applicationContext = ApplicationUtility.getApplicationContext();
        m_dbHelper = new ResourceManagerDatabaseHelper(applicationContext);
        m_dbConnector = new ConnectorProvider(m_dbHelper);
        // A single connector serves the whole lifetime of the singleton; every query below uses
        // its connection.
        m_db = m_dbConnector.createConnector();
        m_listeners = Sets.newHashSet();
    }

    public void addListener(@NonNull Runnable listener) {
        m_listeners.add(listener);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            Log.i(TAG, "Finalizing ResourceManager singleton");
            // Closes in reverse order of creation: the connector, then the provider that made it,
            // then the helper both were built on.
            m_db.close();
            m_dbConnector.close();
            m_dbHelper.close();
        } finally {
            super.finalize();
        }
    }

    public Integer getUpgradedVersion() {
        if (m_closed) {
            throw new IllegalStateException();
        }

        return m_dbHelper.getUpgradedVersion();
    }

    /**
     * Builds targetFile from patchFile through the native library and returns that call's result.
     * A null oldFile becomes a null path, which installLocalResource uses to build a file from the
     * patch alone. patchFile and targetFile must be non-null because their paths are read
     * directly.
     */
    public static boolean patchResource(File oldFile, File patchFile, File targetFile) {
        LogosCoreJniLibrary jniLibrary = LogosCoreJniLibrary.getInstance();
        String oldFilePath = oldFile == null ? null : oldFile.getAbsolutePath();
        String patchFilePath = patchFile.getAbsolutePath();
        String targetFilePath = targetFile.getAbsolutePath();
        return jniLibrary.patchResource(oldFilePath, patchFilePath, targetFilePath);
    }

    /**
     * Returns true if a record already exists or one was just written from a copy on disk. It
     * returns false when there is no subdirectory, no 'Z' in the chosen name, no file matching the
     * URI's filename, or the write fails.
     */
    public boolean checkOrReInstallLocalV3Resource(String resourceId, URI fileUri) {
        boolean installed;

        // If the resource has no record in the database but an installed copy exists on disk,
        // register the most recent copy found there.

        Cursor cursor = m_dbHelper.getInstalledResource(m_db.getConnection(), resourceId);
        installed = cursor.moveToFirst();
        cursor.close();
        if (!installed) {
            // 1. check if the directory exists
            File installDir = getResourceIdDirectory(
                DirectoryUtility.getResourceInstallDirectory(), resourceId);
            if (installDir.exists()) {
                File[] filesInInstallDir = installDir.listFiles();
                // 2. find the most recent directory that exists
                File validDir = null;
                for (File f : filesInInstallDir) {
                    // The newest modification time wins; on a tie, the directory listed first is
                    // kept.
                    if (f.isDirectory() && (validDir == null ||
                                            validDir.lastModified() < f.lastModified())) {
                        validDir = f;
                    }
                }
                // 3. reverse-engineer the resource version from the directory name
                if (validDir != null) {
                    String dirName = validDir.getName();
                    // The version is the directory name up to and including the first 'Z',
                    // with every '_' turned back into ':'.
                    int offset = dirName.indexOf('Z');
                    if (offset != -1) {
                        // For example, a name such as a_bZc gives version a:bZ, and everything
                        // after the first Z is dropped.
                        String version = dirName.substring(0, offset + 1).replace("_", ":");
                        // 4. now identify the absolute path of the resource file
                        String fileName = UriUtility.getFilename(fileUri);
                        File resourceFile = new File(validDir, fileName);
                        if (resourceFile.exists()) {
                            // The last argument is false here, while installLocalResource passes
                            // true. Listeners run whether or not the write succeeded.
                            installed =
                                m_dbHelper.submitRecord(m_db.getConnection(), resourceId, version,
                                                        resourceFile.getAbsolutePath(), false);
                            notifyListeners();
                        }
                    }
                }
            }
        }
        return installed;
    }

    /**
     * Only flags the record. The files and the record stay until
     * deleteRecordsAndFilesMarkedForDeletion runs.
     */
    public void markResourceForDeletion(String resourceId) {
        if (m_closed) {
            throw new IllegalStateException();
        }

        m_dbHelper.markResourceForDeletion(m_db.getConnection(), resourceId);
        notifyListeners();
    }

    public void deleteRecordsAndFilesMarkedForDeletion() {
        if (m_closed) {
            throw new IllegalStateException();
        }

        Cursor cursor = m_dbHelper.getRecordsMarkedForDeletion(m_db.getConnection());
        // For each marked row, removes the directory holding the stored resource file, then the
        // record. Column 0 of the cursor is used as the record ID.
        while (cursor.moveToNext()) {
            String filePath = cursor.getString(cursor.getColumnIndex("ResourcePath"));

            Log.i(TAG, "Deleting installed files: " + filePath);
            File resourceFile = new File(filePath);
            // Removes the whole parent directory, so every file installed beside the resource is
            // deleted, not just the resource file.
            FileUtility.deleteRecursively(resourceFile.getParentFile());

            Log.i(TAG, "Deleting record " + filePath);
            long recordId = cursor.getLong(0);
            m_dbHelper.deleteRecord(m_db.getConnection(), recordId);
        }

        cursor.close();
    }

    /**
     * Gives cacheRoot/resourceId/version, with ':' turned into '_' in both names. No directory is
     * created here.
     */
    public File getResourceVersionCacheDirectory(String resourceId, String version) {
        if (m_closed) {
            throw new IllegalStateException();
        }

        File downloadDir = DirectoryUtility.getResourceCacheDirectory();
        File resourceDir = getResourceVersionDirectory(downloadDir, resourceId, version);
        return resourceDir;
    }

    /**
     * Returns false without throwing if patching, the directory move or the record write fails.
     * Returns true only after the record is stored and listeners have run. Null or empty IDs and
     * versions throw before any file is touched.
     */
    public boolean installLocalResource(String resourceId,
        String version,
        File tempResourceFile,
            File tempDownloadDir) {
        if (m_closed) {
            throw new IllegalStateException();
        }

        if (StringUtility.isNullOrEmpty(resourceId)) {
            throw new IllegalArgumentException("resourceId");
        }

        if (StringUtility.isNullOrEmpty(version)) {
            throw new IllegalArgumentException("version");
        }

        // Installs are done in three phases:
        // - compute target directory path
        // - patch resource files (if needed)
        // - move the downloaded directory to the installation directory

        Log.i(TAG, "Moving downloaded files " + resourceId);

        File resourceDir = getResourceVersionDirectory(
            DirectoryUtility.getResourceInstallDirectory(), resourceId, version);
        // Creates the resource-ID directory so the temporary directory can be placed beside the
        // final version directory.
        resourceDir.getParentFile().mkdirs();

        // The download directory is renamed to this temporary path, not to resourceDir, and the
        // stored record points inside it.
        File tmpResourceDir =
            FileUtility.computeTempDirectory(resourceDir.getName(), resourceDir.getParentFile());

        String fileNameToStore = tempResourceFile.getName();
        // A name containing .lbsevp is a patch: everything from its last occurrence onward is cut,
        // so book.lbsevp yields book. The native library then builds that file next to the patch
        // without an old file, and the patch file is deleted.
        int indexOfPatchExtension = fileNameToStore.lastIndexOf(".lbsevp");
        if (indexOfPatchExtension != -1) {
            fileNameToStore = fileNameToStore.substring(0, indexOfPatchExtension);
            File targetFile = new File(tempResourceFile.getParentFile(), fileNameToStore);
            if (!patchResource(null, tempResourceFile.getAbsoluteFile(),
                               targetFile.getAbsoluteFile())) {
                Log.e(TAG, "Failed to apply patch " + tempResourceFile.getAbsolutePath() +
                           " for resource " + resourceId);
                return false;
            }

            tempResourceFile.delete();
        }

        // File.renameTo signals failure by returning false, not by throwing. Nothing done before
        // this point is undone.
        if (!tempDownloadDir.renameTo(tmpResourceDir)) {
            Log.e(TAG, "Could not move the download directory");
            return false;
        }

        Log.i(TAG, "Updating db with installed resource " + resourceId + " - " + version);
        // Uses the stripped name, so for a patch the record points at the built file rather than
        // the patch.
        File tempResourceFilePath = new File(tmpResourceDir, fileNameToStore);
        String absoluteTempPath = tempResourceFilePath.getAbsolutePath();
        if (!m_dbHelper.submitRecord(m_db.getConnection(),
                resourceId, version, absoluteTempPath, true)) {
            return false;
        }

        notifyListeners();

        return true;
    }

    @Nullable
    public String getInstalledResourceVersion(@NonNull String resourceId) {
        if (m_closed) {
            throw new IllegalStateException();
        }

        Cursor c = m_dbHelper.getInstalledResource(m_db.getConnection(), resourceId);
        String version = null;
        // Only the first row is read; the result is null when the resource has no record.
        if (c.moveToNext()) {
            version = c.getString(c.getColumnIndex("Version"));
        }

        c.close();
        return version;
    }

    /**
     * Queries the ResourceManager for the currently installed resource versions.
     *
     * @return Map where the keys contain ResourceIds, and the values contain the versions
     * of those resources. Only resources that are currently installed will appear in the
     * map. Will never return null.
     */
    @NonNull
    public Map<String, String> getInstalledResourceVersions() {
        if (m_closed) {
            throw new IllegalStateException();
        }

        Map<String, String> versions = Maps.newHashMap();

        Cursor c = m_dbHelper.getInstalledResources(m_db.getConnection());
        while (c.moveToNext()) {

            String resourceId = c.getString(c.getColumnIndex("ResourceId"));
            String version = c.getString(c.getColumnIndex("Version"));

            // If two rows share an ID, the later row's version replaces the earlier one in the
            // map.
            versions.put(resourceId, version);
        }

        c.close();
        return versions;
    }

    /**
     * True when sqlite_master lists a table named SyncResources.
     */
    public boolean hasSyncTable() {
        // Looks the sync table up in sqlite_master; only the row count matters.
        String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
        Cursor result =
            m_db.getConnection().rawQuery(query, new String[] { "SyncResources" });
        boolean tableExists = false;
        // A null cursor is treated as the table being absent.
        if (result != null) {
            if (result.getCount() > 0) {
                tableExists = true;
            }

            result.close();
        }

        return tableExists;
    }

    /**
     * Returns null, after logging a warning, when no record exists. Otherwise the stored path
     * becomes the resource's URI and that path's parent becomes its directory.
     */
    Resource createLocalResource(String resourceId, CommonResourceType resourceType,
                                 List<String> modifiers, boolean isRightToLeft,
                                 String resourceLanguage) {
        if (m_closed) {
            throw new IllegalStateException();
        }

        LocalLogosResource resource = null;
        Cursor c = m_dbHelper.getInstalledResource(m_db.getConnection(), resourceId);
        if (c.moveToFirst()) {
            String version = c.getString(c.getColumnIndex("Version"));
            String resourcePath =
                c.getString(c.getColumnIndex("ResourcePath"));
            File resourceFile = new File(resourcePath);
            File resourceDirectory = resourceFile.getParentFile();

            // URI.create throws IllegalArgumentException if the stored path is not valid URI
            // syntax, for example if it contains a space.
            resource = new LocalLogosResource(resourceId, version, resourceType, modifiers,
                URI.create(resourcePath), resourceDirectory.getAbsolutePath(), isRightToLeft,
                resourceLanguage);
        } else {
            Log.w(TAG, "Resource not installed: " + resourceId);
        }

        c.close();
        return resource;
    }

    /**
     * Needs no database record. It derives the cache directory for this version and an ImageLoader
     * bound to this manager, the ID and the version.
     */
    Resource createRemoteResource(String resourceId, String version,
        CommonResourceType type, List<String> flags, URI url,
                                  boolean isRightToLeft, String resourceLanguage) {
        if (m_closed) {
            throw new IllegalStateException();
        }

        ImageLoader imageLoader = new ImageLoader(this, resourceId, version);
        File resourceDirectory =
            getResourceVersionDirectory(DirectoryUtility.getResourceCacheDirectory(), resourceId,
                version);

        return new RemoteLogosResource(resourceId,
            version,
            type,
            flags,
            url,
            resourceDirectory.getAbsolutePath(),
            imageLoader,
            isRightToLeft,
            resourceLanguage);
    }

    /**
     * Runs on the caller's thread; an exception from one listener stops the rest and reaches the
     * caller.
     */
    private void notifyListeners() {
        for (Runnable listener : m_listeners) {
            listener.run();
        }
    }

    /**
     * For example, root R, ID a:b and version 1:2 give R/a_b/1_2.
     */
    private File getResourceVersionDirectory(File installDir, String resourceId, String version) {
        File resourceIdDir = getResourceIdDirectory(installDir, resourceId);
        version = version.replace(':', '_');
        return new File(resourceIdDir, version);
    }

    private File getResourceIdDirectory(File installDir, String resourceId) {
        // ':' is replaced by '_' in directory names
        String resourceFileName = resourceId.replace(':', '_');
        return new File(installDir, resourceFileName);
    }

}
