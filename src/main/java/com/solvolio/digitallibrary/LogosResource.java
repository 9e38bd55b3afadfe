/*
 * Wraps one resource bundle on disk as a Resource whose content comes from a native library
 * through an opaque handle kept in m_nativePointer. Most content calls first run loadResource,
 * which creates that handle lazily on the first call that is not cancelled, then pass the handle
 * to a native method; close releases it again. Callers of the handle-using methods must already
 * hold the SinaiLock for this resource id, which those methods check with verifyLocked. The string
 * load and save methods and the indexed-offset factories take that lock themselves. The table of
 * contents, relative position index and verse map are read straight from JSON or XML files in the
 * bundle directory rather than through the handle.
 */
package com.solvolio.digitallibrary;

import android.graphics.Bitmap;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Range;
import com.google.common.collect.Sets;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.utility.ResourceTextRangeUtility;
import com.solvolio.utility.EnumSetUtility;
import com.solvolio.utility.HashCodeUtility;
import com.solvolio.utility.JsonUtility;
import com.solvolio.utility.ParametersDictionary;
import com.solvolio.utility.RunnableOfT2;
import com.solvolio.utility.StreamUtility;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.UsedByNative;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.CrashUtility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

@UsedByNative
public abstract class LogosResource implements Resource {
  private static final String TAG = "LogosResource";

  protected final String m_resourceId;
  protected final String m_version;
  protected final CommonResourceType m_type;
  protected final List<String> m_traits;
  protected final URI m_resourceUri;
  protected final String m_resourceBundlePath;
  protected final ImageLoader m_imageLoader;
  protected final boolean m_defaultLangRightToLeft;
  protected final String m_resourceLanguage;

  /**
   * Filled by the first successful getDrmRestrictions call and returned as is by every later call.
   */
  private DrmRestrictions m_drmRestrictions;
  /**
   * Reset to NONE at the start of every loadResource call, so it reflects only the most recent
   * load attempt.
   */
  private ResourceError m_lastError;

  // 0 means no native resource is loaded.
  protected long m_nativePointer;

  /**
   * Matched exactly by isDefaultLanguageRightToLeft, so only these bare codes count; a regional
   * form such as "he-IL" or an upper-case "AR" does not match.
   */
  private static final Set<String> RIGHT_TO_LEFT_LANGUAGES = Sets.newHashSet("he", "arc", "syr", "ar");

  public LogosResource(String resourceId,
                       String version,
                       CommonResourceType type,
                       List<String> traits,
                       URI resourceUri,
                       String resourceBundlePath,
                       ImageLoader imageLoader,
                       boolean defaultLangRightToLeft,
                       String resourceLanguage) {
    m_resourceId = resourceId;
    m_version = version;
    m_type = type;
    m_traits = traits;
    m_resourceUri = resourceUri;
    m_resourceBundlePath = resourceBundlePath;
    m_imageLoader = imageLoader;
    m_lastError = ResourceError.NONE;
    m_defaultLangRightToLeft = defaultLangRightToLeft;
    m_resourceLanguage = resourceLanguage;
  }

  /**
   * Releases the native handle if the object is collected without an explicit close; close zeroes
   * the pointer, so running both is harmless.
   */
  @Override
  protected void finalize() throws Throwable {
    try {
      close();
    } finally {
      super.finalize();
    }
  }

  @Override
  public String getResourceId() {
    return m_resourceId;
  }

  @Override
  public String getVersion() {
    return m_version;
  }

  @Override
  public String getLanguage() {
    return m_resourceLanguage;
  }

  @Override
  public boolean isBible() {
    return m_type == CommonResourceType.Bible;
  }

  @Override
  public boolean isBibleNotes() {
    return m_type == CommonResourceType.BibleNotes;
  }

  @Override
  public boolean isStudyBible() {
    return m_type == CommonResourceType.StudyBible;
  }

