// Stand-in for the native text renderer: lays the engine's rich text out plainly with StaticLayout, one
// display article at a time, paged or scrolling, and draws it into a bitmap shown by the renderer's view.
// Input boxes (<InputBox InputId Hint Multiline />) on the page drawn become fields of the renderer view (ResourceView).
package com.solvolio.digitallibrary;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.SubscriptSpan;
import android.text.style.UnderlineSpan;
import android.util.Xml;
import android.view.View;

import com.google.common.collect.Range;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.commonlogos.ResourceView;
import com.solvolio.commonlogos.ResourceViewTextInputFieldBase;
import com.solvolio.datatypes.RichTextReference;
import com.solvolio.digitallibrary.visualmarkup.ResourceMarkupTarget;
import com.solvolio.digitallibrary.visualmarkup.ResourceMarkupTextRange;
import com.solvolio.digitallibrary.visualmarkup.TextEffectResourceMarkup;
import com.solvolio.digitallibrary.visualmarkup.VisualFilter;
import com.solvolio.richtext.RichTextElement;
import com.solvolio.richtext.RichTextEndElement;
import com.solvolio.richtext.RichTextFontVariant;
import com.solvolio.richtext.RichTextInterlinearRun;
import com.solvolio.richtext.RichTextParagraph;
import com.solvolio.richtext.RichTextRun;
import com.solvolio.richtext.RichTextSerializer;
import com.solvolio.richtext.RichTextUriLink;
import com.solvolio.utility.WorkState;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.io.StringReader;

public class LogosResourceDisplay implements ResourceDisplay {
  private static final int DEFAULT_WIDTH = 720;
  private static final int DEFAULT_HEIGHT = 1280;
  private static final float BASE_TEXT_SIZE_SP = 18f;
  private static final float BASE_FONT_SIZE = 16f;
  private static final float MARGIN_DP = 16f;

  /** A link laid out in the article text: [start, end) of the laid-out text and its action. */
  private static final class Link {
    final int start;
    final int end;
    final ResourceDisplayAction action;

    Link(int start, int end, ResourceDisplayAction action) {
      this.start = start;
      this.end = end;
      this.action = action;
    }
  }

  protected final LogosResource m_resource;
  private final ResourceDisplaySettings m_settings;
  private final ResourcePreferences m_preferences;
  private final boolean m_forPopup;

  private ResourceDisplayRenderer m_renderer;
  private MacroListener m_macroListener;
  private boolean m_paginated = true;
  private int m_topPadding;
  private InlineSearchDisplayData m_inlineSearchData;
  private List<VisualFilter> m_visualFilters = Collections.emptyList();
  private boolean m_closed;

  // The laid-out display article; its laid-out text holds the indexed text [m_articleStart, m_articleEnd).
  protected int m_articleNumber = -1;
  private int m_articleStart;
  private int m_articleEnd;
  private CharSequence m_text;
  private StaticLayout m_layout;
  private final List<Link> m_links = new ArrayList<>();
  private int m_layoutWidth;
  // Paged: the first line of each page and the current page. Scrolling: the pixel at the top of the view.
  private final List<Integer> m_pageStartLines = new ArrayList<>();
  private int m_page;
  private int m_scrollY;

  // Input boxes of the laid-out article (<InputBox InputId=".." Hint=".." Multiline="True" />, no text of their own):
  // {inputId, hint, multiline, index in the laid-out text}; the fields of those drawn on the shown page.
  private final List<Object[]> m_inputBoxes = new ArrayList<>();
  private final List<ResourceViewTextInputFieldBase> m_inputFields = new ArrayList<>();

  private List<Milestone> m_visibleMilestones = Collections.emptyList();
  private int m_milestonesOffset = -1;
  private int m_milestonesLength = -1;

  public LogosResourceDisplay(LogosResource resource, ResourceDisplaySettings settings, ResourcePreferences prefs,
                              boolean forPopupResourceDisplay, WorkState state) {
    m_resource = resource;
    m_settings = settings;
    m_preferences = prefs;
    m_forPopup = forPopupResourceDisplay;
    if (resource.getDisplayArticleCount() <= 0) {
      throw new IllegalStateException("Resource has no display articles: " + resource);
    }
    if (!layoutArticle(0, state)) {
      throw new IllegalStateException("Cannot lay out " + resource);
    }
  }

