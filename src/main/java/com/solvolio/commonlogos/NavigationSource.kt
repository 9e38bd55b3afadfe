package com.solvolio.commonlogos

/**
 * What started a navigation: a page turn, a scroll (in one or several steps), or anything else.
 */
enum class NavigationSource(
    /** A later step of a scroll that is already under way. */
    val isAlreadyScrolling: Boolean,
    /** More steps of the same scroll will follow. */
    private val moreScrolling: Boolean,
    /** Moves the reader on like turning a page (kept as one back-history entry). */
    val isLikePageTurn: Boolean,
    /** Comes from the panel's own paging or scrolling, which linked panels follow. */
    val isLikeLinkPanelPageTurn: Boolean
) {
    OTHER(false, false, false, false),
    RESOURCE_PAGE_TURN(false, false, true, true),
    RESOURCE_SCROLL(false, false, true, true),
    RESOURCE_INITIAL_INTERMEDIATE_SCROLL(false, true, false, true),
    RESOURCE_INTERMEDIATE_SCROLL(true, true, false, true),
    RESOURCE_FINAL_INTERMEDIATE_SCROLL(true, false, true, true);

    fun hasMoreScrolling(): Boolean = moreScrolling
}