  @Override
  public boolean isDailyDevotional() {
    return m_type == CommonResourceType.DailyDevotional;
  }

  @Override
  public boolean isLectionary() {
    return m_type == CommonResourceType.BibleLectionary;
  }

  @Override
  public boolean isMediaResourceType() {
    return CommonResourceType.MEDIA_TYPES.contains(m_type);
  }

  @Override
  public boolean isDictionaryLike() {
    return CommonResourceType.DICTIONARY_TYPES.contains(m_type);
  }

  @Override
  public boolean isRightToLeft() {
    return m_defaultLangRightToLeft;
  }

  @Override
  public boolean canDeleteVerseMap() {
    return false;
  }

  @Override
  public boolean isAudioTarget() {
    return !StringUtility.isNullOrEmpty(getAudioTargetId());
  }

  @Override
  public ResourceError getLastError() {
    return m_lastError;
  }

  @Override
  public LogosResourcePosition loadPositionFromString(String positionString) {
    // The position string is parsed under this resource's lock, and a mismatched Resource
    // parameter is only reported as a warning, not rejected.
    try (CloseableLock l = SinaiLock.INSTANCE.lock(m_resourceId)) {
      ParametersDictionary parameters = new ParametersDictionary(positionString);

      String resourceId = parameters.get("Resource");
      if (resourceId != null && !m_resourceId.equals(resourceId)) {
        CrashUtility.reportWarning(Log.ERROR, TAG, "loadPositionFromString(savedParams=" + positionString + ") called with m_resourceId=" + m_resourceId);
      }

      LogosResourcePosition position = LogosResourcePosition.createPositionFromParameters(this, parameters);
      return position;
    }
  }

  @Override
  public ResourceTextRange loadTextRangeFromString(String rangeData) {
    try (CloseableLock l = SinaiLock.INSTANCE.lock(m_resourceId)) {
      ParametersDictionary rangeParameters = new ParametersDictionary(rangeData);

      // Only the start position's own parameters are stored under StartPosition, so Resource and
      // Version are appended here to give loadPositionFromString a full position string.
      String rangeStart =
          rangeParameters.get("StartPosition")
          + "|Resource=" + rangeParameters.get("Resource")
          + "|Version=" + rangeParameters.get("Version");
      LogosResourcePosition rangeStartPosition = loadPositionFromString(rangeStart);

      // An absent EndPosition means a zero-length range, as written by saveTextRangeToString, so
      // the start is reused and the range collapses to a single point.
      String rangeEnd =
          (rangeParameters.get("EndPosition") != null ? rangeParameters.get("EndPosition") : rangeParameters.get("StartPosition"))
          + "|Resource=" + rangeParameters.get("Resource")
          + "|Version=" + rangeParameters.get("Version");
      LogosResourcePosition rangeEndPosition = loadPositionFromString(rangeEnd);

      // A null range is returned if either endpoint fails to load or if the end precedes the
      // start.
      if (rangeStartPosition != null && rangeEndPosition != null) {
        if (rangeStartPosition.compareTo(rangeEndPosition) > 0) {
          Log.w(TAG, "Text range end position precedes start position: " + rangeData);
        } else {
          return new LogosResourceTextRange(rangeStartPosition, rangeEndPosition);
        }
      }

      return null;
    }
  }

