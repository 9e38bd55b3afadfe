package com.solvolio.architecture.facetfilter.viewinterface

/**
 * A term shown as a chip: its label, and an optional count.
 */
interface IChipTerm {
    val chipLabel: String
    val chipCount: String?
}
