package com.solvolio.digitallibrary.resourceviewtracking

/** A stretch of a resource's text, by indexed offset and length. */
data class TrackedSegmentInfo(val offset: Int, val length: Int)
