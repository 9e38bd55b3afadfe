/*
 * Shows the verse of the day as a homepage card that cannot be removed, built from a
 * VerseOfTheDayDto. Tapping the card parses the reference value, turns it into a Logos reference
 * URI and routes a reading view to it after going back. Its one Share action loads the image from
 * the DTO's first file with Glide on the main thread. Once the bitmap arrives, it opens a share
 * chooser carrying that image plus the share text.
 */
package com.solvolio.commonlogos.homepage.domain

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosUriUtility
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.ReflyUrlUtility
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.commonlogos.votd.VerseOfTheDayDto
import com.solvolio.datatypes.DataTypeUtility
import com.solvolio.datatypes.IBibleReference
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.DateUtility
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.MediaUtility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

data class VerseOfTheDayHomepageCard(
    val verseOfTheDayDto: VerseOfTheDayDto,
) : CoroutineScopeBase(), HomepageCard {
    override val title: String = verseOfTheDayDto.reference.text
    override val subtitle: String = getString(R.string.verse_of_the_day)
    override val description: String = ""
    /**
     * This is null when the DTO has no files, and only the first file's URI is ever used.
     */
    val imageUrl = verseOfTheDayDto.files.firstOrNull()?.uri
    override val canRemoveCard: Boolean = false
    override val kind: HomepageCardKind = HomepageCardKind.VERSE_OF_THE_DAY
    /**
     * Every instance builds its key from the same kind and an empty id, so the key does not depend
     * on which verse is shown.
     */
    override val key = HomepageCardKey(kind, "")
    override fun getActions(context: Context): MutableList<HomepageAction> =
        mutableListOf(
            HomepageAction(
                getString(R.string.share),
            ) { share(context) },
        )

    override fun action(context: Context) {
        // If the reference value does not parse, the tap does nothing at all: it neither goes back
        // nor routes.
        val reference = DataTypeUtility.tryLoadReferenceFromUri(verseOfTheDayDto.reference.value) ?: return
        val uri = LogosUriUtility.createLogosRefUri(reference)
        (ScreenNavigator.get(context))?.goBack()
        CommonLogosServices.workspaceManager.route(ReadingFeatureArguments(uri))
    }

    private fun share(context: Context) {
        // The bitmap arrives asynchronously, so the intent is built only after Glide delivers it,
        // inside a coroutine that uses defaultErrorHandler.
        getShareBitmapImage(context) { bitmap ->
            this.launch(defaultErrorHandler) {
                val intent = MediaUtility.createImageShareIntent(bitmap, getShareFileName())
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    getShareText(),
                )
                (context as Activity).startActivity(
                    Intent.createChooser(intent, getString(R.string.share)),
                )
            }
        }
    }

    private fun getShareText(): String {
        // Falls back to the reference's display text when the value does not parse or is not a
        // Bible reference.
        val bibleReference = DataTypeUtility.tryLoadReferenceFromUri(verseOfTheDayDto.reference.value) as? IBibleReference
            ?: return verseOfTheDayDto.reference.text
        // Fills the share-text format with the plain-text reference in the current locale, its
        // Refly URL and the product's sharing handle, in that order.
        val string: String = ApplicationUtility.getApplicationContext().getString(
            R.string.verse_of_the_day_share_text,
            bibleReference.renderCurrentLocalePlainText(),
            ReflyUrlUtility.getReflyUrl(bibleReference),
            CommonLogosServices.productConfiguration.twitterSharingHandle,
        )
        return string
    }

    private fun getShareBitmapImage(
        context: Context,
        onReady: (Bitmap) -> Unit,
    ) {
        // Glide's into() must be called on the main thread, which is why this runs on
        // Dispatchers.Main.
        launch(Dispatchers.Main) {
            // SIZE_ORIGINAL asks for the full-size bitmap rather than one scaled to a view.
            Glide.with(context).asBitmap().load(imageUrl).into(
                object : CustomTarget<Bitmap>(
                    Target.SIZE_ORIGINAL,
                    Target.SIZE_ORIGINAL,
                ) {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?,
                    ) {
                        onReady.invoke(resource)
                    }

                    // Left empty because the bitmap is only handed to onReady and is never stored
                    // here.
                    override fun onLoadCleared(placeholder: Drawable?) {}
                },
            )
        }
    }

    /**
     * The name is the fixed prefix plus today's day string, so every share made on the same day
     * gets the same file name.
     */
    private fun getShareFileName() = "VerseOfTheDay ${DateUtility.toDayString(DateUtility.today)}"

    companion object
}