  @Override
  public void setMacroListener(MacroListener listener) {
    m_macroListener = listener;
  }

  @Override
  public void setRenderer(ResourceDisplayRenderer renderer) {
    int offset = getTopOffset();
    m_renderer = renderer;
    if (renderer != null && getContentWidth() != m_layoutWidth) {
      relayout(offset);
    }
  }

  @Override
  public void setPaginated(boolean paginated) {
    if (m_paginated != paginated) {
      int offset = getTopOffset();
      m_paginated = paginated;
      relayout(offset);
    }
  }

  @Override
  public boolean getPaginated() {
    return m_paginated;
  }

  @Override
  public void setTargetContentMinimumTopPadding(int pixels) {
    if (m_topPadding != pixels) {
      int offset = getTopOffset();
      m_topPadding = pixels;
      relayout(offset);
    }
  }

  /** The stand-in shows only the resource's own text. */
  @Override
  public boolean setDynamicTranslationId(String resourceId) {
    return false;
  }

  @Override
  public boolean refreshSetting(ResourceDisplaySettings.DigitalLibrarySettings setting) {
    switch (setting) {
      case SCALING_FACTOR_2:
      case LINE_SPACING_2:
      case READ_THEME:
      case DEFAULT_READING_FONT:
      case SCROLLING_READ_VIEW:
        relayout(getTopOffset());
        return true;
      default:
        return false;
    }
  }

  @Override
  public void updateMargins() {
    relayout(getTopOffset());
  }

  @Override
  public void refreshDisplay() {
    relayout(getTopOffset());
  }

  @Override
  public void draw(WorkState state, WorkState closedState) {
    if (m_closed || m_layout == null || state.isCancelled() || closedState.isCancelled()) {
      return;
    }
    int width = getDisplayWidth();
    int height = getDisplayHeight();
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    canvas.drawColor(isLowLight() ? Color.rgb(18, 18, 18) : Color.WHITE);

    int top = getViewTop();
    int left = getMargin();
    canvas.save();
    canvas.clipRect(0, getContentTop(), width, getContentTop() + getPageHeight());
    canvas.translate(left, getContentTop() - top);
    drawHighlights(canvas);
    m_layout.draw(canvas);
    canvas.restore();

    if (m_renderer instanceof ResourceView) {
      loadInputFields((ResourceView) m_renderer, top);
    }
    if (m_renderer instanceof View) {
      final View view = (View) m_renderer;
      new Handler(Looper.getMainLooper()).post(() -> view.setBackground(new BitmapDrawable(view.getResources(), bitmap)));
    }
  }

  /** The highlights the visual filters (notes, inline search) mark on the visible text, behind it. */
  private void drawHighlights(Canvas canvas) {
    ResourceDisplayRegion visible = createRegion(getTopOffset() - m_articleStart, getBottomOffset() - m_articleStart, noLink());
    if (visible == null) {
      return;
    }
    ResourceMarkupTarget target = new ResourceMarkupTarget(visible);
    for (VisualFilter filter : m_visualFilters) {
      filter.generateMarkupForTarget(target);
    }
    Paint paint = new Paint();
    Path path = new Path();
    for (ResourceMarkupTextRange range : target.getMarkupRanges()) {
      if (range.getResourceMarkup() instanceof TextEffectResourceMarkup && range.getTextRange() instanceof LogosResourceTextRange) {
        LogosResourceTextRange textRange = (LogosResourceTextRange) range.getTextRange();
        paint.setColor(((TextEffectResourceMarkup) range.getResourceMarkup()).getColor());
        path.reset();
        m_layout.getSelectionPath(clipToArticle(textRange.getIndexedOffset()) - m_articleStart,
            clipToArticle(textRange.getIndexedOffset() + textRange.getIndexedLength()) - m_articleStart, path);
        canvas.drawPath(path, paint);
      }
    }
  }

