/*
 * Builds a fixed set of highlighter and glow styles per manager and remembers the user's last
 * choice by its style path in a private preferences file. One shared instance, built lazily from
 * the application context, serves both Kotlin and Java callers.
 */
package com.solvolio.documents.contracts.highlighting

import android.content.Context
import android.content.SharedPreferences
import com.solvolio.digitallibrary.visualmarkup.TextEffect
import com.solvolio.digitallibrary.visualmarkup.TextEffectResourceMarkup
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupNamedStyle
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupPalette
import com.solvolio.utility.android.ApplicationUtility

/**
 * The highlight styles the user can mark text with (palettes of highlighters and glows) and the style chosen last,
 * which new highlights take.
 */
class HighlightingManager(context: Context) {
    /**
     * Uses the application context so a long-lived manager holds no activity.
     */
    private val preferences: SharedPreferences =
        context.applicationContext.getSharedPreferences("HighlightingManager", Context.MODE_PRIVATE)

    /**
     * The fallback style comes first in Highlighters, so its path "Highlighters/Yellow" resolves
     * like the others. The glow literals exceed Int.MAX_VALUE, so Kotlin types them as Long and
     * toInt() is needed; the 0x50 literals already fit an Int.
     */
    val palettes: List<VisualMarkupPalette> = listOf(
        VisualMarkupPalette("Highlighters", listOf(
            VisualMarkupPalette.getFallbackStyle(),
            highlighter("Green", 0x5000E676),
            highlighter("Blue", 0x5040C4FF),
            highlighter("Pink", 0x50FF4081),
            highlighter("Orange", 0x50FF9100),
            highlighter("Purple", 0x50B388FF)
        )),
        VisualMarkupPalette("Glows", listOf(
            glow("Yellow", 0x80FFEA00.toInt()),
            glow("Green", 0x8000E676.toInt()),
            glow("Blue", 0x8040C4FF.toInt()),
            glow("Red", 0x80FF1744.toInt())
        ))
    )

    /**
     * The style chosen last, or null if none was chosen (or it no longer exists).
     */
    val activeMarkupStyle: VisualMarkupNamedStyle?
        get() = preferences.getString(ACTIVE_STYLE_PATH_KEY, null)?.let { getStyleByStylePath(it) }

    fun setActiveMarkupStylePath(stylePath: String) {
        // The path is not checked: an unknown one is stored and later reads as a null active
        // style. apply writes to disk in the background.
        preferences.edit().putString(ACTIVE_STYLE_PATH_KEY, stylePath).apply()
    }

    /**
     * Scans all styles in palette order and returns the first with an equal path; a null path, or
     * an internal one such as "Internal/Highlight", finds nothing.
     */
    fun getStyleByStylePath(stylePath: String?): VisualMarkupNamedStyle? =
        palettes.flatMap { it.styles }.firstOrNull { it.stylePath == stylePath }

    companion object {
        private const val ACTIVE_STYLE_PATH_KEY = "ActiveMarkupStylePath"

        /**
         * Kotlin's lazy is synchronized by default, so concurrent first calls still create one
         * manager.
         */
        private val sharedInstance: HighlightingManager by lazy { HighlightingManager(ApplicationUtility.getApplicationContext()) }

        val instance: HighlightingManager
            /**
             * Java sees this getter as instance() on the companion; getInstance() below is the
             * static form.
             */
            @JvmName("instance") get() = sharedInstance

        @JvmStatic
        fun getInstance(): HighlightingManager = sharedInstance

        private fun highlighter(name: String, color: Int) =
            VisualMarkupNamedStyle("Highlighters/$name", name, TextEffectResourceMarkup(color, 0.0f, TextEffect.Highlight))

        /**
         * Glows take full intensity and a title such as "Blue glow", while highlighters use
         * intensity 0 and the bare name.
         */
        private fun glow(name: String, color: Int) =
            VisualMarkupNamedStyle("Glows/$name", "$name glow", TextEffectResourceMarkup(color, 1.0f, TextEffect.Glow))
    }
}
