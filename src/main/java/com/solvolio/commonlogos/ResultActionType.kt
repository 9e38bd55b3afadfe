package com.solvolio.commonlogos

/**
 * What a picker page does with the item chosen instead of opening it: returns its settings to the caller.
 */
enum class ResultActionType {
    RETURN_DOCUMENT_SETTINGS
}
