package com.solvolio.commonlogos.library.resources.facet.model.sql

// Starts every value with a count of zero
internal object ZeroCountFunction : (String) -> Int {
    /**
     * The key is ignored, so every value starts the same.
     */
    override fun invoke(key: String): Int = 0
}
