/*
 * Holds a start and an end LogosResourcePosition and works out length, containment and overlap
 * from their indexed offsets alone. The resource is always taken from the start position. Rich
 * text loading runs under the SinaiLock for the resource id, and saving is handed to the resource.
 */
package com.solvolio.digitallibrary;

import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.utility.HashCodeUtility;
import com.solvolio.utility.WorkState;

/**
 * A text range of a LogosResource, between two of its positions.
 */
public final class LogosResourceTextRange implements ResourceTextRange {
    private final LogosResourcePosition m_start;
    private final LogosResourcePosition m_end;

    public LogosResourceTextRange(LogosResourcePosition start, LogosResourcePosition end) {
        m_start = start;
        m_end = end;
    }

    @Override
    public LogosResource getResource() {
        return m_start.getResource();
    }

    @Override
    public LogosResourcePosition getStart() {
        return m_start;
    }

    @Override
    public LogosResourcePosition getEnd() {
        return m_end;
    }

    @Override
    public int getIndexedOffset() {
        return m_start.getIndexedOffset();
    }

    @Override
    public int getIndexedLength() {
        // With offsets 10 and 25 the length is 15; an end before the start gives a negative
        // length.
        return m_end.getIndexedOffset() - m_start.getIndexedOffset();
    }

    @Override
    public boolean contains(ResourcePosition position) {
        // A position of another type or another resource is never inside.
        if (!(position instanceof LogosResourcePosition) || !getResource().equals(position.getResource())) {
            return false;
        }

        int offset = ((LogosResourcePosition) position).getIndexedOffset();
        // Half-open: the start offset is inside and the end offset is not, so with offsets 10 and
        // 25, offset 25 is outside.
        return offset >= m_start.getIndexedOffset() && offset < m_end.getIndexedOffset();
    }

    @Override
    public boolean intersect(ResourceTextRange range) {
        if (!(range instanceof LogosResourceTextRange) || !getResource().equals(range.getResource())) {
            return false;
        }

        LogosResourceTextRange other = (LogosResourceTextRange) range;
        int start = m_start.getIndexedOffset();
        int end = m_end.getIndexedOffset();
        int otherStart = other.m_start.getIndexedOffset();
        int otherEnd = other.m_end.getIndexedOffset();
        // An empty range would never pass the strict test below, so here touching ends count:
        // [5,5] meets [5,9] because 5 <= 9 and 5 <= 5.
        if (start == end || otherStart == otherEnd) {
            return start <= otherEnd && otherStart <= end;
        }

        // Non-empty ranges must share an offset: [0,5] and [5,9] fail since 5 < 5 is false.
        return start < otherEnd && otherStart < end;
    }

    @Override
    public String getRichTextContent(WorkState state) {
        LogosResource resource = getResource();
        try (CloseableLock l = SinaiLock.INSTANCE.lock(resource.getResourceId())) {
            return resource.loadRichTextContent(this, state);
        }
    }

    @Override
    public String saveToString() {
        return getResource().saveTextRangeToString(this);
    }

    @Override
    public boolean equals(Object rhs) {
        if (this == rhs) {
            return true;
        }

        if (!(rhs instanceof LogosResourceTextRange)) {
            return false;
        }

        LogosResourceTextRange range = (LogosResourceTextRange) rhs;
        return m_start.equals(range.m_start) && m_end.equals(range.m_end);
    }

    @Override
    public int hashCode() {
        // Built from the same two positions that equals compares, so equal ranges hash alike.
        return HashCodeUtility.combineHashCodes(m_start.hashCode(), m_end.hashCode());
    }
}
