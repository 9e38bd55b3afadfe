/*
 * A normal omnibox row with an optional icon and subtitle and a click action, compared by value.
 */
package com.solvolio.commonlogos.reading.actionbar

class OmniboxActionListItem(
    override val title: String,
    val iconId: Int? = null,
    val isIconColored: Boolean = false,
    val subtitle: String? = null,
    val action: () -> Unit

) : OmniboxListItem() {
    override val type: OmniboxActionListItemType
        get() = OmniboxActionListItemType.NORMAL

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OmniboxActionListItem) return false

        // The action lambda is compared by reference, so two items with the same text but
        // separately created lambdas are unequal.
        return title == other.title
                && iconId == other.iconId
                && isIconColored == other.isIconColored
                && subtitle == other.subtitle
                && action == other.action
    }

    override fun hashCode(): Int {
        // Hashes the same five fields that equals compares, so equal items get equal hashes.
        var result = title.hashCode()
        result = 31 * result + (iconId?.hashCode() ?: 0)
        result = 31 * result + (if (isIconColored) 1 else 0)
        result = 31 * result + (subtitle?.hashCode() ?: 0)
        result = 31 * result + action.hashCode()
        return result
    }

    override fun toString(): String {
        return "OmniboxActionListItem(title=$title, iconId=$iconId, isIconColored=$isIconColored, subtitle=$subtitle, action=$action)"
    }
}
