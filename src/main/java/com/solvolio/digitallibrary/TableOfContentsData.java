package com.solvolio.digitallibrary;

import com.solvolio.utility.KeepForProguard;

/**
 * One level of a resource's table of contents.
 */
@KeepForProguard
public final class TableOfContentsData {
    public TableOfContentsEntryData[] entries;
}
