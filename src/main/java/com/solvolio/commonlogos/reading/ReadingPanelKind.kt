package com.solvolio.commonlogos.reading

/**
 * The kind of panel a reading worksheet section shows; saved by name in history items.
 */
enum class ReadingPanelKind {
    RESOURCE,
    FACTBOOK,
    SEARCH,
    GUIDE,
    PASSAGE_GUIDE,
    EXEGETICAL_GUIDE,
    WORD_STUDY_GUIDE,
    TEXT_COMPARISON_GUIDE,
    TOPIC_GUIDE,
    TEXT_FINDER,
    COMPARE_TRANSLATIONS,
    READING_PLAN_DOCUMENT,
    PASSAGE_LIST_DOCUMENT,
    CLIPPINGS_DOCUMENT,
    SERMON_DOCUMENT,
    NOTES_TNG,
    PRAYERS,
    MEDIA_OVERVIEW,
    VIDEO,
    TEXT,
    REFERENCE,
    COMMENTARY,
    STUDY_NOTES,
    STUDY_PATH,
    BIBLE_STUDY,
    CHARTS_MAPS,
    SIGNS,
    PERSONALIZED_LEARNING,
    EMULATED_TOOL,
}
