/*
 * Turns a clicked rich-text link into a URI and dispatches it through the reading panel given at
 * construction. A link that yields no URI is reported as unhandled by returning false.
 */
package com.solvolio.commonlogos.guides.textcomparison3.view

import com.solvolio.commonlogos.reading.ReadingPaneUtility
import com.solvolio.commonlogos.resourcedisplay.IReadingPanelFragment
import com.solvolio.richtext.OnRichTextLinkClickedListener
import com.solvolio.richtext.RichTextData
import com.solvolio.richtext.RichTextDataUtility

class RichTextReferenceLinkClickListener(private val readingPanelFragment: IReadingPanelFragment) :
    OnRichTextLinkClickedListener {
    override fun onLinkClicked(link: RichTextData): Boolean {
        val uri = RichTextDataUtility.tryCreateUri(link)
        if (uri != null) {
            ReadingPaneUtility.dispatchUri(readingPanelFragment, uri)
            return true
        }
        return false
    }
}
