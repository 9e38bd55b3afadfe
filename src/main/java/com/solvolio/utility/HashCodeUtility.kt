package com.solvolio.utility

object HashCodeUtility {
    /**
     * The object's hash code, or 0 for null.
     */
    @JvmStatic
    fun getHashCode(value: Any?): Int {
        return value?.hashCode() ?: 0
    }

    /**
     * Combines two hash codes in an order-dependent way.
     */
    @JvmStatic
    fun combineHashCodes(first: Int, second: Int): Int {
        return 31 * first + second
    }
}