  @Override
  public String saveTextRangeToString(ResourceTextRange range) {
    try (CloseableLock l = SinaiLock.INSTANCE.lock(m_resourceId)) {
      // Only ranges produced by this resource family can be serialized; any other
      // ResourceTextRange throws IllegalArgumentException here.
      Preconditions.checkArgument(range instanceof LogosResourceTextRange);
      LogosResourceTextRange logosRange = (LogosResourceTextRange) range;

      ParametersDictionary rangeParameters = new ParametersDictionary();

      rangeParameters.put("Resource", m_resourceId);
      rangeParameters.put("Version", m_version);

      LogosResourcePosition startPosition = logosRange.getStart();
      ParametersDictionary startParameters = new ParametersDictionary();
      startPosition.addPersistableProperties(startParameters);
      rangeParameters.put("StartPosition", startParameters.toString());

      try {
        // EndPosition is written only for non-empty ranges, and loadTextRangeFromString rebuilds
        // the end from the start when the key is missing.
        if (logosRange.getIndexedLength() != 0) {
          LogosResourcePosition endPosition = logosRange.getEnd();
          ParametersDictionary endParameters = new ParametersDictionary();
          endPosition.addPersistableProperties(endParameters);
          rangeParameters.put("EndPosition", endParameters.toString());
        }
      } catch (ResourcePositionLoadException e) {
        Log.w(TAG, e);
      }

      return rangeParameters.toString();
    }
  }

  @Override
  public LogosResourcePosition createPositionFromIndexedOffset(int indexedOffset, WorkState state) {
    try (CloseableLock l = SinaiLock.INSTANCE.lock(m_resourceId)) {
      // The handle must exist before any position can be built from an offset; a cancelled or
      // failed load yields null.
      if (!loadResource(state)) {
        return null;
      }

      LogosResourcePosition position = LogosResourcePosition.createPositionFromIndexedOffset(this, indexedOffset);
      return position;
    }
  }

  @Override
  public LogosResourceTextRange createTextRangeFromIndexedOffset(int indexedOffset, int indexedLength, WorkState state) {
    try (CloseableLock l = SinaiLock.INSTANCE.lock(m_resourceId)) {
      if (!loadResource(state)) {
        return null;
      }

      LogosResourcePosition start = LogosResourcePosition.createPositionFromIndexedOffset(this, indexedOffset);
      // The end is the exclusive offset just past the range; for example, an offset of 100 and a
      // length of 20 give positions at 100 and 120.
      LogosResourcePosition end = LogosResourcePosition.createPositionFromIndexedOffset(this, indexedOffset + indexedLength);
      if (start != null && end != null) {
        return new LogosResourceTextRange(start, end);
      } else {
        return null;
      }
    }
  }

  @Override
  public ResourceDisplay createResourceDisplay(ResourceDisplaySettings settings, ResourcePreferences prefs, boolean forPopupResourceDisplay, WorkState state) {
    // Unlike the string methods above, the display factory does not take the lock; the caller must
    // already hold it.
    SinaiLock.INSTANCE.verifyLocked(m_resourceId);

    if (!loadResource(state)) {
      return null;
    }

    try {
      // Media resource types get a MediaResourceDisplay and all others a LogosResourceDisplay; an
      // IllegalStateException thrown by either constructor is logged and turned into null.
      if (isMediaResourceType()) {
        return new MediaResourceDisplay(this, settings, prefs, forPopupResourceDisplay, state);
      } else {
        return new LogosResourceDisplay(this, settings, prefs, forPopupResourceDisplay, state);
      }
    } catch (IllegalStateException e) {
      Log.e(TAG, "Failed to create resource display", e);
      return null;
    }
  }

  @Override
  public LogosResourcePosition findDisplayArticlePosition(String articleId, WorkState state) {
    SinaiLock.INSTANCE.verifyLocked(m_resourceId);

    if (!loadResource(state)) {
      return null;
    }

    return LogosResourcePosition.createArticlePositionFromArticleId(this, articleId);
  }

  @Override
  public LogosResourcePosition findDisplayArticleStartPosition(String articleId, WorkState state) {
    SinaiLock.INSTANCE.verifyLocked(m_resourceId);

    if (!loadResource(state)) {
      return null;
    }

    return LogosResourcePosition.createArticleStartPositionFromArticleId(this, articleId);
  }

  @Override
  public ResourcePosition getContentsPosition(WorkState state) {
    SinaiLock.INSTANCE.verifyLocked(m_resourceId);

    if (!loadResource(state)) {
      return null;
    }

    return GetContentsPositionNative(m_nativePointer);
  }

