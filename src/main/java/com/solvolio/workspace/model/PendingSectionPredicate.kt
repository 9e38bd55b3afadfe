/*
 * Function object that reports whether the worksheet section at a given index is pending.
 */
package com.solvolio.workspace.model

internal class PendingSectionPredicate(private val worksheet: Worksheet) : (Int) -> Boolean {
    override fun invoke(sectionIndex: Int): Boolean {
        val section = worksheet.sections[sectionIndex]
        return section.isPending
    }
}
