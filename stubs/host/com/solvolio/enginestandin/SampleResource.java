// Stand-in for a resource file of the native resource engine: one sample resource (stubs/data/resources/*.json):
// its catalog fields, "articles" [{id, title, paragraphs: [{xml: one rich-text Paragraph, milestones: [saved
// references], headwords: [..]}]}] and a "toc" tree [{title, articleId, children}]. The indexed text is the Run texts
// of every paragraph plus one character per paragraph end; a milestone (headword) runs from its paragraph to the
// next one naming a milestone of the same data type (a headword) or to the end of its article.
package com.solvolio.enginestandin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

final class SampleResource {
  static final ObjectMapper JSON = new ObjectMapper();

  /** One paragraph: its parsed XML, its first indexed offset and its text length (without the paragraph end). */
  static final class Paragraph {
    final Element element;
    final int offset;
    final int textLength;
    final List<String> milestones;
    final List<String> headwords;

    Paragraph(Element element, int offset, int textLength, List<String> milestones, List<String> headwords) {
      this.element = element;
      this.offset = offset;
      this.textLength = textLength;
      this.milestones = milestones;
      this.headwords = headwords;
    }
  }

  static final class Article {
    final String id;
    final String title;
    final int offset;
    final int end;
    final List<Paragraph> paragraphs;

    Article(String id, String title, int offset, int end, List<Paragraph> paragraphs) {
      this.id = id;
      this.title = title;
      this.offset = offset;
      this.end = end;
      this.paragraphs = paragraphs;
    }
  }

  /** A milestone or headword located in the indexed text: [offset, offset + length). */
  static final class Located {
    final String key;
    final int offset;
    final int length;

    Located(String key, int offset, int length) {
      this.key = key;
      this.offset = offset;
      this.length = length;
    }
  }

  final JsonNode root;
  final String resourceId;
  final List<Article> articles = new ArrayList<>();
  /** Milestones by data type name ("bible", "dayofyear"...), keys stored without the data type prefix. */
  final Map<String, List<Located>> milestones = new LinkedHashMap<>();
  final List<Located> headwords = new ArrayList<>();
  final int length;

  SampleResource(File file) throws IOException {
    root = JSON.readTree(file);
    resourceId = root.path("resourceId").asText(null);
    DocumentBuilder builder;
    try {
      builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
    } catch (Exception e) {
      throw new IOException(e);
    }

    int offset = 0;
    for (JsonNode articleNode : root.path("articles")) {
      int articleStart = offset;
      List<Paragraph> paragraphs = new ArrayList<>();
      for (JsonNode p : articleNode.path("paragraphs")) {
        Element element;
        try {
          element = builder.parse(new InputSource(new StringReader(p.path("xml").asText()))).getDocumentElement();
        } catch (Exception e) {
          throw new IOException("Bad paragraph XML in " + file, e);
        }
        int textLength = textLength(element);
        paragraphs.add(new Paragraph(element, offset, textLength, strings(p.path("milestones")), strings(p.path("headwords"))));
        offset += textLength + 1;
      }
      Article article = new Article(articleNode.path("id").asText(), articleNode.path("title").asText(), articleStart, offset, paragraphs);
      articles.add(article);
      locate(article);
    }
    length = offset;
  }

  private static List<String> strings(JsonNode node) {
    List<String> result = new ArrayList<>();
    for (JsonNode n : node) {
      result.add(n.asText());
    }
    return result;
  }

  /**
   * A milestone runs from its paragraph to the next paragraph that names one of the same data type
   * (a headword: the next headword), or to the end of its article.
   */
  private void locate(Article article) {
    Map<String, List<String[]>> open = new LinkedHashMap<>();
    List<String[]> openHeadwords = new ArrayList<>();
    for (Paragraph p : article.paragraphs) {
      Map<String, List<String>> byType = new LinkedHashMap<>();
      for (String milestone : p.milestones) {
        int dot = milestone.indexOf('.');
        byType.computeIfAbsent(milestone.substring(0, dot), k -> new ArrayList<>()).add(milestone.substring(dot + 1));
      }
      for (Map.Entry<String, List<String>> entry : byType.entrySet()) {
        close(open.remove(entry.getKey()), entry.getKey(), p.offset);
        List<String[]> started = new ArrayList<>();
        for (String key : entry.getValue()) {
          started.add(new String[] { key, String.valueOf(p.offset) });
        }
        open.put(entry.getKey(), started);
      }
      if (!p.headwords.isEmpty()) {
        closeHeadwords(openHeadwords, p.offset);
        for (String headword : p.headwords) {
          openHeadwords.add(new String[] { headword, String.valueOf(p.offset) });
        }
      }
    }
    for (Map.Entry<String, List<String[]>> entry : open.entrySet()) {
      close(entry.getValue(), entry.getKey(), article.end);
    }
    closeHeadwords(openHeadwords, article.end);
  }

  private void close(List<String[]> started, String dataType, int end) {
    if (started == null) {
      return;
    }
    List<Located> list = milestones.computeIfAbsent(dataType, k -> new ArrayList<>());
    for (String[] s : started) {
      int start = Integer.parseInt(s[1]);
      list.add(new Located(s[0], start, end - start));
    }
  }

