package com.solvolio.digitallibrary

/**
 * Info about a reference that was detected in a resource.
 */
data class AndroidDetectedReference(val offset: Int, val length: Int, val strRichTextXMLLink: String)
