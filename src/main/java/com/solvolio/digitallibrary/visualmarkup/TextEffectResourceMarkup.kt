package com.solvolio.digitallibrary.visualmarkup

/** Colours the text with the effect (a glow around it or a highlight behind it). */
class TextEffectResourceMarkup(
    val color: Int,
    val intensity: Float,
    val effect: TextEffect
) : ResourceMarkup()
