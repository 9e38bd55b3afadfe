package com.solvolio.digitallibrary;

import android.graphics.Typeface;

import com.solvolio.commonlogos.LogosServices;
import com.solvolio.utility.android.ApplicationUtility;

/**
 * Fonts by the names the rich text uses. The stock faces are named by their Android family names,
 * and a name Android doesn't know gives the default face.
 */
public final class FontManager {
    public enum StockFontFace {
        SERIF, SANSSERIF, MONOSPACE
    }

    private FontManager() {
    }

    public static String getFontNameForStockFont(StockFontFace fontFace) {
        switch (fontFace) {
            case SERIF:
                return "serif";
            case MONOSPACE:
                return "monospace";
            default:
                return "sans-serif";
        }
    }

    /**
     * @param style a Typeface style, e.g. Typeface.NORMAL
     */
    public static Typeface createFont(String fontName, int style) {
        return Typeface.create(fontName, style);
    }

    /**
     * The font the user chose for text in the language (preference "Fonts/&lt;language&gt;"), or
     * null when none was chosen.
     */
    public static String getSelectedFontForLanguage(String language) {
        if (language == null) {
            return null;
        }
        return LogosServices.getPreferencesManager(ApplicationUtility.getApplicationContext())
            .getPreference("Fonts/" + language, String.class);
    }
}
