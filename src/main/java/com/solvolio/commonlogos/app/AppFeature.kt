/*
 * Pairs each feature with the string resource for its title. Because the ordinal travels in an
 * intent extra, declaration order is part of the contract. WORKSPACE is 0 and LIBRARY is 1, so
 * inserting a case before LIBRARY would make an extra holding 1 open a different feature.
 */
package com.solvolio.commonlogos.app

import com.solvolio.commonlogos.R

/**
 * A feature of the app that the drawer, the tools list or a command can open. The ordinal is sent
 * in the "NavigateToFeature" extra, so new cases go at the end. titleResId names the feature.
 */
enum class AppFeature(val titleResId: Int) {
    /**
     * Ordinal 0.
     */
    WORKSPACE(R.string.feature_title_workspace),
    LIBRARY(R.string.feature_title_library),
    READ(R.string.feature_title_read),
    READ_LATER(R.string.feature_title_read_later),
    READING_PLANS(R.string.feature_title_reading_plans),
    SEARCH(R.string.feature_title_search),
    FACTBOOK(R.string.feature_title_factbook),
    NOTES(R.string.feature_title_notes),
    PASSAGE_GUIDE(R.string.feature_title_passage_guide),
    EXEGETICAL_GUIDE(R.string.feature_title_exegetical_guide),
    WORD_STUDY_GUIDE(R.string.feature_title_word_study_guide),
    TOPIC_GUIDE(R.string.feature_title_topic_guide),
    TEXT_COMPARISON(R.string.feature_title_text_comparison),
    PRAYERS(R.string.feature_title_prayers),
    FAVORITES(R.string.feature_title_favorites),
    HISTORY(R.string.feature_title_history),
    CLIPPINGS(R.string.feature_title_clippings),
    PASSAGE_LIST(R.string.feature_title_passage_list),
    SERMONS(R.string.feature_title_sermons),
    /**
     * PREACHING_MODE (19) and PREACHING_MODE_OPTIONAL (20) share one title resource. The title
     * alone cannot tell them apart; only the constant or its ordinal can.
     */
    PREACHING_MODE(R.string.feature_title_preaching_mode),
    PREACHING_MODE_OPTIONAL(R.string.feature_title_preaching_mode),
    PRESENTATIONS(R.string.feature_title_presentations),
    COURSES(R.string.feature_title_courses),
    AUDIO(R.string.feature_title_audio),
    VISUAL_COPY(R.string.feature_title_visual_copy),
    REFERENCE_SCANNER(R.string.feature_title_reference_scanner),
    PREFERRED_BIBLE(R.string.feature_title_preferred_bible),
    COMMUNITY_NOTES(R.string.feature_title_community_notes),
    ATLAS(R.string.feature_title_atlas),
    CANVAS(R.string.feature_title_canvas),
    GROUPS(R.string.feature_title_groups),
    STORE(R.string.feature_title_store),
    SYNC_DATA(R.string.feature_title_sync_data),
    SETTINGS(R.string.feature_title_settings),
    HELP(R.string.feature_title_help),
    /**
     * The last constant, ordinal 35, making 36 in all; any new case goes after it.
     */
    DEVELOPER(R.string.feature_title_developer)
}
