package com.solvolio.notes.model

/**
 * The unit of a note's "last edited ... ago" value; value orders the units from shortest to longest.
 */
enum class LastEditUnit(val value: Int) {
    SECONDS(0),
    MINUTES(1),
    HOURS(2),
    DAYS(3),
    MONTHS(4),
    YEARS(5)
}