  @Override
  public ResourceRelativePositionIndex loadRelativePositionIndex(WorkState state) {
    // Reads tocindex.json from the bundle directory without touching the native handle; a missing
    // file or a failed JSON parse yields null.
    ResourceRelativePositionIndex result = null;

    File indexFile = getRelativePositionIndexFile();
    if (!indexFile.exists()) {
      Log.w(TAG, "File did not exist " + indexFile.getAbsolutePath());
    } else {
      RelativePositionIndexData[] indexData = JsonUtility.fromJson(indexFile, new TypeReference<RelativePositionIndexData[]>() {});
      if (indexData != null) {
        result = new LogosResourceRelativePositionIndex(this, indexData);
      }
    }

    return result;
  }

  @Override
  public TableOfContentsData loadTableOfContents(TableOfContentsPath parentPath, WorkState state) {
    TableOfContentsEntryData[] entries = null;
    TableOfContentsData result = null;
    File tocFile = getTocFile(parentPath);

    // The result is null both when the file for this path is missing and when its entries fail to
    // parse.
    if (!tocFile.exists()) {
      return result;
    }

    result = new TableOfContentsData();
    entries = getTocEntries(tocFile);
    if (entries == null) {
      return null;
    }

    result.entries = entries;

    return result;
  }

  @Override
  public VerseMapData loadVerseMap(WorkState state) {
    return loadVerseMap();
  }

  @Override
  public boolean deleteVerseMap() {
    // Always throws, matching canDeleteVerseMap returning false.
    throw new UnsupportedOperationException("Cannot delete verse map file");
  }

  @Override
  public Bitmap loadBitmap(String picturePath, WorkState state) {
    SinaiLock.INSTANCE.verifyLocked(m_resourceId);

    if (!loadResource(state)) {
      return null;
    }

    // The native loader returns a wrapper, or null when the picture is not found, and only its
    // Bitmap is handed back.
    LogosBitmap logosBitmap = LoadLogosBitmap(m_nativePointer, picturePath);
    if (logosBitmap != null) {
      return logosBitmap.getBitmap();
    } else {
      return null;
    }
  }

  @Override
  public MediaMetadata loadMediaMetadata(String mediaName, WorkState state) {
    SinaiLock.INSTANCE.verifyLocked(m_resourceId);

    if (!loadResource(state)) {
      return null;
    }

    return LoadMediaMetadata(m_nativePointer, mediaName);
  }

  @Override
  public MediaMetadata loadMediaMetadataForArticleId(String articleId, WorkState state) {
    SinaiLock.INSTANCE.verifyLocked(m_resourceId);

    if (!loadResource(state)) {
      return null;
    }

    return LoadMediaMetadataForArticleId(m_nativePointer, articleId);
  }

  @Override
  public MediaMetadata loadMediaMetadataForIndexedOffset(long indexedOffset, WorkState state) {
    SinaiLock.INSTANCE.verifyLocked(m_resourceId);

    if (!loadResource(state)) {
      return null;
    }

    return LoadMediaMetadataForIndexedOffset(m_nativePointer, indexedOffset);
  }

  @Override
  public DrmRestrictions getDrmRestrictions(WorkState unused) {
    SinaiLock.INSTANCE.verifyLocked(m_resourceId);

    // Restrictions are computed once per instance and cached in m_drmRestrictions.
    if (m_drmRestrictions != null) {
      return m_drmRestrictions;
    }

    // A load is attempted only when a WorkState is supplied; with null the native query runs
    // against whatever handle is currently held.
    if (unused != null && !loadResource(unused)) {
      return null;
    }

    int[] restrictionArray = GetDrmRestrictions(m_nativePointer, null);

    // A null array from native means no restrictions; otherwise entries 0 to 3 are the ordinals of
    // the copy, image-copy, print and watermark enums, in that order.
    if (restrictionArray == null) {
      m_drmRestrictions = DrmRestrictions.getNoRestrictions();
    } else {
      m_drmRestrictions = new DrmRestrictions(
          CopyRestriction.values()[restrictionArray[0]],
          ImageCopyRestriction.values()[restrictionArray[1]],
          PrintRestriction.values()[restrictionArray[2]],
          WatermarkRestriction.values()[restrictionArray[3]]);
    }

    return m_drmRestrictions;
  }

