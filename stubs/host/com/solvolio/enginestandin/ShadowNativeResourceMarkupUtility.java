// Stand-in for the native markup store behind NativeResourceMarkupUtility (Robolectric shadow): keeps each
// text-insert markup (its rich text and placement) under the handle it returns. Named by class name, so the
// host compiles while the visual-markup types are not in the build.
package com.solvolio.enginestandin;

import com.solvolio.richtext.RichTextElement;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(className = "com.solvolio.digitallibrary.visualmarkup.NativeResourceMarkupUtility")
public class ShadowNativeResourceMarkupUtility {
  private static final String PACKAGE = "com.solvolio.digitallibrary.visualmarkup.";

  /** One text insert: its rich text and where it goes (a TextInsertResourceMarkupPlacement). */
  public static final class TextInsert {
    public final List<RichTextElement> contents;
    public final Object placement;

    TextInsert(List<RichTextElement> contents, Object placement) {
      this.contents = contents;
      this.placement = placement;
    }
  }

  private static final Map<Long, TextInsert> s_markups = new HashMap<>();
  private static long s_nextHandle = 1;

  @Implementation
  protected static synchronized long createTextInsertMarkup(List<RichTextElement> contents,
                                                            @ClassName(PACKAGE + "TextInsertResourceMarkupPlacement") Object placement,
                                                            @ClassName(PACKAGE + "TextInsertResourceMarkupStyle") Object style,
                                                            @ClassName(PACKAGE + "TextInsertResourceMarkupFormatInheritance") Object formatInheritance) {
    long handle = s_nextHandle++;
    s_markups.put(handle, new TextInsert(new ArrayList<>(contents), placement));
    return handle;
  }

  public static synchronized TextInsert getTextInsert(long handle) {
    return s_markups.get(handle);
  }
}
