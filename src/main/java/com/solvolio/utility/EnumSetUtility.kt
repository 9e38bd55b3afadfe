package com.solvolio.utility

import java.util.EnumSet

object EnumSetUtility {
    /**
     * The set of constants whose bit (1 shl ordinal) is set in the flags, e.g. 5 gives the
     * constants with ordinals 0 and 2.
     */
    @JvmStatic
    fun <E : Enum<E>> toEnumSet(flags: Int, enumClass: Class<E>): EnumSet<E> {
        val result = EnumSet.noneOf(enumClass)
        for (constant in enumClass.enumConstants!!) {
            if (constant.ordinal < Int.SIZE_BITS && flags and (1 shl constant.ordinal) != 0) {
                result.add(constant)
            }
        }
        return result
    }
}
