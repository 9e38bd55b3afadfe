// Stand-in for the native resource engine: loads sample resources (stubs/data/resources/*.json) behind
// handles, and writes the bundle files the app reads itself (toc.json, tocindex.json, versemap.xml, milestones.db) and
// the resource's media ("media" [{articleId, name, title, seconds, attributes}]: a silent WAV of that length, media/<name>).
package com.solvolio.enginestandin;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solvolio.datatypes.CommonDataTypes;
import com.solvolio.datatypes.IBibleBookFormatInfo;
import com.solvolio.datatypes.IBibleDataTypeFormatInfo;
import com.solvolio.utility.StringUtility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.Normalizer;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class StandInEngine {
  /** ResourceError codes as ResourceError.fromInt reads them (engine.md section 6). */
  static final int ERROR_OTHER = 1;
  static final int ERROR_OPEN_LOCAL = 3;
  static final int ERROR_OPEN_ONLINE = 4;

  static final String MILESTONE_DATABASE = "milestones.db";

  private static final Map<Long, SampleResource> s_loaded = new HashMap<>();
  private static final Map<String, SampleResource> s_parsed = new HashMap<>();
  private static final Map<Long, File> s_bundles = new HashMap<>();
  private static long s_nextSlot = 1;

  private StandInEngine() {
  }

  /** Returns a handle (slot << 32, low bits 0 = no error) or a ResourceError code. */
  static synchronized long load(String resourceId, String resourceUri, String bundlePath) {
    File bundleDir = new File(bundlePath);
    File file;
    if (resourceUri.startsWith("http:") || resourceUri.startsWith("https:")) {
      file = new File(bundleDir, new File(URI.create(resourceUri).getPath()).getName());
      if (!file.exists() && !fetch(resourceUri, file)) {
        return ERROR_OPEN_ONLINE;
      }
    } else {
      file = resourceUri.startsWith("file:") ? new File(URI.create(resourceUri)) : new File(resourceUri);
    }
    if (!file.isFile()) {
      return ERROR_OPEN_LOCAL;
    }

    SampleResource resource;
    try {
      resource = parse(file);
      writeBundleFiles(resource, bundleDir);
    } catch (IOException e) {
      return ERROR_OTHER;
    }
    if (resourceId != null && !resourceId.equals(resource.resourceId)) {
      return ERROR_OTHER;
    }

    long handle = (s_nextSlot++) << 32;
    s_loaded.put(handle, resource);
    s_bundles.put(handle, bundleDir);
    return handle;
  }

  static synchronized SampleResource get(long handle) {
    return s_loaded.get(handle);
  }

  static synchronized void release(long handle) {
    s_loaded.remove(handle);
    s_bundles.remove(handle);
  }

  /** The medium file of a loaded resource (media/<name> in its bundle), or null. */
  static synchronized File mediaFile(long handle, String name) {
    File bundleDir = s_bundles.get(handle);
    return bundleDir == null || name == null ? null : new File(new File(bundleDir, "media"), name);
  }

  /** With no old file, the patch is a whole resource file: it becomes the target and its bundle files are written beside it. */
  static synchronized boolean patch(String oldFilePath, String patchFilePath, String targetFilePath) {
    if (oldFilePath != null || patchFilePath == null || targetFilePath == null) {
      return false;
    }
    try {
      File target = new File(targetFilePath);
      SampleResource resource = new SampleResource(new File(patchFilePath));
      Files.copy(new File(patchFilePath).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
      writeBundleFiles(resource, target.getParentFile());
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  private static SampleResource parse(File file) throws IOException {
    String key = file.getAbsolutePath() + "@" + file.lastModified() + "@" + file.length();
    SampleResource resource = s_parsed.get(key);
    if (resource == null) {
      resource = new SampleResource(file);
      s_parsed.put(key, resource);
    }
    return resource;
  }

  private static boolean fetch(String url, File target) {
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setRequestProperty("Range", "bytes=0-"); // a read of the resource on the server, not a download
      try {
        if (connection.getResponseCode() != 200) {
          return false;
        }
        target.getParentFile().mkdirs();
        try (InputStream in = connection.getInputStream()) {
          Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return true;
      } finally {
        connection.disconnect();
      }
    } catch (IOException e) {
      target.delete();
      return false;
    }
  }

  // ---- bundle files ----

  static void writeBundleFiles(SampleResource resource, File bundleDir) throws IOException {
    bundleDir.mkdirs();
    if (!new File(bundleDir, "toc.json").exists()) {
      writeToc(resource, resource.root.path("toc"), new int[0], bundleDir);
    }
    File tocIndex = new File(bundleDir, "tocindex.json");
    if (!tocIndex.exists()) {
      ArrayNode entries = SampleResource.JSON.createArrayNode();
      for (SampleResource.Article article : resource.articles) {
        entries.addObject()
            .put("title", article.title)
            .put("relativePosition", relativePosition(resource, article.offset))
            .put("indexedOffset", article.offset);
      }
      SampleResource.JSON.writerWithDefaultPrettyPrinter().writeValue(tocIndex, entries);
    }
    File verseMap = new File(bundleDir, "versemap.xml");
    if (!verseMap.exists() && resource.milestones.containsKey("bible")) {
      writeVerseMap(resource, verseMap);
    }
    File milestones = new File(bundleDir, MILESTONE_DATABASE);
    if (!milestones.exists()) {
      writeMilestoneDatabase(resource, milestones);
    }
    for (JsonNode medium : resource.root.path("media")) {
      File file = new File(new File(bundleDir, "media"), medium.path("name").asText());
      if (!file.exists()) {
        writeSilentWav(file, medium.path("seconds").asInt());
      }
    }
  }

  /** 8 kHz, 8-bit mono PCM silence (sample value 0x80). */
  private static void writeSilentWav(File file, int seconds) throws IOException {
    int rate = 8000;
    int size = rate * seconds;
    java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + size).order(java.nio.ByteOrder.LITTLE_ENDIAN);
    wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + size).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
        .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
        .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(size);
    while (wav.hasRemaining()) {
      wav.put((byte) 0x80);
    }
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), wav.array());
  }

  private static float relativePosition(SampleResource resource, int offset) {
    return resource.length == 0 ? 0f : (float) offset / resource.length;
  }

  private static void writeToc(SampleResource resource, JsonNode nodes, int[] parentPath, File dir) throws IOException {
    ArrayNode entries = SampleResource.JSON.createArrayNode();
    for (int i = 0; i < nodes.size(); i++) {
      JsonNode node = nodes.get(i);
      int[] path = new int[parentPath.length + 1];
      System.arraycopy(parentPath, 0, path, 0, parentPath.length);
      path[parentPath.length] = i;

      ObjectNode entry = entries.addObject();
      entry.put("title", node.path("title").asText());
      boolean hasChildren = node.path("children").size() > 0;
      entry.put("hasChildren", hasChildren);
      ArrayNode pathNode = entry.putArray("path");
      for (int part : path) {
        pathNode.add(part);
      }
      entry.put("groupOffset", 0);
      entry.put("groupSize", 0);
      String articleId = firstArticleId(node);
      int articleNumber = articleId == null ? -1 : resource.articleNumber(articleId);
      entry.put("indexedOffset", articleNumber == -1 ? 0 : resource.articles.get(articleNumber).offset);

      if (hasChildren) {
        writeToc(resource, node.path("children"), path, new File(dir, parentPath.length == 0 ? "toc/" + i : String.valueOf(i)));
      }
    }
    dir.mkdirs();
    SampleResource.JSON.writerWithDefaultPrettyPrinter().writeValue(new File(dir, "toc.json"), entries);
  }

  private static String firstArticleId(JsonNode node) {
    if (node.hasNonNull("articleId")) {
      return node.get("articleId").asText();
    }
    for (JsonNode child : node.path("children")) {
      String id = firstArticleId(child);
      if (id != null) {
        return id;
      }
    }
    return null;
  }

  private static void writeVerseMap(SampleResource resource, File file) throws IOException {
    // book -> chapter -> [first offset, last verse]
    Map<Integer, Map<Integer, int[]>> books = new TreeMap<>();
    for (SampleResource.Located milestone : resource.milestones.get("bible")) {
      String[] parts = milestone.key.split("\\.");
      if (parts.length != 3 || milestone.key.contains("-")) {
        continue;
      }
      int book = Integer.parseInt(parts[0]);
      int chapter = Integer.parseInt(parts[1]);
      int verse = Integer.parseInt(parts[2]);
      int[] entry = books.computeIfAbsent(book, k -> new TreeMap<>()).computeIfAbsent(chapter, k -> new int[] { Integer.MAX_VALUE, 0 });
      entry[0] = Math.min(entry[0], milestone.offset);
      entry[1] = Math.max(entry[1], verse);
    }

    IBibleDataTypeFormatInfo formatInfo = (IBibleDataTypeFormatInfo) CommonDataTypes.getInstance().getBibleDataType().getCurrentLocaleFormatInfo();
    StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
    xml.append("<VerseMap ResourceId=\"").append(SampleResource.escape(resource.resourceId)).append("\" DataType=\"bible\">\n");
    for (Map.Entry<Integer, Map<Integer, int[]>> book : books.entrySet()) {
      IBibleBookFormatInfo bookInfo = formatInfo.getBookFormatInfoForBookNumber(book.getKey());
      String title = bookInfo != null ? bookInfo.getLongTitle() : String.valueOf(book.getKey());
      xml.append("  <Book Number=\"").append(book.getKey()).append("\" LongTitle=\"").append(SampleResource.escape(title)).append("\">\n");
      for (Map.Entry<Integer, int[]> chapter : book.getValue().entrySet()) {
        xml.append("    <Chapter Number=\"").append(chapter.getKey())
            .append("\" RelativePosition=\"").append(relativePosition(resource, chapter.getValue()[0]))
            .append("\" LastVerse=\"").append(chapter.getValue()[1]).append("\" />\n");
      }
      xml.append("  </Book>\n");
    }
    xml.append("</VerseMap>\n");
    try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
      writer.write(xml.toString());
    }
  }

  private static void writeMilestoneDatabase(SampleResource resource, File file) {
    File temp = new File(file.getPath() + ".tmp");
    temp.delete();
    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(temp, null);
    try {
      db.beginTransaction();
      for (Map.Entry<String, List<SampleResource.Located>> entry : resource.milestones.entrySet()) {
        String table = "References_" + StringUtility.sqlEncodeTableName(entry.getKey());
        db.execSQL("CREATE TABLE " + table + " (Reference TEXT, IndexedOffset INTEGER, IndexedLength INTEGER)");
        db.execSQL("CREATE INDEX " + table + "_Reference ON " + table + " (Reference)");
        for (SampleResource.Located milestone : entry.getValue()) {
          ContentValues values = new ContentValues();
          values.put("Reference", milestone.key);
          values.put("IndexedOffset", milestone.offset);
          values.put("IndexedLength", milestone.length);
          db.insert(table, null, values);
        }
      }
      db.execSQL("CREATE TABLE Headwords (Language TEXT, TableName TEXT)");
      if (!resource.headwords.isEmpty()) {
        String language = resource.getLanguage();
        String table = "Headwords_" + StringUtility.sqlEncodeTableName(language);
        db.execSQL("CREATE TABLE " + table + " (Headword TEXT, HeadwordKey TEXT, TextSegmentOffset INTEGER, TextSegmentPastEnd INTEGER)");
        ContentValues languageRow = new ContentValues();
        languageRow.put("Language", language);
        languageRow.put("TableName", table);
        db.insert("Headwords", null, languageRow);
        for (SampleResource.Located headword : resource.headwords) {
          ContentValues values = new ContentValues();
          values.put("Headword", headword.key);
          values.put("HeadwordKey", headwordKey(headword.key, language));
          values.put("TextSegmentOffset", headword.offset);
          values.put("TextSegmentPastEnd", headword.offset + headword.length);
          db.insert(table, null, values);
        }
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      db.close();
    }
    temp.renameTo(file);
  }

  /** Lower-cased in the language, accents stripped, w as v: the key LogosResourceMilestoneIndex looks headwords up by. */
  private static String headwordKey(String headword, String language) {
    String key = headword.toLowerCase(new Locale(language));
    key = Normalizer.normalize(key, Normalizer.Form.NFD).replaceAll("\\p{Mn}+", "");
    return key.replace('w', 'v');
  }
}
