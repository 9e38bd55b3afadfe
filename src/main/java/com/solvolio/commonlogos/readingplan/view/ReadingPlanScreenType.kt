package com.solvolio.commonlogos.readingplan.view

/**
 * The screens of the reading-plan worksheet; declaration order drives the slide direction.
 */
enum class ReadingPlanScreenType {
    READING_PLAN_DOCUMENT,
    READING_PLAN_COMPLETED_SESSIONS,
    READING_PLAN_DOCUMENT_SESSION_READINGS,
    READING_PLAN_SESSION_COMPLETE,
    ERROR
}
