/*
 * Renders a date as Today, Yesterday or Tomorrow when it falls on a neighbouring day, as a short
 * numeric date otherwise, and as an empty string for null.
 */
package com.solvolio.utility

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class FriendlyDateRendererTest {
    @Test
    fun nearbyDaysAreNamedAndOthersUseTheShortDate() {
        // Shifts the current time by whole days, keeping the time of day.
        fun daysFromNow(days: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, days) }.time

        assertEquals("Today", FriendlyDateRenderer.renderFriendlyDate(daysFromNow(0)))
        assertEquals("Yesterday", FriendlyDateRenderer.renderFriendlyDate(daysFromNow(-1)))
        assertEquals("Tomorrow", FriendlyDateRenderer.renderFriendlyDate(daysFromNow(1)))
        // Calendar months count from zero, so 3 is April.
        assertEquals("4/26/22", FriendlyDateRenderer.renderFriendlyDate(GregorianCalendar(2022, 3, 26).time))
        assertEquals("", FriendlyDateRenderer.renderFriendlyDate(null))
    }
}
