package com.solvolio.digitallibrary

import android.widget.Toast
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.utility.android.ApplicationUtility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Manages test favorites, which are marked by a marker in their title.
 */
class FavoritesTestData : CoroutineScopeBase()
{
	//
	// Properties
	//
	companion object
	{
		private val templates  = listOf(
			// resource at reference
			TestTemplate("LLS:LEB","+leb2","Resource|Id=%resourceId|Reference=%reference|ReverseInterlinear=false"),
			// text-comparison
			TestTemplate(null,"+niv","Guides|Key=ref%3d%reference|TemplateName=TextComparison"),
			// passage-guide
			TestTemplate(null,"+niv","Guides|Key=ref%3d%reference|TemplateName=PassageGuide")
		)
	}

	/**
	 * A favorite counts as a test favorite when its title contains this text anywhere, matched
	 * case-sensitively; deleteTestFavorites removes every such favorite.
	 */
	private val marker = "X_FAV_TEST"

	// deleteTestFavorites()
	//
	// Deletes all test favorites.

	fun deleteTestFavorites()
	{
		// Failures inside this block go to defaultErrorHandler instead of escaping to the caller.
		launch(defaultErrorHandler) {

			showMsg("Deleting test favorites.  This will take a few minutes.")

			val favoritesManager = FavoritesManager.getInstance()
			val favs = favoritesManager.getFavorites()

			// Collect the test favorites.
			val ids = arrayListOf<FavoriteItem>()
			// Matches are collected first and deleted afterwards, so the scan never runs over a
			// list that is being deleted from.
			for (fav in favs) {
				if (fav.title.contains(marker)) {
					ids.add(fav)
				}
			}

			println("Num favs to delete: ${ids.size}" )

			for (id in ids) {
				// Delete the fav!
				favoritesManager.deleteItem(id.id)
			}

			showMsg("Finished deleting test favorites.")
		}
	}

	/**
	 * Show a toast message on the main thread
	 */
	private fun showMsg(message:String)
	{
		// Toasts must be shown on the main thread, but the deletion coroutine may run elsewhere.
		launch(Dispatchers.Main) {
			Toast.makeText(ApplicationUtility.getApplicationContext(), message, Toast.LENGTH_SHORT).show()
		}
	}
}
