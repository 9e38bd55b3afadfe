package com.solvolio.commonlogos.homepage.domain

/**
 * The kinds of homepage card, the section each shows in, and whether cards of the kind show until
 * removed ([optOut]) or only once added ([optIn]). Declaration order is the default card order.
 */
enum class HomepageCardKind(val sectionKind: HomepageSectionKind, val optOut: Boolean, val optIn: Boolean) {
    BIBLE(HomepageSectionKind.DASHBOARD, true, false),
    BIBLE_AND_COMMENTARY(HomepageSectionKind.DASHBOARD, true, false),
    BIBLE_AND_STUDY_BIBLE(HomepageSectionKind.DASHBOARD, true, false),
    SAVED_LAYOUTS(HomepageSectionKind.DASHBOARD, true, false),
    READING_PLAN(HomepageSectionKind.DASHBOARD, true, false),
    DEVOTIONAL(HomepageSectionKind.DASHBOARD, true, false),
    PRAYER_LIST(HomepageSectionKind.DASHBOARD, true, false),
    LECTIONARY(HomepageSectionKind.DASHBOARD, false, true),
    VERSE_OF_THE_DAY(HomepageSectionKind.EXPLORE, true, false),
    CHRISTIAN_HISTORY(HomepageSectionKind.EXPLORE, true, false),
    LANSAVIO_TODAY(HomepageSectionKind.EXPLORE, true, false)
}
