package com.solvolio.commonlogos.library.resources.presenter

/**
 * The state of the user's current batch of downloads: show is false when none is pending.
 */
data class DownloadsStatus(val show: Boolean, val totalDownloads: Int, val downloadsDone: Int)
