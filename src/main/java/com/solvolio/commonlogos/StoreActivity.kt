package com.solvolio.commonlogos

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.solvolio.commonlogos.web.StoreUrlProvider

/**
 * The store's web pages, shown in the app.
 */
class StoreActivity : FullscreenWebActivity() {

    companion object {
        /**
         * Opens the store's home page; [source] tells the store where in the app it was opened from.
         */
        @JvmStatic
        fun startStoreActivityHome(activity: Activity, source: String) {
            val storeUrl = StoreUrlProvider(Uri.parse(LogosBaseUri.getBaseUri().webAppUrl), "store").storeUrl
                .buildUpon().appendQueryParameter("source", source).build()
            val intent = Intent(activity, StoreActivity::class.java)
                .putExtra("url", storeUrl.toString())
                .putExtra("title", activity.getString(R.string.store_title))
            activity.startActivity(intent)
        }
    }
}
