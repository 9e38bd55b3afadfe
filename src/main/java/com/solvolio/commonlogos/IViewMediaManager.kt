package com.solvolio.commonlogos

import android.app.Activity
import com.solvolio.digitallibrary.DrmRestrictions
import com.solvolio.utility.LogosUri

/**
 * Opens media (a picture, map or video of a resource, or a video on the web) in a viewer.
 */
interface IViewMediaManager {
    /**
     * Shows the media the link [uri] names, or else the media [mediaName] of the resource at its article
     * [articleId] and saved [position] (for a link, the link's caption).
     */
    fun startViewMediaActivity(
        activity: Activity?,
        resourceId: String?,
        uri: LogosUri?,
        mediaName: String?,
        articleId: String?,
        position: String?,
        worksheetSectionId: String?,
        drmRestrictions: DrmRestrictions?
    )

    /**
     * Plays the video at [videoUrl].
     */
    fun startViewMediaActivity(
        activity: Activity,
        videoUrl: String,
        title: String?,
        subtitle: String?,
        description: String?,
        drmRestrictions: DrmRestrictions?
    )
}
