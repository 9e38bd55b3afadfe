package com.solvolio.commonlogos.votd

import com.solvolio.utility.KeepForProguard

/**
 * The verse of the day as the verse-of-the-day service returns it: its Bible reference and the
 * images rendered for it.
 */
@KeepForProguard
data class VerseOfTheDayDto(
    val reference: ReferenceDto,
    val files: List<FileDto>,
) {
    /** [text] is the reference as displayed (e.g. "John 3:16"), [value] its reference URI text (e.g. "bible.43.3.16"). */
    @KeepForProguard
    data class ReferenceDto(
        val text: String,
        val value: String,
    )

    /** One rendered image of the verse. */
    @KeepForProguard
    data class FileDto(
        val uri: String,
    )
}
