package com.solvolio.digitallibrary.visualmarkup;

import android.content.Context;

/**
 * A markup style of a palette, known by its style path ("palette/style"), with its title and markup.
 */
public class VisualMarkupNamedStyle {
  private final String m_stylePath;
  private final String m_title;
  private final ResourceMarkup m_resourceMarkup;

  public VisualMarkupNamedStyle(String stylePath, String title, ResourceMarkup resourceMarkup) {
    m_stylePath = stylePath;
    m_title = title;
    m_resourceMarkup = resourceMarkup;
  }

  public String getStylePath() {
    return m_stylePath;
  }

  public ResourceMarkup getResourceMarkup() {
    return m_resourceMarkup;
  }

  /**
   * The title to show for the style.
   */
  public String getPlainTitle(Context context) {
    return m_title;
  }
}
