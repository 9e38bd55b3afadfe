/*
 * Makes styles that belong to no palette and are told apart by fixed "Internal/" paths rather than
 * by object identity. Highlight styles of any colour share one path, and titles come from string
 * resources read through a Context rather than from a stored string.
 */
package com.solvolio.digitallibrary.visualmarkup;

import android.content.Context;

import androidx.core.graphics.ColorUtils;

import com.solvolio.sharedresourcedisplay.R;

/**
 * The app's own styles, not from any palette: a plain highlight in the note's colour, and no highlight.
 */
public final class VisualMarkupInternalStyle extends VisualMarkupNamedStyle {
  private static final String HIGHLIGHT_STYLE_PATH = "Internal/Highlight";
  private static final String NO_HIGHLIGHT_STYLE_PATH = "Internal/NoHighlight";
  private static final int DEFAULT_HIGHLIGHT_COLOR = 0xFFFFFF00;

  /**
   * Built at class load from a compile-time constant, so field order does not matter.
   */
  public static final VisualMarkupInternalStyle HighlightWithColorStyleDefault = createHighlightWithStyleColor(DEFAULT_HIGHLIGHT_COLOR);
  /**
   * A bare ResourceMarkup keeps its native handle at 0, so this style draws nothing.
   */
  public static final VisualMarkupInternalStyle NoHighlightStyle = new VisualMarkupInternalStyle(NO_HIGHLIGHT_STYLE_PATH, R.string.visual_markup_no_highlight, new ResourceMarkup());

  private final int m_titleResId;

  private VisualMarkupInternalStyle(String stylePath, int titleResId, ResourceMarkup resourceMarkup) {
    // The stored title is null; getPlainTitle returns the resource string instead.
    super(stylePath, null, resourceMarkup);
    m_titleResId = titleResId;
  }

  /**
   * A highlight in the colour, at the same partial opacity as note highlights.
   */
  public static VisualMarkupInternalStyle createHighlightWithStyleColor(int color) {
    // setAlphaComponent replaces the alpha byte with 80 of 255, about 31% opaque, whatever alpha
    // the given colour had.
    return new VisualMarkupInternalStyle(HIGHLIGHT_STYLE_PATH, R.string.visual_markup_highlight,
      new TextEffectResourceMarkup(ColorUtils.setAlphaComponent(color, 80), 0.0f, TextEffect.Highlight));
  }

  public static boolean isInternalHighlightStyle(VisualMarkupNamedStyle style) {
    return style != null && HIGHLIGHT_STYLE_PATH.equals(style.getStylePath());
  }

  public static boolean isInternalNoHighlightStyle(VisualMarkupNamedStyle style) {
    return style != null && NO_HIGHLIGHT_STYLE_PATH.equals(style.getStylePath());
  }

  @Override
  public String getPlainTitle(Context context) {
    return context.getString(m_titleResId);
  }
}
