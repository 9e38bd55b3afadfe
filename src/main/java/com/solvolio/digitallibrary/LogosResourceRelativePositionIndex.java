package com.solvolio.digitallibrary;

import com.solvolio.utility.WorkState;

/**
 * A relative position index read from a resource's bundle, with its entries sorted by relative
 * position. Positions between two entries are interpolated between their offsets.
 */
public final class LogosResourceRelativePositionIndex implements ResourceRelativePositionIndex {
    private final LogosResource m_resource;
    private final RelativePositionIndexData[] m_indexData;

    public LogosResourceRelativePositionIndex(LogosResource resource, RelativePositionIndexData[] indexData) {
        m_resource = resource;
        m_indexData = indexData;
    }

    /**
     * Null for an empty index or when the resource cannot give the position.
     */
    @Override
    public ResourcePosition getPosition(float relativePosition, WorkState state) {
        int index = findEntry(relativePosition);
        if (index == -1) {
            if (m_indexData.length == 0) {
                return null;
            }
            index = 0;
        }

        RelativePositionIndexData entry = m_indexData[index];
        int offset = entry.getIndexedOffset();
        if (index + 1 < m_indexData.length && relativePosition > entry.getRelativePosition()) {
            RelativePositionIndexData next = m_indexData[index + 1];
            float span = next.getRelativePosition() - entry.getRelativePosition();
            if (span > 0) {
                offset += Math.round((relativePosition - entry.getRelativePosition()) / span * (next.getIndexedOffset() - entry.getIndexedOffset()));
            }
        }

        return m_resource.createPositionFromIndexedOffset(offset, state);
    }

    /**
     * The title of the section holding the relative position; before the first section, the first
     * title.
     */
    @Override
    public String getRelativePositionTitle(float relativePosition) {
        int index = findEntry(relativePosition);
        if (index == -1) {
            return m_indexData.length == 0 ? null : m_indexData[0].getTitle();
        }

        return m_indexData[index].getTitle();
    }

    /**
     * The last entry starting at or before the relative position, or -1.
     */
    private int findEntry(float relativePosition) {
        int found = -1;
        for (int i = 0; i < m_indexData.length && m_indexData[i].getRelativePosition() <= relativePosition; i++) {
            found = i;
        }
        return found;
    }
}
