package com.solvolio.digitallibrary.visualmarkup

import com.solvolio.digitallibrary.ResourceTextRange

/** Markup to apply over a text range. */
class ResourceMarkupTextRange(val textRange: ResourceTextRange, val resourceMarkup: ResourceMarkup)
