/*
 * Picks which kind of effect a TextEffectResourceMarkup draws with its colour.
 */
package com.solvolio.digitallibrary.visualmarkup

enum class TextEffect {
    Glow,
    Highlight
}
