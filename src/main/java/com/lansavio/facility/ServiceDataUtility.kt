/*
 * Static check on ServiceDto values: equal values (including both null) match; otherwise a
 * non-null first value decides via isEquivalentTo, and a null first gives false.
 */
package com.lansavio.facility

class ServiceDataUtility {
    companion object {
        @JvmStatic
        fun areEquivalentDtos(first: ServiceDto?, second: ServiceDto?): Boolean {
            return first == second || first != null && first.isEquivalentTo(second)
        }
    }
}
