package com.lansavio.documentsharingapi.models

/**
 * The field group reading plans are sorted by.
 */
enum class SortOrder {
    TITLE,
    MODIFIED_DATE,
    DOWNLOAD_COUNT
}
