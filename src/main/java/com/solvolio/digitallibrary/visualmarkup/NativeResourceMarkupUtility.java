package com.solvolio.digitallibrary.visualmarkup;

import com.solvolio.richtext.RichTextElement;
import com.solvolio.utility.UsedByNative;

import java.util.List;

/**
 * Creates resource markup on the native side. Each call returns a handle to the new native
 * markup, as kept in ResourceMarkup.m_nativeMarkup.
 */
@UsedByNative
public final class NativeResourceMarkupUtility {
  private NativeResourceMarkupUtility() {
  }

  public static native long createTextInsertMarkup(List<RichTextElement> contents,
                                                   TextInsertResourceMarkupPlacement placement,
                                                   TextInsertResourceMarkupStyle style,
                                                   TextInsertResourceMarkupFormatInheritance formatInheritance);
}
