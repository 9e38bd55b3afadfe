package com.solvolio.digitallibrary.visualmarkup

/** Draws a line of the colour and width along the text; lineOptions are LineOptions values, lineStyle 1 single, 2 double. */
class BorderResourceMarkup(
    val color: Int,
    val lineWidth: Float,
    val lineOptions: Int,
    val lineStyle: Int
) : ResourceMarkup()
