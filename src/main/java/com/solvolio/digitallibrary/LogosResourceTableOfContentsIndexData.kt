package com.solvolio.digitallibrary

import com.solvolio.utility.KeepForProguard

/**
 * Data class holding the name and offset of a section in a resource's table of contents
 */
@KeepForProguard
data class LogosResourceTableOfContentsIndexData(
    val title: String,
    val indexedOffset: Int,
    val articleId: String?)
