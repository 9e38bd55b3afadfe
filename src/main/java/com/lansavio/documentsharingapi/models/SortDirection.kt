/*
 * Lists the two directions a sort can run: ascending or descending.
 */
package com.lansavio.documentsharingapi.models

enum class SortDirection {
    ASCENDING,
    DESCENDING
}
