package com.solvolio.documents.contracts.readingplan

/**
 * Which days a reading plan schedules sessions on.
 */
enum class ReadingPlanFrequencyMode {
    EveryDay,
    EveryWeekday,
    SpecificDay
}