  private void closeHeadwords(List<String[]> started, int end) {
    for (String[] s : started) {
      int start = Integer.parseInt(s[1]);
      headwords.add(new Located(s[0], start, end - start));
    }
    started.clear();
  }

  String getLanguage() {
    JsonNode languages = root.path("languages");
    return languages.size() > 0 ? languages.get(0).asText() : "en";
  }

  /** The article holding the offset (the end offset: the last article), -1 outside [0, length]. */
  int articleAtOffset(int offset) {
    if (articles.isEmpty() || offset < 0 || offset > length) {
      return -1;
    }
    for (int i = 0; i < articles.size(); i++) {
      if (offset < articles.get(i).end) {
        return i;
      }
    }
    return articles.size() - 1;
  }

  int articleNumber(String articleId) {
    for (int i = 0; i < articles.size(); i++) {
      if (articles.get(i).id.equals(articleId)) {
        return i;
      }
    }
    return -1;
  }

  /** Rich-text XML whose Run texts are exactly the indexed characters [start, end). */
  String richText(int start, int end) {
    StringBuilder builder = new StringBuilder();
    for (Article article : articles) {
      if (article.end <= start || article.offset >= end) {
        continue;
      }
      for (Paragraph p : article.paragraphs) {
        int paragraphEnd = p.offset + p.textLength + 1;
        if (paragraphEnd <= start || p.offset >= end) {
          continue;
        }
        int from = Math.max(start, p.offset) - p.offset;
        int to = Math.min(end, p.offset + p.textLength) - p.offset;
        StringBuilder inner = new StringBuilder();
        writeChildren(p.element, new int[] { 0 }, from, to, inner);
        builder.append('<').append(p.element.getTagName());
        appendAttributes(p.element, null, builder);
        builder.append('>').append(inner).append("</").append(p.element.getTagName()).append('>');
      }
    }
    return builder.toString();
  }

  private static int textLength(Element element) {
    StringBuilder text = new StringBuilder();
    appendText(element, text);
    return text.length();
  }

  private static void appendText(Element element, StringBuilder text) {
    if (element.getTagName().equals("Run")) {
      text.append(element.getAttribute("Text"));
      return;
    }
    if (element.getTagName().equals("InterlinearRun")) {
      Element first = firstChildElement(element);
      if (first != null) {
        text.append(first.getAttribute("Text"));
      }
      return;
    }
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element) {
        appendText((Element) child, text);
      }
    }
  }

  private static Element firstChildElement(Element element) {
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element) {
        return (Element) child;
      }
    }
    return null;
  }

  /** Writes the children of element that fall in [from, to) of the paragraph's text; pos[0] walks the text. */
  private static void writeChildren(Element element, int[] pos, int from, int to, StringBuilder out) {
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!(child instanceof Element)) {
        continue;
      }
      Element e = (Element) child;
      String name = e.getTagName();
      if (name.equals("Run")) {
        String text = e.getAttribute("Text");
        int start = pos[0];
        int clipFrom = Math.max(from, start);
        int clipTo = Math.min(to, start + text.length());
        if (clipFrom < clipTo) {
          out.append("<Run Text=\"").append(escape(text.substring(clipFrom - start, clipTo - start))).append('"');
          appendAttributes(e, "Text", out);
          out.append(" />");
        }
        pos[0] += text.length();
      } else if (name.equals("InterlinearRun")) {
        Element first = firstChildElement(e);
        int lineLength = first == null ? 0 : first.getAttribute("Text").length();
        if (pos[0] < to && pos[0] + lineLength > from) {
          writeWhole(e, out);
        }
        pos[0] += lineLength;
      } else if (firstChildElement(e) == null && !name.equals("UriLink") && !name.equals("Reference")) {
        // An empty element such as UriMedia: kept when its place is in the range.
        if (pos[0] >= from && pos[0] < Math.max(to, from + 1)) {
          writeWhole(e, out);
        }
      } else {
        StringBuilder inner = new StringBuilder();
        writeChildren(e, pos, from, to, inner);
        if (inner.length() > 0) {
          out.append('<').append(name);
          appendAttributes(e, null, out);
          out.append('>').append(inner).append("</").append(name).append('>');
        }
      }
    }
  }

  private static void writeWhole(Element e, StringBuilder out) {
    out.append('<').append(e.getTagName());
    appendAttributes(e, null, out);
    Element first = firstChildElement(e);
    if (first == null) {
      out.append(" />");
      return;
    }
    out.append('>');
    for (Node child = e.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element) {
        writeWhole((Element) child, out);
      }
    }
    out.append("</").append(e.getTagName()).append('>');
  }

  private static void appendAttributes(Element e, String skip, StringBuilder out) {
    NamedNodeMap attributes = e.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++) {
      Node a = attributes.item(i);
      if (a.getNodeName().equals(skip)) {
        continue;
      }
      out.append(' ').append(a.getNodeName()).append("=\"").append(escape(a.getNodeValue())).append('"');
    }
  }

  static String escape(String value) {
    StringBuilder b = new StringBuilder(value.length());
    for (char c : value.toCharArray()) {
      switch (c) {
        case '&': b.append("&amp;"); break;
        case '<': b.append("&lt;"); break;
        case '>': b.append("&gt;"); break;
        case '"': b.append("&quot;"); break;
        case '\n': b.append("&#10;"); break;
        default: b.append(c);
      }
    }
    return b.toString();
  }
}
