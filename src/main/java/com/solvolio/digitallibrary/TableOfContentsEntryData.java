package com.solvolio.digitallibrary;

import com.solvolio.utility.KeepForProguard;

/**
 * An entry of a resource's table of contents as its bundle's JSON holds it. A new entry with no
 * path stands for the top level.
 */
@KeepForProguard
public final class TableOfContentsEntryData {
    public String title;
    public boolean hasChildren;
    public int[] path;
    public int groupOffset;
    public int groupSize;

    /**
     * The path of the level below this entry.
     */
    public TableOfContentsPath toTableOfContentsPath() {
        return new TableOfContentsPath(path, groupOffset, groupSize);
    }
}
