/*
 * Lists the pane link modes; Resource and ReadingPlan types can link, but only Resource can
 * follow.
 */
package com.solvolio.commonlogos

/**
 * Options available for pane linking
 */
enum class PaneLinkOptions {
    DO_NOT_LINK,

    LINK_ON_NAVIGATED;

    companion object {
        private val LINKABLE_IN_LOGOS9 = setOf("Resource", "ReadingPlan")
        fun isLinkable(type: String?): Boolean {
            return LINKABLE_IN_LOGOS9.contains(type)
        }
        fun canFollow(type: String?): Boolean {
            return "Resource" == type
        }
    }
}
