/*
 * Holds one clipping's fields as mutable properties while it is edited. loadWithExisting fills it
 * from a stored ClippingBase, and loadAsNewClipping fills it from the editor's Bundle.
 * writeToParcel and createFromParcel carry it through a Parcel in one fixed field order.
 * toClipping turns it back into an immutable ClippingBase, which ClippingsDocument stores through
 * addClipping or updateClipping.
 */
package com.solvolio.commonlogos.clippings

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.solvolio.commonlogos.LogosServices
import com.solvolio.utility.DateUtility
import com.solvolio.utility.WorkState
import java.util.Date

/**
 * The clipping being edited: its fields as the editor holds them, kept across recreation.
 */
class ClippingStateHolder(var clippingId: Long) : Parcelable {
    /**
     * Set only by loadAsNewClipping. ClippingsDocument.addClipping reads it to give the clipping a
     * fresh id instead of clippingId, which is 0 for new clippings.
     */
    var isNewClipping = false
    var resourceId = ""
    var startPosition = ""
    var createdAtDate = ""
    var tags: List<String> = emptyList()
    var richTextTitle = ""
    var richTextContent = ""
    var richTextNotes = ""

    /**
     * Copies field by field, but the tags list object is shared with this holder rather than
     * duplicated.
     */
    fun createCopy(): ClippingStateHolder = ClippingStateHolder(clippingId).also {
        it.isNewClipping = isNewClipping
        it.resourceId = resourceId
        it.startPosition = startPosition
        it.createdAtDate = createdAtDate
        it.tags = tags
        it.richTextTitle = richTextTitle
        it.richTextContent = richTextContent
        it.richTextNotes = richTextNotes
    }

    /**
     * The id is passed separately so that addClipping can store the clipping under another id when
     * clippingId is already taken.
     */
    fun toClipping(id: Long): ClippingBase =
        ClippingBase(id, resourceId, startPosition, createdAtDate, tags, richTextTitle, richTextContent, richTextNotes)

    /**
     * The write order must match the read order in createFromParcel exactly. The boolean travels
     * as an int, 1 for true and 0 for false.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(clippingId)
        dest.writeInt(if (isNewClipping) 1 else 0)
        dest.writeString(resourceId)
        dest.writeString(startPosition)
        dest.writeString(createdAtDate)
        dest.writeStringList(tags)
        dest.writeString(richTextTitle)
        dest.writeString(richTextContent)
        dest.writeString(richTextNotes)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ClippingStateHolder> {
        /**
         * The !! checks hold because writeToParcel writes only non-null String properties.
         */
        override fun createFromParcel(source: Parcel): ClippingStateHolder = ClippingStateHolder(source.readLong()).apply {
            isNewClipping = source.readInt() != 0
            resourceId = source.readString()!!
            startPosition = source.readString()!!
            createdAtDate = source.readString()!!
            tags = source.createStringArrayList()!!
            richTextTitle = source.readString()!!
            richTextContent = source.readString()!!
            richTextNotes = source.readString()!!
        }

        override fun newArray(size: Int): Array<ClippingStateHolder?> = arrayOfNulls(size)

        /**
         * isNewClipping stays false, so addClipping keeps the stored id unless another clipping
         * already uses it.
         */
        fun loadWithExisting(clipping: ClippingBase): ClippingStateHolder = ClippingStateHolder(clipping.clippingId).apply {
            resourceId = clipping.resourceId
            startPosition = clipping.startPosition
            createdAtDate = clipping.createdAtDate
            tags = clipping.tags
            richTextTitle = clipping.serializeRichTextTitle()
            richTextContent = clipping.serializeRichTextContent()
            richTextNotes = clipping.serializeRichTextNotes()
        }

        /**
         * A new clipping from the editor's arguments: ResourceId, TextRange (its start position and its text) and Tags.
         */
        fun loadAsNewClipping(bundle: Bundle): ClippingStateHolder = ClippingStateHolder(0).apply {
            isNewClipping = true
            // A Bundle without ResourceId or TextRange fails here with a NullPointerException.
            // Missing Tags only gives an empty list.
            resourceId = bundle.getString("ResourceId")!!
            startPosition = bundle.getString("TextRange")!!
            createdAtDate = DateUtility.toIso8601(Date(), false)
            tags = bundle.getStringArrayList("Tags") ?: emptyList()
            // If the resource can't be opened or the range doesn't load, the chain yields null and
            // the content is empty. Title and notes start empty.
            richTextContent = LogosServices.getOpenResourceHelper().openResource(resourceId)
                ?.loadTextRangeFromString(startPosition)?.getRichTextContent(WorkState.NONE) ?: ""
        }
    }
}
