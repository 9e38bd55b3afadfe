package com.solvolio.workspace

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Log
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import com.solvolio.architecture.Subscription
import com.solvolio.architecture.SubscriptionOfT
import com.solvolio.commonlogos.LogosServices
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.DispatcherCaller
import com.solvolio.workspace.model.WorksheetSection
import com.solvolio.workspace.model.WorkspaceManager
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/*
Singleton for causing workspace sections' snapshots to be created and listened for.
 */
object WorkspaceSnapshotManager : IWorkspaceSnapshotManager {
    private val TAG = "WorkspaceSnapshotMgr"
    private val listeners = ArrayList<SnapshotListener>()

    /*
    Contains IDs of sections that have pending snapshots being generated.
     */
    private val pendingSnapshots = LinkedHashSet<String>()

    // Keyed by worksheet section ID
    private val cacheKeys = mutableMapOf<String, String>()

    fun listenForSnapshot(listener: SnapshotListener): Subscription {
        listeners.add(listener)

        return SubscriptionOfT(listeners, listener)
    }

    /*
    Returns a URL representing the path of the cached image of the
    supplied workspace section's snapshot. If an image is not cached or the cached image is out of date,
    an empty string is returned.
     */
    fun getSnapshotUrl(context: Context, worksheetSectionId: String): String {
        var snapshotUrl = ""
        val orientation = context.resources.configuration.orientation
        val cache = getCacheDirectory(context)
        // The file name also encodes the orientation and the current color scheme, so a snapshot
        // saved in one orientation or scheme counts as not cached in another.
        val snapshotPath = getImagePath(worksheetSectionId, cache, context.resources.configuration.orientation)
        val isCached = File(snapshotPath).exists()
        val isPending = pendingSnapshots.contains(worksheetSectionId)

        // A pending section returns an empty string even when a file exists, because that file is
        // the older image that the running snapshot will overwrite.
        if (isCached && !isPending) {
            snapshotUrl = getImageUrl(worksheetSectionId, cache, orientation)
        }

        return snapshotUrl
    }

    /*
    Creates a screenshot of the supplied view in async, dispatches it to the section's listeners
    and caches it on disk.
     */
    fun takeSnapshot(worksheetSectionId: String, view: View) {
        // Create snapshot of view in async and save to disk
        GlobalScope.launch(Dispatchers.Main) {

            // Add section to pending list to separate pending vs. cached
            pendingSnapshots.add(worksheetSectionId)

            // Generate screenshot bitmap on the main thread
            val screenshot: Bitmap? = if (view.height > 0 && view.width > 0) loadScreenshot(view) else null

            if (screenshot == null) {
                Log.d(TAG, "Snapshot failed")
            } else {
                // Dispatch component
                dispatchOnSnapshot(worksheetSectionId, screenshot)
                // The id leaves the pending set only on success. After a failed snapshot,
                // getSnapshotUrl keeps returning an empty string for the section until a later
                // snapshot succeeds.

                // Orientation and the cache directory are read from the view here, on the main
                // thread, before the work moves to Dispatchers.Default.
                val orientation = view.resources.configuration.orientation
                val cacheDirectory = getCacheDirectory(view.context)

                // Cache snapshot bitmap in async
                withContext(Dispatchers.Default) {
                    saveBitmap(worksheetSectionId, screenshot, cacheDirectory, orientation)
                }
                pendingSnapshots.remove(worksheetSectionId)
            }
        }
    }

    /*
    Returns the key representing cached version of the workspace section snapshot. Each saved snapshot
    has a 1:1 relationship with its key. Each section either has an existing key for its cached version
    or a key is created.
     */
    fun getCacheKey(worksheetSectionId: String): String {
        // A key is created on first request and kept until the next save replaces it.
        return synchronized(cacheKeys) {
            cacheKeys[worksheetSectionId] ?: createCacheKey().also { cacheKeys[worksheetSectionId] = it }
        }
    }

    /*
    Asynchronously deletes all snapshot files that doesn't belong to a worksheet in the
    current workspace.
     */
    fun cleanSnapshots(context: Context) {
        val cacheDirectory = File(getCacheDirectory(context))
        DispatcherCaller(3000, Runnable { cleanSnapshots(cacheDirectory) }).callSoon()
    }

    /*
    Returns the path of the worksheet section's snapshot image in the supplied directory for
    the supplied orientation.
     */
    private fun getImagePath(worksheetSectionId: String, directory: String, orientation: Int): String {
        return "$directory${worksheetSectionId}_${getOrientation(orientation)}_${getColorScheme()}"
    }

    /*
    Returns the file URL of the worksheet section's snapshot image in the supplied directory for
    the supplied orientation.
     */
    private fun getImageUrl(worksheetSectionId: String, directory: String, orientation: Int): String {
        return "file:///${getImagePath(worksheetSectionId, directory, orientation).removePrefix("/")}"
    }

    /*
    Gets the absolute path of this application's cache directory where cached workspace snapshots are saved. Includes
    trailing directory separator.
     */
    internal fun getCacheDirectory(context: Context): String {
        // The trailing separator is required because getImagePath appends the file name directly
        // to this string.
        return "${context.cacheDir.absolutePath}/worksheets/"
    }

    /*
    Sends all listeners registered to receive snapshot notifications from the supplied section
    of a given snapshot.
     */
    internal fun dispatchOnSnapshot(worksheetSectionId: String, bitmap: Bitmap) {
        // Matching listeners are copied first. Callbacks therefore iterate over a separate list,
        // and a listener removed from listeners during onSnapshot does not disturb the loop.
        val interestedListeners = ArrayList<SnapshotListener>()

        // Get listeners interested in the supplied section's snapshot
        for (listener in listeners) {
            if (listener.section.id == worksheetSectionId) {
                interestedListeners.add(listener)
            }
        }

        for (listener in interestedListeners) {
            listener.onSnapshot(bitmap)
        }

    }