  @Override
  public boolean navigateToPosition(ResourcePosition position, boolean updateScreenNow, WorkState state, WorkState closedState) {
    if (!(position instanceof LogosResourcePosition) || state.isCancelled()) {
      return false;
    }
    int offset = position.getIndexedOffset();
    int article = position.getArticleNumber();
    if (article == -1 || (article != m_articleNumber && !layoutArticle(article, state))) {
      return false;
    }
    showOffset(offset);
    if (updateScreenNow) {
      draw(state, closedState);
    }
    return true;
  }

  @Override
  public boolean navigateToPage(DisplayDirection direction, WorkState state, WorkState closedState) {
    boolean forward = direction == DisplayDirection.FORWARD;
    if (m_paginated) {
      int page = m_page + (forward ? 1 : -1);
      if (page >= 0 && page < m_pageStartLines.size()) {
        m_page = page;
      } else if (!moveToArticle(forward, state)) {
        return false;
      }
    } else {
      if (Float.compare(navigateToScrollPosition(forward ? getPageHeight() : -getPageHeight(), state, closedState), 0f) == 0) {
        return false;
      }
    }
    return true;
  }

  /** Moves to the neighbouring article: its first page forward, its last page backward. */
  private boolean moveToArticle(boolean forward, WorkState state) {
    LogosResourceDisplayArticle next = forward
        ? m_resource.getNextArticleFromArticle(m_articleNumber)
        : m_resource.getPreviousArticleFromArticle(m_articleNumber);
    if (next == null || !layoutArticle(m_articleNumber + (forward ? 1 : -1), state)) {
      return false;
    }
    if (m_paginated) {
      m_page = forward ? 0 : m_pageStartLines.size() - 1;
    } else {
      m_scrollY = forward ? 0 : getMaxScroll();
    }
    return true;
  }

  @Override
  public float navigateToScrollPosition(float scrollAmount, WorkState state, WorkState closedState) {
    if (m_layout == null || state.isCancelled()) {
      return Float.MIN_VALUE;
    }
    if (m_paginated) {
      return navigateToPage(scrollAmount >= 0 ? DisplayDirection.FORWARD : DisplayDirection.BACKWARD, state, closedState)
          ? scrollAmount : 0f;
    }
    int target = Math.round(m_scrollY + scrollAmount);
    int clamped = Math.max(0, Math.min(getMaxScroll(), target));
    float scrolled = clamped - m_scrollY;
    m_scrollY = clamped;
    // At an end of the article, scrolling on goes to the neighbouring article.
    if (scrolled == 0f && target != clamped) {
      return moveToArticle(target > clamped, state) ? scrollAmount : 0f;
    }
    return scrolled;
  }

  @Override
  public ResourcePosition getPosition() {
    return LogosResourcePosition.createPositionFromIndexedOffset(m_resource, getTopOffset());
  }

  @Override
  public ResourceTextRange getVisibleRange() {
    if (m_layout == null) {
      return null;
    }
    LogosResourcePosition start = LogosResourcePosition.createPositionFromIndexedOffset(m_resource, getTopOffset());
    LogosResourcePosition end = LogosResourcePosition.createPositionFromIndexedOffset(m_resource, getBottomOffset());
    return start != null && end != null ? new LogosResourceTextRange(start, end) : null;
  }

  @Override
  public List<Milestone> getVisibleMilestones() {
    updateVisibleMilestonesIfStale();
    return m_visibleMilestones;
  }

  @Override
  public void updateVisibleMilestonesIfStale() {
    int offset = getTopOffset();
    int length = getBottomOffset() - offset;
    if (offset == m_milestonesOffset && length == m_milestonesLength) {
      return;
    }
    List<Milestone> milestones = new ArrayList<>();
    ResourceMilestoneIndex index = m_resource.getLocalMilestoneIndex();
    if (index != null) {
      for (String dataTypeName : index.getDataTypeNames()) {
        milestones.addAll(index.getMilestonesInRange(dataTypeName, offset, length));
      }
    }
    m_visibleMilestones = milestones;
    m_milestonesOffset = offset;
    m_milestonesLength = length;
  }

