/*
 * Checks ServiceDataUtility.areEquivalentDtos. Two nulls match and a single null doesn't.
 * Otherwise the first DTO's isEquivalentTo decides, so NamedDto values with the same name but
 * different revisions count as equivalent.
 */
package com.lansavio.facility

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ServiceDataUtilityTest {
    /** Equivalent when the names match, whatever the revision. */
    private class NamedDto(val name: String, val revision: Int) : ServiceDto {
        override fun isEquivalentTo(other: ServiceDto?) = other is NamedDto && other.name == name
    }

    @Test
    fun nullsAndEquivalenceAreDecidedByTheFirstDto() {
        val first = NamedDto("a", 1)

        assertTrue(ServiceDataUtility.areEquivalentDtos(null, null))
        assertFalse(ServiceDataUtility.areEquivalentDtos(null, first))
        assertFalse(ServiceDataUtility.areEquivalentDtos(first, null))
        assertTrue(ServiceDataUtility.areEquivalentDtos(first, NamedDto("a", 2)))
        // Different names fail even though the revisions match.
        assertFalse(ServiceDataUtility.areEquivalentDtos(first, NamedDto("b", 1)))
    }
}
