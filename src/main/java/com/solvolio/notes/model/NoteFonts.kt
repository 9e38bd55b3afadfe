/*
 * Maps stock font names to display names read from string resources and looks names up in that
 * map; the map is built once, when it is first accessed.
 */
package com.solvolio.notes.model

import android.content.Context
import com.solvolio.commonlogos.R
import com.solvolio.digitallibrary.FontManager
import com.solvolio.utility.android.ApplicationUtility

/**
 * The empty key maps to the default font label, so an unnamed font still finds a display name.
 */
val androidFontBySinaiFont = mapOf(
  "" to getResourceString(R.string.rich_text_formatting_text_options_fonts_default),
  FontManager.getFontNameForStockFont(FontManager.StockFontFace.SERIF) to getResourceString(R.string.rich_text_formatting_text_options_fonts_serif),
  FontManager.getFontNameForStockFont(FontManager.StockFontFace.SANSSERIF) to getResourceString(R.string.rich_text_formatting_text_options_fonts_sans),
  FontManager.getFontNameForStockFont(FontManager.StockFontFace.MONOSPACE) to getResourceString(R.string.rich_text_formatting_text_options_fonts_monospace)
)

fun getAndroidFontNameForSinaiFont(sinaiFontName: String): String? {
  // Returns null for any name that is not a key in the map.
  return androidFontBySinaiFont[sinaiFontName]
}

private fun getResourceString(resId: Int): String {
  // Reads the application context, so callers need not pass one.
  val context: Context = ApplicationUtility.getApplicationContext()
  return context.resources.getString(resId)
}
