package com.solvolio.digitallibrary;

/**
 * A chapter in a resource's verse map: its number as written, where it starts in the resource
 * (0 to 1) and its last verse.
 */
public final class VerseMapChapterEntryData {
    public final String number;
    public final float relativePosition;
    public final int lastVerse;

    public VerseMapChapterEntryData(String number, float relativePosition, int lastVerse) {
        this.number = number;
        this.relativePosition = relativePosition;
        this.lastVerse = lastVerse;
    }
}
