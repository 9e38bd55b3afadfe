package com.solvolio.richtext

/**
 * The four sides of a frame, written in XML as "left,top,right,bottom".
 */
data class RichTextFrameThickness(val left: Double, val top: Double, val right: Double, val bottom: Double)
