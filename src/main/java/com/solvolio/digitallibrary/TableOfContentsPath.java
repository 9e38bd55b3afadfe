package com.solvolio.digitallibrary;

/**
 * Where a level of a resource's table of contents is: the indexes of the entries leading to it
 * and, for a group of a long level, the group's first entry and size.
 */
public final class TableOfContentsPath {
    private final int[] m_path;
    private final int m_groupOffset;
    private final int m_groupSize;

    public TableOfContentsPath(int[] path, int groupOffset, int groupSize) {
        m_path = path == null ? new int[0] : path;
        m_groupOffset = groupOffset;
        m_groupSize = groupSize;
    }

    /**
     * Whether this is the top level.
     */
    public boolean isEmpty() {
        return m_path.length == 0 && !isGroup();
    }

    public int[] getPath() {
        return m_path;
    }

    public boolean isGroup() {
        return m_groupSize > 0;
    }

    public int getGroupOffset() {
        return m_groupOffset;
    }

    public int getGroupSize() {
        return m_groupSize;
    }
}
