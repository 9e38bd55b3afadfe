/*
 * Turns a tapped rich-text link into a URI. When that works, it closes the word lookup and routes
 * a reading request for the URI to the workspace manager.
 */
package com.solvolio.commonlogos.wordlookup.view

import android.content.Context
import android.widget.Toast
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.richtext.OnRichTextLinkClickedListener
import com.solvolio.richtext.RichTextData
import com.solvolio.richtext.RichTextDataUtility

/**
 * Opens a link tapped in a word-lookup card in the workspace and closes the lookup.
 */
class WordLookupRichTextLinkHandler(
    private val context: Context,
    private val wordLookupFragment: WordLookupFragment
) : OnRichTextLinkClickedListener {
    override fun onLinkClicked(richTextData: RichTextData): Boolean {
        val uri = RichTextDataUtility.tryCreateUri(richTextData)
        // A link that yields no URI shows a short toast and returns false, and the lookup stays
        // open.
        if (uri == null) {
            Toast.makeText(context, R.string.unable_to_navigate_to_requested_resource, Toast.LENGTH_SHORT).show()
            return false
        }
        wordLookupFragment.dismissWordLookup()
        CommonLogosServices.getWorkspaceManager().route(ReadingFeatureArguments(uri))
        return true
    }
}
