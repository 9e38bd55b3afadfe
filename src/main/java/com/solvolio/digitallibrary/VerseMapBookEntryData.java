package com.solvolio.digitallibrary;

import java.util.List;

/**
 * A book in a resource's verse map, by its canonical book number, with its chapters in order.
 */
public final class VerseMapBookEntryData {
    public final int bookNumber;
    public final String longTitle;
    public final List<VerseMapChapterEntryData> chapters;

    public VerseMapBookEntryData(int bookNumber, String longTitle, List<VerseMapChapterEntryData> chapters) {
        this.bookNumber = bookNumber;
        this.longTitle = longTitle;
        this.chapters = chapters;
    }
}
