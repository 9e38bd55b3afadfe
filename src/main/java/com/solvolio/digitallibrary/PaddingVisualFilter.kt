/*
 * A visual filter that places zero-width padding markup at caller-supplied positions inside each
 * markup target. setPositions must be called first, because no markup is generated while the list
 * is null. Each position is normalized and kept only if it lies in the target's resource and text
 * range.
 */
package com.solvolio.digitallibrary

import com.solvolio.digitallibrary.visualmarkup.PaddingMarkup
import com.solvolio.digitallibrary.visualmarkup.ResourceMarkupTarget
import com.solvolio.digitallibrary.visualmarkup.ResourceMarkupTextRange
import com.solvolio.digitallibrary.visualmarkup.VisualFilter

class PaddingVisualFilter : VisualFilter() {
    override fun close() {
        // Closing a filter that is already closed throws instead of being ignored.
        if (isClosed) {
            throw IllegalStateException("Check failed.")
        }
        super.close()
    }

    private var positions: List<LogosResourcePosition>? = null
    override fun generateMarkupForTarget(target: ResourceMarkupTarget) {
        val region = target.targetRegion
        val range = region.textRange
        positions?.let {
            for ((index, position) in it.withIndex()) {
                val logosResourcePosition = position.normalizeOffset()
                if (logosResourcePosition != null &&
                    range.resource == logosResourcePosition.resource &&
                    range.contains(logosResourcePosition)) {
                    // isFirst depends on the position's place in the whole list, not within this
                    // target. If position 0 falls outside the range, none of this target's markups
                    // are flagged first.
                    val isFirst = index == 0
                    val markup = PaddingMarkup(isFirst)
                    val textRange = LogosResourceTextRange(
                        logosResourcePosition, logosResourcePosition)
                    target.addMarkupRange(
                        ResourceMarkupTextRange(textRange, markup))
                }
            }
        }
    }

    fun setPositions(positions: List<LogosResourcePosition>) {
        this.positions = positions
    }

    companion object
}
