/*
 * Adds a document to FavoritesManager's favorites, or retitles the favorite that already points at
 * it, and shows a toast for each outcome. A favorite matches when its appCommand "" entry is one
 * of LOGOS_4_DOCUMENT_KINDS and its "Id" entry contains the unique portion of the document id. The
 * scan stops at the first match.
 */
package com.solvolio.commonlogos.documents

import android.content.Context
import android.util.Log
import android.widget.Toast

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.Logos4AppCommandUtility
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.reading.ReadingPaneUtility
import com.solvolio.digitallibrary.FavoriteItem
import com.solvolio.digitallibrary.FavoritesManager

object AddDocumentToFavorite {
    /**
     * Adds the current document to the favorites.
     *
     * @return False if there was an issue with the operation, such as the favorite already existing with the same title.  True otherwise.
     */
    fun addToFavorites(context: Context?,
        documentInfo: IDocumentInfo,
        documentTitle: String
    ): Boolean {
        val docId = DocumentInfo.getUniquePortionOfDocumentId(documentInfo.documentId)
        val favoritesManager = FavoritesManager.getInstance()
        var existingFavorite: FavoriteItem? = null
        for (favoriteItem in favoritesManager.favorites) {
            // The empty-string key holds the command kind; favorites of other kinds are skipped.
            val favoriteItemId = favoriteItem.appCommand[""]
            if (Logos4AppCommandUtility.LOGOS_4_DOCUMENT_KINDS.contains(favoriteItemId)) {
                val storedDocumentId = favoriteItem.appCommand["Id"]
                if (storedDocumentId != null) {
                    // This is a substring test, not equality, so a stored Id matches whenever the
                    // unique portion appears anywhere within it.
                    if (storedDocumentId.contains(docId)) {
                        existingFavorite = favoriteItem
                        break
                    }
                } else {
                    // A document favorite without an Id is logged and skipped, and the scan
                    // continues.
                    Log.e("AddDocumentToFavorite", "DocumentId is null for Favorite Item: " + favoriteItem.appCommand)
                }
            }
        }
        if (existingFavorite == null) {
            val appCommand = ReadingPaneUtility.generateDocumentParameters(documentInfo)
            FavoritesManager.getInstance().createFavorite(appCommand, null, documentTitle)
            Toast.makeText(context, getString(R.string.favorite_added_message, documentTitle), Toast.LENGTH_SHORT).show()
        } else {
            // Same document with the same title: nothing changes and false is returned.
            if (existingFavorite.title == documentTitle) {
                Toast.makeText(context, getString(R.string.favorite_existing_document, documentTitle), Toast.LENGTH_SHORT).show()
                return false
            }
            val appCommand = existingFavorite.appCommand
            // The title entry in the stored command is updated before the favorite is renamed by
            // its id.
            appCommand["title"] = documentTitle
            FavoritesManager.getInstance().rename(existingFavorite.id, documentTitle)
            Toast.makeText(context, R.string.favorite_changed_title, Toast.LENGTH_SHORT).show()
        }
        // True covers both a newly created favorite and a renamed one.
        return true
    }
}
