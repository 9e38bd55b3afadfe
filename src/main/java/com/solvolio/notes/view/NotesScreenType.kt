/*
 * Enumerates the notes screens and gives each a depth for BackStackManager. The depths are 0 for
 * the main categories, 1 for the top-level lists and trash, 2 for the trash sections and a
 * notebook's notes, and 3 for a single note. String lookups go through the enum's valueOf.
 */
package com.solvolio.notes.view

import com.solvolio.architecture.BackStackManager

enum class NotesScreenType : BackStackManager.IScreenType {
    MAIN_CATEGORIES {
        private var level = 0
        override fun getLevel() = level
    },
    ALL_NOTES {
        private val level = 1
        override fun getLevel() = level
    },
    LIST_NOTES {
        private val level = 1
        override fun getLevel() = level
    },
    NOTEBOOKS {
        private val level = 1
        override fun getLevel() = level
    },
    GROUPS {
        private val level = 1
        override fun getLevel() = level
    },
    TRASH {
        private val level = 1
        override fun getLevel() = level
    },
    TRASH_NOTES {
        private val level = 2
        override fun getLevel() = level
    },
    TRASH_NOTEBOOKS {
        private val level = 2
        override fun getLevel() = level
    },
    NOTES_FOR_NOTEBOOK {
        private val level = 2
        override fun getLevel() = level
    },
    NOTE {
        private val level = 3
        override fun getLevel() = level
        // Only NOTE overrides forceNewFragment here, so a new fragment is asked for each time a
        // note opens.
        override fun forceNewFragment() = true
    };

    abstract override fun getLevel() : Int // sublevel of the NotesScreen
    override fun getScreenName() = name
    override fun getValueOf(screen : String) = valueOf(screen)
    override fun getLevel(screen: BackStackManager.IScreenType) = screen.getLevel()
    /**
     * For example, getLevel("TRASH_NOTES") resolves the entry and returns 2, while an unknown name
     * makes valueOf throw IllegalArgumentException.
     */
    fun getLevel(screen : String) = getLevel(getValueOf(screen))
}
