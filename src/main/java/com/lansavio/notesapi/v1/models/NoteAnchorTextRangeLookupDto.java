/*
 * Holds the offset and length that a response reports for a looked-up text range. The annotated
 * constructor reads them from JSON, and instances compare by value. Unknown JSON properties are
 * skipped because of ignoreUnknown.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Objects;

/**
 * Offset and length of a text range anchor as looked up by the service.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class NoteAnchorTextRangeLookupDto {
    /**
     * Boxed, so an absent offset or length stays null instead of becoming 0. equals and hashCode
     * treat null as a value of its own.
     */
    private final Integer offset;
    private final Integer length;

    @JsonCreator
    public NoteAnchorTextRangeLookupDto(
            @JsonProperty("offset") Integer offset,
            @JsonProperty("length") Integer length) {
        this.offset = offset;
        this.length = length;
    }

    public Integer getOffset() {
        return offset;
    }

    public Integer getLength() {
        return length;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NoteAnchorTextRangeLookupDto)) return false;
        NoteAnchorTextRangeLookupDto other = (NoteAnchorTextRangeLookupDto) o;
        return Objects.equals(offset, other.offset) &&
                Objects.equals(length, other.length);
    }

    @Override
    public int hashCode() {
        return Objects.hash(offset, length);
    }
}
