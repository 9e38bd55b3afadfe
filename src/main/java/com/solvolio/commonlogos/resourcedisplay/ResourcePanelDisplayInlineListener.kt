package com.solvolio.commonlogos.resourcedisplay

/**
 * Hears how far through the inline-filtered content the panel is.
 */
interface ResourcePanelDisplayInlineListener {
    /**
     * @param positionRatio 0..1, how far the shown page is through the filtered content
     * @param isStartAndEndVisible true when the whole filtered content is on screen
     */
    fun inlinePositionChanged(positionRatio: Double, isStartAndEndVisible: Boolean)
}
