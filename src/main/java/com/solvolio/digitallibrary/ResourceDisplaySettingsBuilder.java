/*
 * Collects a colour scheme, text scale and line spacing through chained setters that each return
 * the builder, then build turns the current values into a ResourceDisplaySettings whose getters
 * return them.
 */
package com.solvolio.digitallibrary;

/**
 * Builds fixed display settings (colour scheme, text scale, line spacing) for text shown outside a
 * reader, e.g. previews; the settings never change, so their listeners are never called.
 */
public final class ResourceDisplaySettingsBuilder {
    /**
     * Defaults used when a setter is never called: a plain new builder gives NORMAL, scale 1.0 and
     * spacing 1.0.
     */
    private ResourceDisplaySettings.ColorScheme m_colorScheme = ResourceDisplaySettings.ColorScheme.NORMAL;
    private float m_textScale = 1.0f;
    private float m_lineSpacing = 1.0f;

    public ResourceDisplaySettingsBuilder setColorScheme(ResourceDisplaySettings.ColorScheme colorScheme) {
        m_colorScheme = colorScheme;
        return this;
    }

    public ResourceDisplaySettingsBuilder setTextScaling(float textScale) {
        m_textScale = textScale;
        return this;
    }

    public ResourceDisplaySettingsBuilder setLineSpacing(float lineSpacing) {
        m_lineSpacing = lineSpacing;
        return this;
    }

    public ResourceDisplaySettings build() {
        // Copying into finals ties each built settings object to the values at build time:
        // building with scale 1.5, then calling setTextScaling(2f) and building again, gives two
        // objects reporting 1.5 and 2.
        final ResourceDisplaySettings.ColorScheme colorScheme = m_colorScheme;
        final float textScale = m_textScale;
        final float lineSpacing = m_lineSpacing;
        return new ResourceDisplaySettings() {
            @Override
            public ColorScheme getColorScheme() {
                return colorScheme;
            }

            @Override
            public float getTextScale() {
                return textScale;
            }

            @Override
            public float getLineSpacing() {
                return lineSpacing;
            }

            // Neither listener method keeps a reference to the listener it is given.
            @Override
            public void addOnSettingChanged(OnDigitalLibrarySettingChanged listener) {
            }

            @Override
            public void removeOnSettingChanged(OnDigitalLibrarySettingChanged listener) {
            }
        };
    }
}
