/*
 * Routes a media request by its target. Links starting with http: or https:, and direct video
 * URLs, open in a full-screen web page titled from the request. Other links go to the shared URL
 * handler. With no link, a resource id opens a worksheet section.
 */
package com.solvolio.commonlogos

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.solvolio.commonlogos.app.Logos4AppCommandUtility
import com.solvolio.digitallibrary.DrmRestrictions
import com.solvolio.digitallibrary.LogosResUri
import com.solvolio.utility.LogosUri
import java.util.EnumSet

/**
 * Shows web media in [FullscreenWebActivity]; app links go to CommonUrlUtility, and media inside a resource opens
 * in a worksheet section at the media's article.
 */
class ViewMediaManager : IViewMediaManager {
    override fun startViewMediaActivity(
        activity: Activity?,
        resourceId: String?,
        uri: LogosUri?,
        mediaName: String?,
        articleId: String?,
        position: String?,
        worksheetSectionId: String?,
        drmRestrictions: DrmRestrictions?
    ) {
        // Without an activity, nothing can be started, so the request is dropped.
        activity ?: return
        val link = uri?.toString()
        // The prefix test is case-sensitive. The page title is the media name, or the position
        // when the name is null.
        if (link != null && (link.startsWith("http:") || link.startsWith("https:"))) {
            showWebPage(activity, link, mediaName ?: position)
            return
        }
        if (link != null) {
            // No CommonUrlOptions flags are set.
            CommonUrlUtility.handleUri(Uri.parse(link), activity, EnumSet.noneOf(CommonUrlOptions::class.java))
        } else if (resourceId != null) {
            // The resource id, position and article id form a resource URI. Its parameters
            // dictionary, as a string, tells the workspace which section to open.
            val mediaUri = LogosResUri.create(resourceId, null, position, null, articleId, null)
            CommonLogosServices.getWorkspaceManager()
                .openWorksheetSection(Logos4AppCommandUtility.parametersDictionaryFromLogosResUri(mediaUri).toString())
        }
    }

    override fun startViewMediaActivity(
        activity: Activity,
        videoUrl: String,
        title: String?,
        subtitle: String?,
        description: String?,
        drmRestrictions: DrmRestrictions?
    ) {
        showWebPage(activity, videoUrl, title)
    }

    private fun showWebPage(activity: Activity, url: String, title: String?) {
        activity.startActivity(
            Intent(activity, FullscreenWebActivity::class.java)
                .putExtra("url", url)
                .putExtra("title", title)
        )
    }
}
