/*
 * Pairs a group title with a read-only list of PassageData items.
 */
package com.solvolio.commonlogos.passagelists.model

data class PassageGroup(
    val title: String,
    val items: List<PassageData>
)