  @Override
  @Deprecated
  public File getLocalAudioDirectory() {
    // Resolves to an audio folder directly under the bundle path; for a bundle at /data/b this is
    // /data/b/audio.
    return new File(m_resourceBundlePath, "audio");
  }

  @Override
  public String loadMediaNameForArticleId(String articleId, WorkState state) {
    SinaiLock.INSTANCE.verifyLocked(m_resourceId);

    if (!loadResource(state)) {
      return null;
    }

    return LoadMediaNameForArticleId(m_nativePointer, articleId);
  }

  @Override
  public String mediaForLocalBaggage(String localBaggageName, WorkState state) {
    SinaiLock.INSTANCE.verifyLocked(m_resourceId);

    if (!loadResource(state)) {
      return null;
    }

    return MediaForLocalBaggage(m_nativePointer, localBaggageName, state);
  }

  @Override
  public String getAudioTargetId() {
    // The audio target id comes from the trait that starts with "audio-target:"; isAudioTarget is
    // true whenever this lookup gives a non-empty string.
    return IResourceInfoUtility.getTrait("audio-target:", m_traits);
  }

  @Override
  public Range<Integer> getScrollableResourceContentRange(WorkState state) {
    SinaiLock.INSTANCE.verifyLocked(m_resourceId);
    if (!loadResource(state)) {
      return null;
    }
    int[] range = GetScrollableResourceContentRange(m_nativePointer, null, state);
    // The native scan can be cut short by the same WorkState, so cancellation is checked before
    // reading the array; otherwise entries 0 and 1 become a closed range of content positions.
    if (state.isCancelled()) {
      return null;
    }

    return Range.closed(range[0], range[1]);
  }

  public int getDisplayArticleCount() {
    SinaiLock.INSTANCE.verifyLocked(m_resourceId);
    // -1 signals that the resource could not be loaded, which is separate from a real count of
    // zero.
    if (!loadResource(WorkState.NONE)) {
      return -1;
    }

    return GetDisplayArticleCount(m_nativePointer);
  }

  public ResourceDisplayArticle getFirstDisplayArticle() {
    SinaiLock.INSTANCE.verifyLocked(m_resourceId);
    if (!loadResource(WorkState.NONE)) {
      return null;
    }

    int articleNumber = GetFirstDisplayArticle(m_nativePointer);
    // The native side uses -1 as its "no article" sentinel, which becomes null here.
    if (articleNumber == -1) {
      return null;
    }

    return new LogosResourceDisplayArticle(this, articleNumber);
  }

  @Override
  public boolean enumerateDisplayArticleMediaMetadata(RunnableOfT2<MediaMetadata, String> mediaMetadataRunnable) {
    // Walks every display article, counting each one, and hands each article id and its metadata
    // to the callback; articles without metadata are logged and skipped but still counted.
    Preconditions.checkState(isMediaResourceType(), "resource must be a media resource");

    // Needs the caller to hold the lock: when the handle is not yet loaded, loadResource verifies
    // it, and getDisplayArticleCount always does.
    if (!loadResource(WorkState.NONE)) {
      return false;
    }

    int expectedArticleCount = getDisplayArticleCount();
    int actualArticleCount = 0;

    ResourceDisplayArticle article = getFirstDisplayArticle();
    if (article != null) {
      for (; article != null; article = article.getNextArticle()) {
        actualArticleCount++;

        String mediaName = ((LogosResourceDisplayArticle) article).getArticleId();
        MediaMetadata metadata = loadMediaMetadataForArticleId(mediaName, WorkState.NONE);
        if (metadata != null) {
          mediaMetadataRunnable.run(metadata, mediaName);
        } else {
          Log.w(TAG, "Unable to find mediaMetadata for resource article " + article);
        }
      }
    }

    // The walk must reach as many articles as the native count reports; for example, an expected
    // count of 5 with only 4 articles walked returns false, even though the callback already ran
    // for those 4.
    if (actualArticleCount != expectedArticleCount) {
      Log.w(TAG, "Unable to load all articles while loading media metadata. Want " + expectedArticleCount + "; received " + actualArticleCount);
      return false;
    }

    return true;
  }

