/*
 * Lists the prayers screens with a depth level for BackStackManager: 0 for the lists, 1 for a
 * single list, and 2 for a prayer or its error screen.
 */
package com.solvolio.commonlogos.prayers.view

import com.solvolio.architecture.BackStackManager

enum class PrayersScreenType : BackStackManager.IScreenType {
    PRAYER_LISTS {
        private var level = 0
        override fun getLevel(): Int {
            return level
        }
    },
    PRAYER_LIST {
        private val level = 1
        override fun getLevel(): Int {
            return level
        }
    },
    PRAYER {
        private val level = 2
        override fun getLevel(): Int {
            return level
        }
    },
    PRAYER_ERROR {
        // Same depth as PRAYER, so the error screen sits in place of a prayer.
        private val level = 2
        override fun getLevel(): Int {
            return level
        }
    };

    override fun getScreenName(): String = name
    override fun getValueOf(screen: String): PrayersScreenType {
        return valueOf(screen)
    }

    /**
     * Returns the level of the argument, not of the constant it is called on.
     */
    override fun getLevel(screen: BackStackManager.IScreenType): Int {
        return screen.getLevel()
    }

    /**
     * For example, getLevel("PRAYER_LIST") returns 1; an unknown name makes valueOf throw
     * IllegalArgumentException.
     */
    fun getLevel(screen: String): Int {
        return getLevel(getValueOf(screen))
    }

}
