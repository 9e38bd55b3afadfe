/*
 * Provides the shared action handlers for a list of resources. The query methods report whether at
 * least one item supports an action. The click handlers filter the list down to the items an
 * action applies to, then pass those items to the download presenter or the read-later helper.
 * Bulk downloads first go through connectivity and size checks, which may show a dialog before the
 * presenter is called.
 */
package com.solvolio.commonlogos.library.resources.view

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.view.View
import com.lansavio.account.OurAccountManager
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.library.resources.presenter.ResourceDownloadPresenter
import com.solvolio.commonlogos.library.resources.presenter.isDownloadable
import com.solvolio.commonlogos.library.resources.presenter.isRemovable
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.ReadLaterHelper
import com.solvolio.utility.ConnectivityUtility

/**
 * Shared handlers for a collection of resources.
 */
class ResourcesActionHandlers(val infos : List<IResourceInfo>, private val resourceDownloadPresenter: ResourceDownloadPresenter)
{
    /**
     * Each query is true if any single item qualifies, so it is false for an empty list.
     */
    fun isDownloadable() = infos.any { isDownloadable(it) }
    fun isRemovable() = infos.any{ isRemovable(it) }

    // In cellular download, ask for user confirmation if the number of items is huge
    private val cellularDownloadWarningSize = 15
    // In any big set download, ask for user confirmation if the number of items is huge
    private val largeDownloadWarningSize = 100

    /**
     * Besides needing an item that is not already in read-later, this requires an authenticated
     * account. Without one it is false for every list.
     */
    fun isAddableToReadLater() = infos.any { !it.isInReadLater && OurAccountManager.getInstance().isAuthenticated }
    fun isRemovableFromReadLater() : Boolean = infos.any{ it.isInReadLater }

    fun setupDownloadButtonHandler(context: Context, downloadButton: View, alsoOnClick: () -> Unit)
    {
        downloadButton.setOnClickListener {
            if (isDownloadable()) {
                alsoOnClick()
                // Only the downloadable items are passed on, and the size thresholds below count
                // this filtered list, not infos.
                val resources = infos.filter { isDownloadable(it) }
                // The checks run in order and the first match wins: no connection, then more than
                // 15 items on a non-Wi-Fi connection, then more than 100 items on any connection.
                // For example, 20 items on Wi-Fi download directly, 20 on cellular ask first, and
                // 120 on cellular get the cellular warning, not the size warning.
                if (!ConnectivityUtility.isConnected(context)) {
                    AlertDialog.Builder(context)
                            .setTitle(R.string.download_no_connection_title)
                            .setMessage(R.string.download_no_connection_message)
                            .setPositiveButton(R.string.settings) { _, _ -> (context as Activity).startActivityForResult(Intent(Settings.ACTION_DATA_ROAMING_SETTINGS), 0) }
                            .setNegativeButton(R.string.cancel, null)
                            .create().show()
                } else if (resources.size > cellularDownloadWarningSize && ConnectivityUtility.isConnectedButNotWifi(context))
                    getDownloadWarningBuilder(context, resources)
                            .setTitle(R.string.download_on_cellular_data_warning)
                            .setMessage(R.string.download_on_cellular_data_warning_description)
                            .create().show()
                else if (resources.size > largeDownloadWarningSize)
                    // The message is formatted with the threshold of 100, and this dialog sets no
                    // title.
                    getDownloadWarningBuilder(context, resources)
                            .setMessage(context.getString(R.string.download_size_warning_description, largeDownloadWarningSize))
                            .create().show()
                else
                    resourceDownloadPresenter.download(resources)
            }
        }
    }

    /**
     * Both warning dialogs use this builder. Its positive button downloads exactly the filtered
     * list captured here, and cancel closes the dialog without downloading.
     */
    private fun getDownloadWarningBuilder(context: Context, resources: List<IResourceInfo>): AlertDialog.Builder
    {
        val okClickListener = DialogInterface.OnClickListener { _, _ -> resourceDownloadPresenter.download(resources) }
        return AlertDialog.Builder(context)
                .setPositiveButton(R.string.download, okClickListener)
                .setNegativeButton(R.string.cancel, null)
    }

    @JvmOverloads
    fun setupRemoveButtonHandler(downloadButton: View, alsoOnClick: () -> Unit = { })
    {
        downloadButton.setOnClickListener {
            if (isRemovable()) {
                alsoOnClick()
                // Once any item is removable, the whole infos list is passed to the presenter.
                resourceDownloadPresenter.remove(infos)
            }
        }
    }

    fun setupAddToReadLaterButtonHandler(addToReadLaterButton: View, afterAdd: (Int) -> Unit, alsoOnClick: () -> Unit)
    {
        addToReadLaterButton.setOnClickListener{ _ ->
            TrackerUtility.sendEvent("Library", "Add to Read Later")
            alsoOnClick()
            // Only items not yet in read-later are added, and afterAdd receives the number that
            // addToReadLater returns.
            val resources = infos.filter { !it.isInReadLater }.map { it.resourceId }
            val number = ReadLaterHelper.addToReadLater(resources)
            afterAdd(number)
        }
    }

    fun setupRemoveFromReadLaterButtonHandler(removeFromReadLaterButton: View, alsoOnClick: () -> Unit)
    {
        removeFromReadLaterButton.setOnClickListener{ _ ->
            alsoOnClick()
            // Only items currently in read-later are removed, and the helper is called even when
            // the filtered list is empty.
            val resources = infos.filter { it.isInReadLater }.map { it.resourceId }
            ReadLaterHelper.removeFromReadLater(resources)
        }
    }
}
