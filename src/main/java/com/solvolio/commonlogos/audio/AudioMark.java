package com.solvolio.commonlogos.audio;

import java.util.EnumSet;

/**
 * A point in a read-along audio track: the indexed offset in the text it belongs to, its time in
 * milliseconds, and what it marks (a word, a milestone, or both).
 */
public final class AudioMark {
    public enum AudioMarkType {
        WORD,
        MILESTONE
    }

    public final int offset;
    public final int time;
    public final EnumSet<AudioMarkType> markTypes;

    public AudioMark(int offset, int time, AudioMarkType markType) {
        this.offset = offset;
        this.time = time;
        this.markTypes = EnumSet.of(markType);
    }
}
