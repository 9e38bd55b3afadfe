/*
 * Marks weekdays with seven nullable flags, so each day can be true, false or left unset.
 */
package com.lansavio.prayersapi.models

data class PrayerFrequencyLimiterWeekDto(
        val sunday: Boolean? = null,
        val monday: Boolean? = null,
        val tuesday: Boolean? = null,
        val wednesday: Boolean? = null,
        val thursday: Boolean? = null,
        val friday: Boolean? = null,
        val saturday: Boolean? = null
)