  public LogosResourceDisplayArticle getPreviousArticleFromArticle(int articleNumber) {
    SinaiLock.INSTANCE.verifyLocked(m_resourceId);
    if (!loadResource(WorkState.NONE)) {
      return null;
    }
    // -1 is the sentinel for no article, both as input and as the native result, so it is passed
    // through as null rather than sent to native.
    if (articleNumber == -1) {
      return null;
    }

    articleNumber = GetPreviousArticleFromArticle(m_nativePointer, articleNumber);
    if (articleNumber == -1) {
      return null;
    }

    return new LogosResourceDisplayArticle(this, articleNumber);
  }

  public LogosResourceDisplayArticle getNextArticleFromArticle(int articleNumber) {
    SinaiLock.INSTANCE.verifyLocked(m_resourceId);
    if (!loadResource(WorkState.NONE)) {
      return null;
    }
    if (articleNumber == -1) {
      return null;
    }

    articleNumber = GetNextArticleFromArticle(m_nativePointer, articleNumber);
    if (articleNumber == -1) {
      return null;
    }

    return new LogosResourceDisplayArticle(this, articleNumber);
  }

  public EnumSet<ResourceDisplaySettings.DisplayFeature> getSupportedDisplayFeatures() {
    SinaiLock.INSTANCE.verifyLocked(m_resourceId);
    if (!loadResource(WorkState.NONE)) {
      return EnumSet.noneOf(ResourceDisplaySettings.DisplayFeature.class);
    }

    // The native value is a bit mask that EnumSetUtility turns into DisplayFeature members; a load
    // failure gives an empty set instead.
    int rawDisplayFeatures = GetSupportedDisplayFeaturesNative(m_nativePointer);
    return EnumSetUtility.toEnumSet(rawDisplayFeatures, ResourceDisplaySettings.DisplayFeature.class);
  }

  @Override
  public String loadReferencePreviewPlainText(IDataTypeReference reference, ResourceTextRange range, WorkState state) {
    // The preview text is derived only from the range's rich text content, turned into plain text.
    return ResourceTextRangeUtility.INSTANCE.loadTextRangePlainText(range.getRichTextContent(state), state);
  }

  @Override
  public ResourceSearcher getResourceSearcher() {
    return new ResourceSearcher(this);
  }

  String loadRichTextContent(LogosResourceTextRange range, WorkState state) {
    SinaiLock.INSTANCE.verifyLocked(m_resourceId);

    if (!loadResource(state)) {
      return null;
    }

    // Rich text is read between the range's start and end positions through the native handle.
    return LoadRichText(m_nativePointer, range.getStart(), range.getEnd());
  }

  /**
   * Two resources are equal when both id and version match, regardless of subclass, local state or
   * the loaded handle.
   */
  @Override
  public boolean equals(Object rhs) {
    if (this == rhs) {
      return true;
    }

    if (!(rhs instanceof LogosResource)) {
      return false;
    }

    LogosResource resource = (LogosResource) rhs;

    return Objects.equal(m_resourceId, resource.m_resourceId)
          && Objects.equal(m_version, resource.m_version);
  }