  @Override
  public boolean getPointAtPosition(ResourcePosition position, Point point) {
    if (m_layout == null || !(position instanceof LogosResourcePosition)) {
      return false;
    }
    int offset = position.getIndexedOffset();
    if (offset < getTopOffset() || offset > getBottomOffset()) {
      return false;
    }
    int local = offset - m_articleStart;
    int line = m_layout.getLineForOffset(local);
    point.set(getMargin() + Math.round(m_layout.getPrimaryHorizontal(local)),
        getContentTop() + m_layout.getLineTop(line) - getViewTop());
    return true;
  }

  @Override
  public ResourceDisplayRegion getRegionAtPoint(int x, int y) {
    int local = localOffsetAtPoint(x, y);
    if (local == -1) {
      return null;
    }
    Link link = linkAt(local);
    if (link != null) {
      return createRegion(link.start, link.end, link.action);
    }
    return createRegion(wordStart(local), wordEnd(local), noLink());
  }

  @Override
  public ResourceDisplayRegion getRegionBetweenPoints(int startX, int startY, int endX, int endY,
                                                      ResourceDisplaySettings.TextExpansionMode expansionMode) {
    int a = localOffsetAtPoint(startX, startY);
    int b = localOffsetAtPoint(endX, endY);
    if (a == -1 || b == -1) {
      return null;
    }
    int start = Math.min(a, b);
    int end = Math.max(a, b);
    switch (expansionMode) {
      case WORD:
        start = wordStart(start);
        end = wordEnd(end);
        break;
      case BOUNDARY:
        start = paragraphStart(start);
        end = paragraphEnd(end);
        break;
      default:
        end = Math.min(m_text.length(), end + 1);
        break;
    }
    return createRegion(start, end, noLink());
  }

  @Override
  public ResourceDisplayRegion getRegionAtRange(ResourceTextRange range) {
    if (m_layout == null || range == null) {
      return null;
    }
    int start = range.getIndexedOffset();
    int end = start + range.getIndexedLength();
    if (end < m_articleStart || start > m_articleEnd) {
      return null;
    }
    return createRegion(clipToArticle(start) - m_articleStart, clipToArticle(end) - m_articleStart, noLink());
  }

  /** The samples carry no images. */
  @Override
  public String getImageNameAtPoint(int x, int y) {
    return null;
  }

  @Override
  public String getSelectionRichText(ResourceDisplayRegion region) {
    return region == null || region.getTextRange() == null ? null : region.getTextRange().getRichTextContent(WorkState.NONE);
  }

  @Override
  public int findInputBoxOffset(String inputId) {
    for (Object[] box : m_inputBoxes) {
      if (box[0].equals(inputId)) {
        return m_articleStart + (Integer) box[3];
      }
    }
    return -1;
  }

  /** The renderer view's fields are those of the boxes on the page drawn (the fields of the page before go). */
  private void loadInputFields(ResourceView view, int top) {
    for (ResourceViewTextInputFieldBase field : m_inputFields) {
      view.unloadUserInputField(field);
    }
    m_inputFields.clear();
    for (Object[] box : m_inputBoxes) {
      int line = m_layout.getLineForOffset((Integer) box[3]);
      int y = getContentTop() - top + m_layout.getLineTop(line);
      Rect rect = new Rect(getMargin(), y, getMargin() + m_layoutWidth, y + m_layout.getLineBottom(line) - m_layout.getLineTop(line));
      if (rect.top >= getContentTop() && rect.bottom <= getContentTop() + getPageHeight()) {
        m_inputFields.add(view.loadUserInputField(rect, (String) box[0], (String) box[1], (Boolean) box[2]));
      }
    }
  }

