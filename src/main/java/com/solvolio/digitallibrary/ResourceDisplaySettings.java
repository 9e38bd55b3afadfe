package com.solvolio.digitallibrary;

/**
 * The reader's settings a resource display is drawn with.
 */
public interface ResourceDisplaySettings {
    /**
     * Display features a resource can support; the native engine reports them as bit flags.
     */
    enum DisplayFeature {
    }

    /**
     * The settings a display reacts to; each name is also the setting's preference key.
     */
    enum DigitalLibrarySettings {
        READING_COLUMNS,
        SCALING_FACTOR_2,
        SCROLLING_READ_VIEW,
        WORDS_OF_CHRIST_RED,
        INLINE_FOOTNOTES,
        LINE_SPACING_2,
        READ_THEME,
        DEFAULT_READING_FONT,
        GREEK_READING_FONT,
        HEBREW_READING_FONT
    }

    enum ColorScheme {
        NORMAL,
        LOW_LIGHT
    }

    /**
     * How far a selection between two points grows: to characters, whole words or text boundaries.
     */
    enum TextExpansionMode {
        CHARACTER,
        WORD,
        BOUNDARY
    }

    interface OnDigitalLibrarySettingChanged {
        void settingChanged(DigitalLibrarySettings setting);
    }

    ColorScheme getColorScheme();

    float getTextScale();

    /**
     * The line spacing as a multiple of the normal spacing.
     */
    float getLineSpacing();

    void addOnSettingChanged(OnDigitalLibrarySettingChanged listener);

    void removeOnSettingChanged(OnDigitalLibrarySettingChanged listener);
}