  @Override
  public int hashCode() {
    // Both fields are dereferenced here, so resource id and version must be non-null for instances
    // that get hashed.
    return HashCodeUtility.combineHashCodes(m_resourceId.hashCode(), m_version.hashCode());
  }

  @Override
  public String toString() {
    return "LogosResource[resourceId=" + m_resourceId + ", version=" + m_version + ", local=" + isLocal() + "]";
  }

  @Override
  public void close() {
    // Zeroing the pointer after release lets close run any number of times and makes the next
    // loadResource open a fresh handle.
    if (m_nativePointer != 0L) {
      ReleaseResourceNative(m_nativePointer);
      m_nativePointer = 0L;
    }
  }

  /**
   * A null id or a failed load gives the -1 sentinel, the same value the other article methods
   * treat as "no article".
   */
  int articleIdToArticleNumber(String articleId) {
    SinaiLock.INSTANCE.verifyLocked(m_resourceId);

    if (articleId == null) {
      return -1;
    }
    if (!loadResource(WorkState.NONE)) {
      return -1;
    }

    return ArticleIdToArticleNumber(m_nativePointer, articleId);
  }

  public String articleNumberToArticleId(int articleNumber) {
    SinaiLock.INSTANCE.verifyLocked(m_resourceId);

    if (!loadResource(WorkState.NONE)) {
      return null;
    }
    if (articleNumber == -1) {
      return null;
    }

    return ArticleNumberToArticleId(m_nativePointer, articleNumber);
  }

  private VerseMapData loadVerseMap() {
    File verseMapFile = getVerseMapFile();

    if (!verseMapFile.exists()) {
      Log.w(TAG, "File did not exist " + verseMapFile.getAbsolutePath());
      return null;
    }

    VerseMapData result = null;
    // The verse map file is read through an 8 KB buffered stream and closed quietly in every case;
    // an IOException is logged and gives null.
    final int bufferSize = 8192;
    BufferedInputStream str = null;
    try {
      str = new BufferedInputStream(new FileInputStream(verseMapFile), bufferSize);
      result = ResourceUtility.loadVerseMap(getResourceId(), str, false);
    } catch (IOException e) {
      Log.w(TAG, e);
    } finally {
      StreamUtility.closeQuietly(str);
    }

    return result;
  }

  private TableOfContentsEntryData[] getTocEntries(File tocFile) {
    TableOfContentsEntryData[] entries = null;

    // The existence check is repeated here even though loadTableOfContents already checked it; a
    // parse failure also leaves entries null.
    if (!tocFile.exists()) {
      Log.w(TAG, "File did not exist " + tocFile.getAbsolutePath());
    } else {
      entries = JsonUtility.fromJson(tocFile, new TypeReference<TableOfContentsEntryData[]>() {});
    }

    return entries;
  }

  protected File getRelativePositionIndexFile() {
    return new File(new File(m_resourceBundlePath), "tocindex.json");
  }

  /**
   * Maps a table-of-contents path to a file in the bundle: an empty path gives toc.json at the
   * root, and otherwise each path index becomes a nested folder under toc. For example, path [2,
   * 5] as a group at offset 10 of size 20 gives toc/2/5/10-30.json, and as a non-group it gives
   * toc/2/5/toc.json.
   */
  protected File getTocFile(TableOfContentsPath offset) {
    File dir = new File(m_resourceBundlePath);

    if (!offset.isEmpty()) {
      dir = new File(dir, "toc");

      for (int part : offset.getPath()) {
        dir = new File(dir, String.valueOf(part));
      }

      if (offset.isGroup()) {
        dir = new File(dir, offset.getGroupOffset() + "-" + (offset.getGroupOffset() + offset.getGroupSize()) + ".json");
      } else {
        dir = new File(dir, "toc.json");
      }

    } else {
      dir = new File(dir, "toc.json");
    }

    return dir;
  }

