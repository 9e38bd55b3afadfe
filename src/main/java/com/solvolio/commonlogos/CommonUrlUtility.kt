package com.solvolio.commonlogos

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.solvolio.commonlogos.votd.VotdClient
import com.solvolio.digitallibrary.LogosRefUri
import com.solvolio.digitallibrary.LogosResUri
import com.solvolio.utility.DateUtility
import com.solvolio.utility.android.IntentUtility
import com.solvolio.workspace.model.WorkspaceResetKind
import java.text.ParseException
import java.util.EnumSet
import java.util.Locale

/**
 * Opens the links the app meets (app links, ref.ly links, verse-of-the-day links, web pages) and turns web
 * links into app links.
 */
object CommonUrlUtility {
    private const val LOGOS4_SCHEME = "logos4"
    private const val REFLY_HOST = "ref.ly"
    private const val VOTD_PARAMETER = "votd"
    private const val RESET_WORKSPACE_PARAMETER = "resetWorkspace"

    /**
     * Navigates the app to an app link (on an activity that hosts the reading panels), and shows a web page in
     * the app or, with OPEN_IN_EXTERNAL_BROWSER, in the browser.
     */
    @JvmStatic
    fun handleUri(uri: Uri, context: Context?, options: EnumSet<CommonUrlOptions>) {
        context ?: return
        val logosUri = convertToLogosUri(uri)
        if (logosUri != null) {
            val appModel = CommonLogosServices.getAppModel()
            appModel.requestNavigation(logosUri)
            (context as? Activity)?.let { appModel.performRequestedNavigation(it) }
        } else if (uri.scheme == "http" || uri.scheme == "https") {
            if (options.contains(CommonUrlOptions.OPEN_IN_EXTERNAL_BROWSER)) {
                IntentUtility.openUrlInBrowser(context, uri.toString())
            } else {
                context.startActivity(Intent(context, FullscreenWebActivity::class.java).putExtra("url", uri.toString()))
            }
        }
    }

    /**
     * The app link (logos4:, logosres: or logosref:) itself, or the one a ref.ly link stands for; null for any
     * other link.
     */
    @JvmStatic
    fun convertToLogosUri(uri: Uri): Uri? {
        val scheme = uri.scheme?.lowercase(Locale.US)
        return when {
            scheme == LOGOS4_SCHEME || scheme == LogosResUri.SCHEME || scheme == LogosRefUri.SCHEME -> uri
            (scheme == "http" || scheme == "https") && uri.host.equals(REFLY_HOST, ignoreCase = true) ->
                LogosUriUtility.createLogosUriFromReflyUri(uri)
            else -> null
        }
    }

    /**
     * The verse-of-the-day asset (its day, "yyyy-MM-dd") a shared Bible link names in its "votd" parameter; null
     * when it names none.
     */
    @JvmStatic
    fun findVotdAssetIDFromBibleLinkUri(uri: Uri): String? =
        if (uri.isHierarchical) uri.getQueryParameter(VOTD_PARAMETER)?.takeIf { it.isNotBlank() } else null

    /**
     * The link to the verse of the day of the asset; null when the asset is not a day or the service has no
     * verse for it. Blocks on the network.
     */
    @JvmStatic
    fun createLogosUriFromVotdAssetID(votdAssetID: String): Uri? {
        val day = try {
            DateUtility.parseDay(votdAssetID)
        } catch (e: ParseException) {
            return null
        }
        val verse = VotdClient().getVerse(day, Locale.getDefault(), VotdClient.Layout.Widescreen, 1280, 720,
            VotdClient.FileSort.Fill) ?: return null
        return Uri.parse(LogosRefUri.SCHEME + ":" + Uri.encode(verse.reference.value))
    }

    /**
     * The workspace reset a link asks for in its "resetWorkspace" parameter ("bible" or "default"); null when
     * it asks for none.
     */
    @JvmStatic
    fun resetWorkspaceFromLogosLinkUri(uri: Uri): WorkspaceResetKind? {
        val value = if (uri.isHierarchical) uri.getQueryParameter(RESET_WORKSPACE_PARAMETER) else null
        return WorkspaceResetKind.values().firstOrNull { it.name.equals(value, ignoreCase = true) }
    }
}
