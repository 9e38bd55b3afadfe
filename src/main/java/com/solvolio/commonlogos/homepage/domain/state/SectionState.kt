/*
 * Holds an id and two mutable flags; equality, hash and text cover all three.
 */
package com.solvolio.commonlogos.homepage.domain.state

class SectionState(
    val id: String,
    var visible: Boolean,
    var active: Boolean
) {
    override fun equals(other: Any?): Boolean {
        return this === other || (other is SectionState && id == other.id && visible == other.visible && active == other.active)
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        // Flags fold in as 1 or 0 after a multiply by 31; visible true, active false gives (31*h +
        // 1)*31 for id hash h.
        result = 31 * result + (if (visible) 1 else 0)
        result = 31 * result + (if (active) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "SectionState(id=$id, visible=$visible, active=$active)"
    }
}
