package com.solvolio.digitallibrary;

import com.solvolio.commonlogos.CanonInfo;

import java.util.List;

/**
 * A book in a resource's verse map, by its canonical book number, with its chapters in order.
 */
public final class VerseMapBookEntryData {
    public final int bookNumber;
    /** The same as bookNumber. */
    public final int canonicalNumber;
    /** The part of the Bible the book is in ("Old Testament" or "New Testament"). */
    public final String grouping;
    public final String longTitle;
    public final List<VerseMapChapterEntryData> chapters;
    /** The section of the canon the book is in. */
    public final CanonInfo.Section canonSection;

    public VerseMapBookEntryData(int bookNumber, String longTitle, List<VerseMapChapterEntryData> chapters) {
        this.bookNumber = bookNumber;
        this.canonicalNumber = bookNumber;
        this.grouping = bookNumber <= 39 ? "Old Testament" : "New Testament";
        this.longTitle = longTitle;
        this.chapters = chapters;
        this.canonSection = CanonInfo.getSection(bookNumber);
    }
}