  protected File getVerseMapFile() {
    return new File(new File(m_resourceBundlePath), "versemap.xml");
  }

  /**
   * Creates the native handle at most once; while a handle is held, every call succeeds straight
   * away with m_lastError reset to NONE.
   */
  protected boolean loadResource(WorkState state) {
    boolean success = true;

    m_lastError = ResourceError.NONE;
    if (m_nativePointer == 0L) {
      // A cancelled state stops the first load before any native work and records OTHER as the
      // error.
      if (state.isCancelled()) {
        m_lastError = ResourceError.OTHER;
        success = false;
      } else {
        // The lock is verified only when a load actually happens, so callers holding an already
        // loaded handle are not checked here.
        SinaiLock.INSTANCE.verifyLocked(m_resourceId);

        long pointer = LoadResourceNative(
            m_resourceId,
            m_version,
            m_resourceUri.toString(),
            m_resourceBundlePath,
            state,
            isRightToLeft(),
            m_resourceLanguage,
            LicenseManager.getInstance().isFactbookFeatureUnlocked());

        // The single native return value carries either the handle or an error code; it is
        // narrowed to int and mapped through ResourceError.fromInt, and only when that gives NONE
        // is it stored as the handle.
        m_lastError = ResourceError.fromInt((int) pointer);
        if (m_lastError == ResourceError.NONE) {
          m_nativePointer = pointer;
        }

        // Success is judged by whether a non-zero handle is now held, not by the error code alone.
        success = m_nativePointer != 0L;
      }
    }

    return success;
  }

  /**
   * Null or empty codes count as left-to-right; otherwise only an exact match against
   * RIGHT_TO_LEFT_LANGUAGES gives true.
   */
  static boolean isDefaultLanguageRightToLeft(String displayLanguageCode) {
    if (StringUtility.isNullOrEmpty(displayLanguageCode)) {
      return false;
    }

    return RIGHT_TO_LEFT_LANGUAGES.contains(displayLanguageCode);
  }

  /**
   * Every native method takes the handle from m_nativePointer as its first argument, and callers
   * load it first through loadResource.
   */
  private native int ArticleIdToArticleNumber(long resource, String articleId);

  private native String ArticleNumberToArticleId(long resource, int articleNumber);

  private native int GetDisplayArticleCount(long resource);

  private native ResourcePosition GetContentsPositionNative(long resource);

  private native int GetFirstDisplayArticle(long resource);

  private native int GetNextArticleFromArticle(long resource, int displayArticleNumber);

  private native int GetPreviousArticleFromArticle(long resource, int displayArticleNumber);

  private native int[] GetDrmRestrictions(long resource, int[] arrayRestrictions);

  private native int[] GetScrollableResourceContentRange(long resource, int[] arrayRange, WorkState state);

  private native int GetSupportedDisplayFeaturesNative(long resource);

  private native LogosBitmap LoadLogosBitmap(long resource, String name);

  private native MediaMetadata LoadMediaMetadata(long resource, String name);

  private native MediaMetadata LoadMediaMetadataForArticleId(long resource, String articleId);

  private native MediaMetadata LoadMediaMetadataForIndexedOffset(long resource, long indexedOffset);

  private native String LoadMediaNameForArticleId(long resource, String articleId);

  private native String MediaForLocalBaggage(long resource, String baggageName, WorkState state);

  private native String LoadRichText(long resource, ResourcePosition start, ResourcePosition end);

  /**
   * Returns either a new native handle or an error code, which loadResource tells apart with
   * ResourceError.fromInt.
   */
  private native long LoadResourceNative(String resourceId, String version, String resourceUri, String bundlePath, WorkState state, boolean defaultLangRightToLeft, String resourceLanguage, boolean factbookUnlocked);

  /**
   * Frees the native resource behind the handle; close zeroes m_nativePointer right after, so a
   * handle is released only once.
   */
  private native void ReleaseResourceNative(long resource);
}
