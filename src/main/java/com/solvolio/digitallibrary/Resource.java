package com.solvolio.digitallibrary;

import android.graphics.Bitmap;

import com.google.common.collect.Range;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.utility.RunnableOfT2;
import com.solvolio.utility.WorkState;

import java.io.File;

/**
 * An opened resource: its identity and kind, positions and ranges in its text, its display and
 * the data files that come with it.
 */
public interface Resource extends java.io.Closeable {
    String getResourceId();

    String getVersion();

    String getLanguage();

    boolean isBible();

    boolean isBibleNotes();

    boolean isStudyBible();

    boolean isDailyDevotional();

    boolean isLectionary();

    boolean isMediaResourceType();

    boolean isDictionaryLike();

    boolean isRightToLeft();

    boolean isAudioTarget();

    String getAudioTargetId();

    /**
     * Whether the resource is installed on the device, rather than read from the server.
     */
    boolean isLocal();

    /**
     * A new object for the same resource and version, with its own native handle.
     */
    Resource cloneResource();

    /**
     * The error of the last attempt to load the resource.
     */
    ResourceError getLastError();

    /**
     * The milestone index of an installed resource or of one read from the server, or null.
     */
    ResourceMilestoneIndex getLocalMilestoneIndex();

    ResourcePosition loadPositionFromString(String positionString);

    ResourceTextRange loadTextRangeFromString(String rangeData);

    String saveTextRangeToString(ResourceTextRange range);

    ResourcePosition createPositionFromIndexedOffset(int indexedOffset, WorkState state);

    ResourceTextRange createTextRangeFromIndexedOffset(int indexedOffset, int indexedLength, WorkState state);

    ResourceDisplay createResourceDisplay(ResourceDisplaySettings settings, ResourcePreferences prefs, boolean forPopupResourceDisplay, WorkState state);

    ResourcePosition findDisplayArticlePosition(String articleId, WorkState state);

    ResourcePosition findDisplayArticleStartPosition(String articleId, WorkState state);

    ResourcePosition getContentsPosition(WorkState state);

    Range<Integer> getScrollableResourceContentRange(WorkState state);

    ResourceRelativePositionIndex loadRelativePositionIndex(WorkState state);

    TableOfContentsData loadTableOfContents(TableOfContentsPath parentPath, WorkState state);

    VerseMapData loadVerseMap(WorkState state);

    boolean canDeleteVerseMap();

    boolean deleteVerseMap();

    Bitmap loadBitmap(String picturePath, WorkState state);

    DrmRestrictions getDrmRestrictions(WorkState state);

    MediaMetadata loadMediaMetadata(String mediaName, WorkState state);

    MediaMetadata loadMediaMetadataForArticleId(String articleId, WorkState state);

    MediaMetadata loadMediaMetadataForIndexedOffset(long indexedOffset, WorkState state);

    String loadMediaNameForArticleId(String articleId, WorkState state);

    /**
     * The text of a file that came with the resource, such as its audio time codes.
     */
    String mediaForLocalBaggage(String localBaggageName, WorkState state);

    boolean enumerateDisplayArticleMediaMetadata(RunnableOfT2<MediaMetadata, String> mediaMetadataRunnable);

    @Deprecated
    File getLocalAudioDirectory();

    /**
     * The plain text of a key linked reference's range, single spaced and without verse numbers or
     * note markers, for previews; null when there is none.
     */
    String loadReferencePreviewPlainText(IDataTypeReference reference, ResourceTextRange range, WorkState state);

    /**
     * The searcher for plain text searches of this resource.
     */
    ResourceSearcher getResourceSearcher();

    @Override
    void close();
}
