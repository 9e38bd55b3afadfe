package com.solvolio.digitallibrary.visualmarkup;

import java.util.Collections;
import java.util.List;

/**
 * A named set of markup styles (e.g. highlighter colours); the fallback style is used when a note's own
 * style can't be found.
 */
public final class VisualMarkupPalette {
  private static final VisualMarkupNamedStyle s_fallbackStyle = new VisualMarkupNamedStyle("Highlighters/Yellow", "Yellow",
    new TextEffectResourceMarkup(0x50FFFF00, 0.0f, TextEffect.Highlight));

  private final String m_title;
  private final List<VisualMarkupNamedStyle> m_styles;

  public VisualMarkupPalette(String title, List<VisualMarkupNamedStyle> styles) {
    m_title = title;
    m_styles = Collections.unmodifiableList(styles);
  }

  public String getTitle() {
    return m_title;
  }

  public List<VisualMarkupNamedStyle> getStyles() {
    return m_styles;
  }

  public static VisualMarkupNamedStyle getFallbackStyle() {
    return s_fallbackStyle;
  }
}
