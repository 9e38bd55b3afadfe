package com.solvolio.digitallibrary;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.collect.Range;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.utility.ParametersDictionary;
import com.solvolio.utility.WorkState;

/**
 * A position in a LogosResource: an indexed offset into the text of its articles, saved as
 * "Offset=&lt;indexed offset&gt;". Article lookups ask the native engine.
 */
public final class LogosResourcePosition extends ResourcePosition {
    private static final String KEY_OFFSET = "Offset";

    private final LogosResource m_resource;
    private final int m_indexedOffset;

    private LogosResourcePosition(@NonNull LogosResource resource, int indexedOffset) {
        super(resource);
        m_resource = resource;
        m_indexedOffset = indexedOffset;
    }

    /**
     * Returns null when the parameters hold no offset.
     */
    public static LogosResourcePosition createPositionFromParameters(LogosResource resource, ParametersDictionary parameters) {
        String offset = parameters.get(KEY_OFFSET);
        if (offset == null) {
            return null;
        }

        try {
            return new LogosResourcePosition(resource, Integer.parseInt(offset));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Returns null when the resource cannot be loaded or the offset lies outside its text. The
     * offset just past the end of the text is a position too.
     */
    public static LogosResourcePosition createPositionFromIndexedOffset(LogosResource resource, int indexedOffset) {
        try (CloseableLock l = SinaiLock.INSTANCE.lock(resource.getResourceId())) {
            if (!resource.loadResource(WorkState.NONE)) {
                return null;
            }

            if (GetArticleNumberAtOffsetNative(resource.m_nativePointer, indexedOffset) == -1) {
                return null;
            }

            return new LogosResourcePosition(resource, indexedOffset);
        }
    }

    /**
     * The position of an article is its start.
     */
    public static LogosResourcePosition createArticlePositionFromArticleId(LogosResource resource, String articleId) {
        return createArticleStartPositionFromArticleId(resource, articleId);
    }

    /**
     * Returns null when the resource has no article with the id.
     */
    public static LogosResourcePosition createArticleStartPositionFromArticleId(LogosResource resource, String articleId) {
        try (CloseableLock l = SinaiLock.INSTANCE.lock(resource.getResourceId())) {
            int articleNumber = resource.articleIdToArticleNumber(articleId);
            if (articleNumber == -1) {
                return null;
            }

            int start = GetArticleStartOffsetNative(resource.m_nativePointer, articleNumber);
            if (start == -1) {
                return null;
            }

            return new LogosResourcePosition(resource, start);
        }
    }

    @NonNull
    @Override
    public LogosResource getResource() {
        return m_resource;
    }

    @Override
    public int getIndexedOffset() {
        return m_indexedOffset;
    }

    /**
     * The article holding this position; throws ResourcePositionLoadException when the resource
     * cannot be loaded.
     */
    @Override
    public int getArticleNumber() {
        try (CloseableLock l = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
            if (!m_resource.loadResource(WorkState.NONE)) {
                throw new ResourcePositionLoadException("Cannot load " + m_resource + ": " + m_resource.getLastError());
            }

            return GetArticleNumberAtOffsetNative(m_resource.m_nativePointer, m_indexedOffset);
        }
    }

    /**
     * The title of the article holding this position, from the resource's relative position index
     * (its id when the bundle has none).
     */
    @Override
    public String getArticleName() {
        try (CloseableLock l = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
            ResourceRelativePositionIndex titles = m_resource.loadRelativePositionIndex(WorkState.NONE);
            Float relativePosition = getRelativePosition();
            return titles != null && relativePosition != null ? titles.getRelativePositionTitle(relativePosition)
                : m_resource.articleNumberToArticleId(getArticleNumber());
        }
    }

    /**
     * Where the position lies in the scrollable text, from 0 at its start to 1 at its end; null
     * when the resource cannot be loaded.
     */
    @Nullable
    @Override
    public Float getRelativePosition() {
        try (CloseableLock l = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
            Range<Integer> range = m_resource.getScrollableResourceContentRange(WorkState.NONE);
            if (range == null) {
                return null;
            }

            int lower = range.lowerEndpoint();
            int upper = range.upperEndpoint();
            if (upper <= lower) {
                return 0f;
            }

            return Math.min(1f, Math.max(0f, (m_indexedOffset - lower) / (float) (upper - lower)));
        }
    }

    /**
     * This position checked against the resource's text, or null when it no longer lies in it.
     */
    public LogosResourcePosition normalizeOffset() {
        return createPositionFromIndexedOffset(m_resource, m_indexedOffset);
    }

    @Override
    protected void addPersistableProperties(@NonNull ParametersDictionary params) {
        params.put(KEY_OFFSET, String.valueOf(m_indexedOffset));
    }

    @Override
    public int compareTo(ResourcePosition other) {
        return Integer.compare(m_indexedOffset, ((LogosResourcePosition) other).m_indexedOffset);
    }

    @Override
    public boolean equals(Object rhs) {
        if (this == rhs) {
            return true;
        }

        if (!(rhs instanceof LogosResourcePosition)) {
            return false;
        }

        LogosResourcePosition position = (LogosResourcePosition) rhs;
        return m_indexedOffset == position.m_indexedOffset && m_resource.equals(position.m_resource);
    }

    @Override
    public int hashCode() {
        return 31 * m_resource.hashCode() + m_indexedOffset;
    }

    @Override
    public String toString() {
        return "LogosResourcePosition[" + m_resource.getResourceId() + ", offset=" + m_indexedOffset + "]";
    }

    private static native int GetArticleNumberAtOffsetNative(long resource, int indexedOffset);

    private static native int GetArticleStartOffsetNative(long resource, int articleNumber);
}