  /** Finds the article's input boxes and where each stands in the laid-out text (as buildText counts). */
  private void findInputBoxes(String xml) {
    m_inputBoxes.clear();
    XmlPullParser parser = Xml.newPullParser();
    int index = 0;
    int interlinearLines = -1;
    try {
      parser.setInput(new StringReader("<Root>" + xml + "</Root>"));
      for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
        String name = parser.getName();
        if (event == XmlPullParser.START_TAG && name.equals("Run") && (interlinearLines < 0 || interlinearLines++ == 0)) {
          index += parser.getAttributeValue(null, "Text").length();
        } else if (event == XmlPullParser.START_TAG && name.equals("InterlinearRun")) {
          interlinearLines = 0;
        } else if (event == XmlPullParser.END_TAG && name.equals("InterlinearRun")) {
          interlinearLines = -1;
        } else if (event == XmlPullParser.END_TAG && name.equals("Paragraph")) {
          index++;
        } else if (event == XmlPullParser.START_TAG && name.equals("InputBox")) {
          m_inputBoxes.add(new Object[] { parser.getAttributeValue(null, "InputId"), parser.getAttributeValue(null, "Hint"),
              "True".equals(parser.getAttributeValue(null, "Multiline")), index });
        }
      }
    } catch (Exception e) {
      throw new IllegalStateException("Bad rich text: " + xml, e);
    }
  }

  @Override
  public void setInlineSearchDisplayData(InlineSearchDisplayData data) {
    m_inlineSearchData = data;
  }

  @Override
  public void clearInlineSearchDisplayData() {
    m_inlineSearchData = null;
  }

  @Override
  public boolean isInlineSearchResultsSet() {
    return m_inlineSearchData != null;
  }

  @Override
  public void setVisualFilters(List<VisualFilter> visualFilters) {
    m_visualFilters = visualFilters;
    for (VisualFilter filter : visualFilters) {
      filter.setOnDataModifiedListener(() -> draw(WorkState.NONE, WorkState.NONE));
    }
  }

  @Override
  public List<VisualFilter> getVisualFilters() {
    return m_visualFilters;
  }

  @Override
  public void close() {
    m_closed = true;
    m_layout = null;
    m_renderer = null;
  }

  /** The link of a region with no link under it; a media display links each article to its medium. */
  protected ResourceDisplayAction noLink() {
    return new ResourceDisplayAction(ResourceDisplayLinkType.NONE, null, null);
  }

  // ---- layout ----

  /** Loads and lays out the display article; the view goes to its top. */
  private boolean layoutArticle(int articleNumber, WorkState state) {
    try (CloseableLock l = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
      String articleId = m_resource.articleNumberToArticleId(articleNumber);
      LogosResourcePosition start = articleId == null ? null : LogosResourcePosition.createArticleStartPositionFromArticleId(m_resource, articleId);
      if (start == null) {
        return false;
      }
      String nextId = m_resource.articleNumberToArticleId(articleNumber + 1);
      LogosResourcePosition end = nextId == null ? null : LogosResourcePosition.createArticleStartPositionFromArticleId(m_resource, nextId);
      if (end == null) {
        Range<Integer> range = m_resource.getScrollableResourceContentRange(state);
        end = range == null ? null : LogosResourcePosition.createPositionFromIndexedOffset(m_resource, range.upperEndpoint());
      }
      if (end == null) {
        return false;
      }
      String xml = m_resource.loadRichTextContent(new LogosResourceTextRange(start, end), state);
      if (xml == null) {
        return false;
      }
      m_articleNumber = articleNumber;
      m_articleStart = start.getIndexedOffset();
      m_articleEnd = end.getIndexedOffset();
      m_text = buildText(RichTextSerializer.Companion.defaultInstance().readRichTextFromXml(xml, null));
      findInputBoxes(xml);
      layoutText();
      m_page = 0;
      m_scrollY = 0;
      return true;
    }
  }

  private void relayout(int topOffset) {
    if (m_text == null || m_closed) {
      return;
    }
    layoutText();
    showOffset(topOffset);
  }

  private void layoutText() {
    TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    float density = Resources.getSystem().getDisplayMetrics().scaledDensity;
    paint.setTextSize(BASE_TEXT_SIZE_SP * density * m_settings.getTextScale());
    paint.setColor(isLowLight() ? Color.rgb(221, 221, 221) : Color.BLACK);
    m_layoutWidth = getContentWidth();
    m_layout = StaticLayout.Builder.obtain(m_text, 0, m_text.length(), paint, m_layoutWidth)
        .setAlignment(Layout.Alignment.ALIGN_NORMAL)
        .setLineSpacing(0f, 1.2f)
        .build();

    m_pageStartLines.clear();
    m_pageStartLines.add(0);
    int pageHeight = getPageHeight();
    int pageTop = 0;
    for (int line = 0; line < m_layout.getLineCount(); line++) {
      if (m_layout.getLineBottom(line) - pageTop > pageHeight && line > m_pageStartLines.get(m_pageStartLines.size() - 1)) {
        m_pageStartLines.add(line);
        pageTop = m_layout.getLineTop(line);
      }
    }
  }

  /**
   * The laid-out text: the Run texts in order and a line break at each paragraph end, so that
   * character i is the indexed offset m_articleStart + i.
   */
  private CharSequence buildText(List<RichTextElement> elements) {
    SpannableStringBuilder text = new SpannableStringBuilder();
    m_links.clear();
    Deque<Object[]> open = new ArrayDeque<>();
    int linkColor = isLowLight() ? Color.rgb(129, 180, 255) : Color.rgb(25, 90, 200);
    for (RichTextElement element : elements) {
      if (element instanceof RichTextRun) {
        appendRun(text, (RichTextRun) element);
      } else if (element instanceof RichTextInterlinearRun) {
        List<RichTextRun> lines = ((RichTextInterlinearRun) element).getLines();
        if (!lines.isEmpty()) {
          appendRun(text, lines.get(0));
        }
      } else if (element instanceof RichTextEndElement) {
        Object[] closed = open.poll();
        if (closed == null) {
          continue;
        }
        int start = (Integer) closed[1];
        if (closed[0] instanceof RichTextParagraph) {
          text.append('\n');
          Double fontSize = ((RichTextParagraph) closed[0]).getFontSize();
          if (fontSize != null) {
            text.setSpan(new RelativeSizeSpan((float) (fontSize / BASE_FONT_SIZE)), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          }
        } else {
          ResourceDisplayAction action = linkAction(closed[0]);
          if (action != null && start < text.length()) {
            m_links.add(new Link(start, text.length(), action));
            text.setSpan(new ForegroundColorSpan(linkColor), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          }
        }
      } else if (element.isStart()) {
        open.push(new Object[] { element, text.length() });
      }
    }
    return text;
  }

  private static void appendRun(SpannableStringBuilder text, RichTextRun run) {
    int start = text.length();
    text.append(run.getText() == null ? "" : run.getText());
    int end = text.length();
    if (start == end) {
      return;
    }
    boolean bold = Boolean.TRUE.equals(run.getFontBold());
    boolean italic = Boolean.TRUE.equals(run.getFontItalic());
    if (bold || italic) {
      int style = bold && italic ? Typeface.BOLD_ITALIC : bold ? Typeface.BOLD : Typeface.ITALIC;
      text.setSpan(new StyleSpan(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    if (Boolean.TRUE.equals(run.getHasUnderline())) {
      text.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    if (run.getFontVariant() == RichTextFontVariant.Superscript || run.getFontVariant() == RichTextFontVariant.Subscript) {
      text.setSpan(run.getFontVariant() == RichTextFontVariant.Superscript ? new SuperscriptSpan() : new SubscriptSpan(),
          start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      text.setSpan(new RelativeSizeSpan(0.7f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    if (run.getForegroundColor() != null) {
      text.setSpan(new ForegroundColorSpan(run.getForegroundColor()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
  }

  /** A reference link shows the reference; a URI link is a command to go to the URI. */
  private static ResourceDisplayAction linkAction(Object element) {
    if (element instanceof RichTextReference) {
      RichTextReference reference = (RichTextReference) element;
      if (reference.getReference() != null) {
        return new ResourceDisplayAction(ResourceDisplayLinkType.REFERENCE, null, reference.getReference().saveToString());
      }
    } else if (element instanceof RichTextUriLink) {
      String uri = ((RichTextUriLink) element).getAbsoluteUriString();
      if (!uri.isEmpty()) {
        return new ResourceDisplayAction(ResourceDisplayLinkType.COMMAND, null, "GoToURL(\"" + uri + "\")");
      }
    }
    return null;
  }

  // ---- geometry ----

  private int getDisplayWidth() {
    return m_renderer != null && m_renderer.getDisplayWidth() > 0 ? m_renderer.getDisplayWidth() : DEFAULT_WIDTH;
  }

  private int getDisplayHeight() {
    return m_renderer != null && m_renderer.getDisplayHeight() > 0 ? m_renderer.getDisplayHeight() : DEFAULT_HEIGHT;
  }

  private int getMargin() {
    return Math.round(MARGIN_DP * Resources.getSystem().getDisplayMetrics().density);
  }

  private int getContentWidth() {
    return Math.max(1, getDisplayWidth() - 2 * getMargin());
  }

  private int getContentTop() {
    return Math.max(getMargin(), m_topPadding);
  }

  private int getPageHeight() {
    return Math.max(1, getDisplayHeight() - getContentTop() - getMargin());
  }

  /** The y of the laid-out text shown at the top of the content area. */
  private int getViewTop() {
    if (m_layout == null) {
      return 0;
    }
    return m_paginated ? m_layout.getLineTop(m_pageStartLines.get(Math.min(m_page, m_pageStartLines.size() - 1))) : m_scrollY;
  }

  private int getViewBottom() {
    if (m_layout == null) {
      return 0;
    }
    if (m_paginated) {
      return m_page + 1 < m_pageStartLines.size() ? m_layout.getLineTop(m_pageStartLines.get(m_page + 1)) : m_layout.getHeight();
    }
    return Math.min(m_layout.getHeight(), m_scrollY + getPageHeight());
  }

  private int getMaxScroll() {
    return m_layout == null ? 0 : Math.max(0, m_layout.getHeight() - getPageHeight());
  }

  private int getTopOffset() {
    if (m_layout == null) {
      return m_articleStart;
    }
    return m_articleStart + m_layout.getLineStart(m_layout.getLineForVertical(getViewTop()));
  }

  private int getBottomOffset() {
    if (m_layout == null) {
      return m_articleStart;
    }
    int bottom = getViewBottom();
    int line = m_layout.getLineForVertical(Math.max(0, bottom - 1));
    if (m_layout.getLineBottom(line) > bottom && line > m_layout.getLineForVertical(getViewTop())) {
      line--;
    }
    return m_articleStart + m_layout.getLineEnd(line);
  }

  /** Shows the line holding the indexed offset (of this article) at the top, or its page. */
  private void showOffset(int offset) {
    int line = m_layout.getLineForOffset(clipToArticle(offset) - m_articleStart);
    if (m_paginated) {
      m_page = 0;
      for (int i = 0; i < m_pageStartLines.size(); i++) {
        if (m_pageStartLines.get(i) <= line) {
          m_page = i;
        }
      }
    } else {
      m_scrollY = Math.min(getMaxScroll(), m_layout.getLineTop(line));
    }
  }

  private int clipToArticle(int offset) {
    return Math.max(m_articleStart, Math.min(m_articleEnd, offset));
  }

  /** The offset in the laid-out text under a point of the view, or -1 off the text. */
  private int localOffsetAtPoint(int x, int y) {
    if (m_layout == null || m_text.length() == 0) {
      return -1;
    }
    int layoutY = y - getContentTop() + getViewTop();
    if (layoutY < getViewTop() || layoutY >= getViewBottom()) {
      return -1;
    }
    int line = m_layout.getLineForVertical(layoutY);
    int local = m_layout.getOffsetForHorizontal(line, x - getMargin());
    return Math.min(local, m_text.length() - 1);
  }

  private Link linkAt(int local) {
    for (Link link : m_links) {
      if (local >= link.start && local < link.end) {
        return link;
      }
    }
    return null;
  }

  private static boolean isWordChar(char c) {
    return Character.isLetterOrDigit(c) || c == '\'' || c == '\u2019';
  }

  private int wordStart(int local) {
    int i = local;
    while (i > 0 && isWordChar(m_text.charAt(i - 1))) {
      i--;
    }
    return i;
  }

  private int wordEnd(int local) {
    int i = local;
    while (i < m_text.length() && isWordChar(m_text.charAt(i))) {
      i++;
    }
    return i == local ? Math.min(m_text.length(), local + 1) : i;
  }

  private int paragraphStart(int local) {
    int i = local;
    while (i > 0 && m_text.charAt(i - 1) != '\n') {
      i--;
    }
    return i;
  }

  private int paragraphEnd(int local) {
    int i = local;
    while (i < m_text.length() && m_text.charAt(i) != '\n') {
      i++;
    }
    return i;
  }

  /** A region of the laid-out text [start, end), with the rectangles it is drawn in. */
  private ResourceDisplayRegion createRegion(int start, int end, ResourceDisplayAction action) {
    LogosResourcePosition startPosition = LogosResourcePosition.createPositionFromIndexedOffset(m_resource, m_articleStart + start);
    LogosResourcePosition endPosition = LogosResourcePosition.createPositionFromIndexedOffset(m_resource, m_articleStart + end);
    if (startPosition == null || endPosition == null) {
      return null;
    }
    List<Rect> rects = new ArrayList<>();
    int viewTop = getViewTop();
    for (int line = m_layout.getLineForOffset(start); line <= m_layout.getLineForOffset(Math.max(start, end - 1)); line++) {
      int from = Math.max(start, m_layout.getLineStart(line));
      int to = Math.min(end, m_layout.getLineEnd(line));
      if (from >= to) {
        continue;
      }
      int left = Math.round(m_layout.getPrimaryHorizontal(from));
      int right = to >= m_layout.getLineEnd(line) ? Math.round(m_layout.getLineRight(line)) : Math.round(m_layout.getPrimaryHorizontal(to));
      int top = getContentTop() + m_layout.getLineTop(line) - viewTop;
      int bottom = getContentTop() + m_layout.getLineBottom(line) - viewTop;
      rects.add(new Rect(getMargin() + Math.min(left, right), top, getMargin() + Math.max(left, right), bottom));
    }
    String plainText = m_text.subSequence(start, end).toString();
    return new Region(new LogosResourceTextRange(startPosition, endPosition), action, rects.toArray(new Rect[0]), plainText);
  }

  private boolean isLowLight() {
    return m_settings.getColorScheme() == ResourceDisplaySettings.ColorScheme.LOW_LIGHT;
  }

  private final class Region implements ResourceDisplayRegion {
    private final LogosResourceTextRange m_textRange;
    private final ResourceDisplayAction m_action;
    private final Rect[] m_rects;
    private final String m_plainText;

    Region(LogosResourceTextRange textRange, ResourceDisplayAction action, Rect[] rects, String plainText) {
      m_textRange = textRange;
      m_action = action;
      m_rects = rects;
      m_plainText = plainText;
    }

    @Override
    public ResourceTextRange getTextRange() {
      return m_textRange;
    }

    @Override
    public ResourceDisplayAction getActiveHyperlink() {
      return m_action;
    }

    @Override
    public Rect[] getRects() {
      return m_rects;
    }

    @Override
    public Rect getBoundingRect() {
      Rect bounds = new Rect();
      for (Rect rect : m_rects) {
        bounds.union(rect);
      }
      return bounds;
    }

    @Override
    public DrmRestrictions getDrmRestrictions() {
      try (CloseableLock l = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
        return m_resource.getDrmRestrictions(null);
      }
    }

    @Override
    public List<Milestone> getMilestones() {
      ResourceMilestoneIndex index = m_resource.getLocalMilestoneIndex();
      return index == null ? Collections.<Milestone>emptyList() : index.getMilestonesAtPosition(m_textRange.getStart());
    }

    /** The stand-in lays footnotes out inline, so both forms are the same text. */
    @Override
    public String getSelectionPlainText(boolean includeFootnotes) {
      return m_plainText;
    }
  }
}
