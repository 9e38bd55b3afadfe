package com.solvolio.digitallibrary

import com.solvolio.richtext.RichTextData

/**
 * A link in resource text that opens a popup (a footnote) rather than going anywhere; its content runs up
 * to the matching end element.
 */
class RichTextResourcePopupLink : RichTextData()
