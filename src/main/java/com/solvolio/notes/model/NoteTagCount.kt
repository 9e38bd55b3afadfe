/*
 * Pairs a tag DTO with its usage count and derives two keys from the tag text, both uppercased in
 * the default locale: a first-letter index key and a sort key.
 */
package com.solvolio.notes.model

import com.lansavio.notesapi.v1.models.NoteTagDto
import java.util.Locale

data class NoteTagCount(
    val noteTagDto: NoteTagDto,
    val tagCount: Int
) {
    fun filterValue(): String {
        val tagName = noteTagDto.plain.text
        // Tags that start with anything other than a letter are grouped under "#". Empty tag text
        // makes first() throw NoSuchElementException.
        return if (tagName.first().isLetter()) {
            tagName.first().uppercase(Locale.getDefault())
        } else {
            "#"
        }
    }

    fun sortValue(): String = noteTagDto.plain.text.uppercase(Locale.getDefault())

    companion object
}