    /*
    Creates a screenshot bitmap of everything hosted with the container view. Screenshot bitmap
    creation has a few quirks:
      1. The view is rendered, then each child view that is a texture view has its bitmap drawn over
         the generated screenshot. If a texture view supplies a null bitmap or one that has been
         recycled, no screenshot is returned.
      2. The drawing cache of the container view is enabled while rendering the screenshot bitmap
         and restored to its previous state afterwards.
     */
    internal fun loadScreenshot(view: View): Bitmap? {
        val cacheState = view.isDrawingCacheEnabled
        view.isDrawingCacheEnabled = true
        val bitmap =
                Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        view.isDrawingCacheEnabled = cacheState

        // Set once a texture view's bitmap can't be drawn; the generated bitmap is then discarded
        var ignoreGeneratedBitmap = false

        for (textureView in getTextureViews(view)) {
            val textureViewBitmap = textureView.bitmap

            // Draw each usable texture view bitmap on top of the generated bitmap from the measured view
            // until one is found that can't be drawn
            if (ignoreGeneratedBitmap || textureViewBitmap == null || textureViewBitmap.isRecycled) {
                ignoreGeneratedBitmap = true
                continue
            }

            // Each texture bitmap is drawn at the container's top-left corner, not at the texture
            // view's own position.
            canvas.drawBitmap(textureViewBitmap, 0f, 0f, null)
        }

        return if (!ignoreGeneratedBitmap) {
            // A good screenshot has been generated
            bitmap
        } else null

    }

    /*
    Saves the supplied bitmap to local storage and returns whether it was successful.
     */
    internal fun saveBitmap(worksheetSectionId: String, bitmap: Bitmap, directory: String, orientation: Int): Boolean {
        val outputPath = getImagePath(worksheetSectionId, directory, orientation)

        // Ensure output directory exists
        File(outputPath.substring(0, outputPath.lastIndexOf("/"))).mkdirs()

        var success = false
        var outputStream: FileOutputStream? = null

        try {
            val file = File(outputPath)
            outputStream = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            outputStream.flush()
            success = true
        } catch (e: Exception) {
            Log.e(TAG, "Error saving bitmap", e)
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close()
                    // A new key is issued whenever the stream was opened and closed, even if
                    // compress threw. Anything holding the old key then treats the file as
                    // changed.
                    synchronized(cacheKeys) { cacheKeys[worksheetSectionId] = createCacheKey() }
                }
            } catch (e: IOException) {
                Log.e(TAG, "Error closing bitmap output stream", e)
            }

        }

        return success
    }

    /*
    Searches through the supplied view hierarchy collecting all views that are TextureView and creates
    a list containing these views. If the supplied view is a TextureView itself then it will be included
    in the returned list. Since this utility function recurses through the whole hierarchy of container views,
    make sure the view hierarchy is as small as the opportunity allows.
     */
    private fun getTextureViews(view: View): List<TextureView> {
        val textureViews = ArrayList<TextureView>()

        if (view is TextureView) {
            textureViews.add(view)
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                textureViews.addAll(getTextureViews(view.getChildAt(i)))
            }
        }

        return textureViews
    }

    /*
    Returns the current color scheme of the application as a lowercase string.
     */
    private fun getColorScheme(): String {
        // The scheme is part of the file name, so changing the color scheme makes existing
        // snapshots miss.
        return LogosServices.getSettingsModel(ApplicationUtility.getApplicationContext()).colorScheme.name.lowercase()
    }

    /*
    Returns the supplied orientation as a string representation.
     */
    private fun getOrientation(orientation: Int): String {
        var orientationString = "unknown"

        when (orientation) {
            // Any other value, such as an undefined orientation, maps to "unknown".
            Configuration.ORIENTATION_LANDSCAPE -> orientationString = "landscape"
            Configuration.ORIENTATION_PORTRAIT -> orientationString = "portrait"
        }

        return orientationString
    }

    /*
    Creates a key suitable for identifying cached snapshots.
     */
    private fun createCacheKey(): String {
        return UUID.randomUUID().toString()
    }

    /*
    Deletes cached snapshots that do not belong to the current workspace.
     */
    private fun cleanSnapshots(cacheDirectory: File) {
        Log.i(TAG, "Removing old snapshots")

        GlobalScope.launch {
            // Sections from every worksheet of the current workspace are kept. Files for sections
            // outside it are removed.
            val workspaceSectionIds = WorkspaceManager.getCurrentWorkspace().worksheets
                    .flatMap { it.sections }
                    .map { it.id }.toSet()
            var deleteCount = 0

            // Get all files in cache
            cacheDirectory.walkTopDown().filter { it.isFile }.forEach { file ->
                val fileName = file.absolutePath.substringAfterLast("/").substringBefore("_")

                // Only the id is compared, so every orientation and scheme variant of a current
                // section is kept, and all variants of any other section are deleted.
                if (!workspaceSectionIds.contains(fileName)) {
                    deleteCount++

                    File(file.absolutePath).apply { delete() }
                }
            }

            Log.i(TAG, "Finished removing old snapshots. $deleteCount deleted")
        }
    }

    interface SnapshotListener {
        val section: WorksheetSection

        fun onSnapshot(bitmap: Bitmap)
    }
}
