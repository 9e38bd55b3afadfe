/*
 * Holds one factbook lookup result as an immutable value that can pass between Android components
 * through a Parcel. Equality and hashing cover all seven fields. writeToParcel and
 * Creator.createFromParcel must handle the same fields in the same order.
 */
package com.solvolio.commonlogos.wordlookup.model

import android.os.Parcel
import android.os.Parcelable

class FactbookData(
	val lookupText: String,
	val uavReference: String,
	val title: String,
	val subtitle: String,
	val iconId: Int,
	val description: String?,
	val keyArticle: String?
) : Parcelable {

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<FactbookData> = Creator()
	}

	class Creator : Parcelable.Creator<FactbookData> {

		override fun createFromParcel(`in`: Parcel): FactbookData {
			// Reads follow the order of writeToParcel: four non-null strings, the icon int, then
			// the two nullable strings. The !! asserts that the first four were written non-null,
			// so a parcel that doesn't match the writer throws here.
			return FactbookData(`in`.readString()!!, `in`.readString()!!, `in`.readString()!!, `in`.readString()!!,
				`in`.readInt(), `in`.readString(), `in`.readString())
		}

		override fun newArray(size: Int): Array<FactbookData?> {
			return arrayOfNulls(size)
		}
	}

	override fun describeContents(): Int {
		return 0
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is FactbookData) return false
		return lookupText == other.lookupText && uavReference == other.uavReference && title == other.title && subtitle == other.subtitle && iconId == other.iconId && description == other.description && keyArticle == other.keyArticle
	}

	/**
	 * Combines fields with the multiplier 31 in the same set that equals compares, and a null
	 * description or keyArticle contributes 0.
	 */
	override fun hashCode(): Int {
		var result = lookupText.hashCode()
		result = 31 * result + uavReference.hashCode()
		result = 31 * result + title.hashCode()
		result = 31 * result + subtitle.hashCode()
		result = 31 * result + iconId
		result = 31 * result + (description?.hashCode() ?: 0)
		result = 31 * result + (keyArticle?.hashCode() ?: 0)
		return result
	}

	override fun toString(): String {
		return "FactbookData(lookupText=$lookupText, uavReference=$uavReference, title=$title, subtitle=$subtitle, iconId=$iconId, description=$description, keyArticle=$keyArticle)"
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(lookupText)
		parcel.writeString(uavReference)
		parcel.writeString(title)
		parcel.writeString(subtitle)
		// The int sits between the strings, so moving it means moving the readInt in
		// createFromParcel as well.
		parcel.writeInt(iconId)
		parcel.writeString(description)
		parcel.writeString(keyArticle)
	}
}
