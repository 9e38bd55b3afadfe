/*
 * Holds one prayer as a read-only value and gives it value semantics by hand: equals, hashCode and
 * toString each walk all twenty-one constructor properties in constructor order. Because equals
 * and hashCode cover the same properties, two prayers that compare equal always hash alike, so
 * they can serve as keys in hash sets and maps or be compared when lists are diffed. A property
 * added to the constructor has to be added to all three methods to keep that contract.
 */
package com.solvolio.commonlogos.prayers.model

import com.lansavio.prayersapi.models.PrayerFrequencyDto
import com.lansavio.prayersapi.models.PrayerStatus

/**
 * Kotlin classes are final by default, so no subclass can make the equality check below
 * asymmetric.
 */
class Prayer(
        val id: String,
        val prayerListId: String,
        val userId: String?,
        val prayerOwner: Boolean,
        val title: String,
        val notes: String?,
        val answer: String?,
        val tags: List<String>?,
        val status: PrayerStatus?,
        val lastPrayed: String?,
        val modified: String?,
        val repeats: Boolean,
        val needsPrayerToday: Boolean,
        val todaysPrayer: Boolean?,
        val frequency: PrayerFrequencyDto?,
        val groupId: String?,
        val groupName: String?,
        val userName: String,
        val avatarUrl: String?,
        val creationDetails: String?,
        val prayerListTitle: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        // After this check, other is smart-cast to Prayer, so the comparisons below can read its
        // properties directly.
        if (other !is Prayer) return false

        if (id != other.id) return false
        if (prayerListId != other.prayerListId) return false
        if (userId != other.userId) return false
        if (prayerOwner != other.prayerOwner) return false
        if (title != other.title) return false
        if (notes != other.notes) return false
        if (answer != other.answer) return false
        // List equality compares element by element and depends on order, so the same tags in
        // another order make two prayers unequal, and a null list never equals an empty one.
        if (tags != other.tags) return false
        if (status != other.status) return false
        if (lastPrayed != other.lastPrayed) return false
        if (modified != other.modified) return false
        if (repeats != other.repeats) return false
        if (needsPrayerToday != other.needsPrayerToday) return false
        // Being a nullable Boolean, null, false and true are three distinct values here.
        if (todaysPrayer != other.todaysPrayer) return false
        if (frequency != other.frequency) return false
        if (groupId != other.groupId) return false
        if (groupName != other.groupName) return false
        if (userName != other.userName) return false
        if (avatarUrl != other.avatarUrl) return false
        if (creationDetails != other.creationDetails) return false
        if (prayerListTitle != other.prayerListTitle) return false

        return true
    }

    /**
     * Folds each property into result as 31 * result + hash, in the same order as equals. For
     * example, hashes 1 and 2 give 31 * 1 + 2 = 33, and a following null field gives 31 * 33 + 0 =
     * 1023. Int overflow wraps silently, which is harmless for a hash.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + prayerListId.hashCode()
        // A null property adds 0 instead of calling hashCode on it.
        result = 31 * result + (userId?.hashCode() ?: 0)
        // Booleans add 1 for true and 0 for false.
        result = 31 * result + (if (prayerOwner) 1 else 0)
        result = 31 * result + title.hashCode()
        result = 31 * result + (notes?.hashCode() ?: 0)
        result = 31 * result + (answer?.hashCode() ?: 0)
        result = 31 * result + (tags?.hashCode() ?: 0)
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + (lastPrayed?.hashCode() ?: 0)
        result = 31 * result + (modified?.hashCode() ?: 0)
        result = 31 * result + (if (repeats) 1 else 0)
        result = 31 * result + (if (needsPrayerToday) 1 else 0)
        result = 31 * result + (todaysPrayer?.hashCode() ?: 0)
        result = 31 * result + (frequency?.hashCode() ?: 0)
        result = 31 * result + (groupId?.hashCode() ?: 0)
        result = 31 * result + (groupName?.hashCode() ?: 0)
        result = 31 * result + userName.hashCode()
        result = 31 * result + (avatarUrl?.hashCode() ?: 0)
        result = 31 * result + (creationDetails?.hashCode() ?: 0)
        result = 31 * result + prayerListTitle.hashCode()
        return result
    }

    /**
     * Null properties print as the text null, and tags print through the list's own toString, such
     * as [a, b].
     */
    override fun toString(): String {
        return "Prayer(" +
                "id=$id, " +
                "prayerListId=$prayerListId, " +
                "userId=$userId, " +
                "prayerOwner=$prayerOwner, " +
                "title=$title, " +
                "notes=$notes, " +
                "answer=$answer, " +
                "tags=$tags, " +
                "status=$status, " +
                "lastPrayed=$lastPrayed, " +
                "modified=$modified, " +
                "repeats=$repeats, " +
                "needsPrayerToday=$needsPrayerToday, " +
                "todaysPrayer=$todaysPrayer, " +
                "frequency=$frequency, " +
                "groupId=$groupId, " +
                "groupName=$groupName, " +
                "userName=$userName, " +
                "avatarUrl=$avatarUrl, " +
                "creationDetails=$creationDetails, " +
                "prayerListTitle=$prayerListTitle)"
    }

}
