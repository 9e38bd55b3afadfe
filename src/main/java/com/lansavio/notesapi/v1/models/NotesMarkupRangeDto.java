/*
 * Immutable pair of offset and length that Jackson reads through the annotated constructor. It has
 * no ignoreUnknown setting, unlike NotesMarkupDto, so unknown properties fall to the mapper's
 * configuration.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Objects;

/**
 * An indexed range of a resource.
 */
public final class NotesMarkupRangeDto {
    private final Integer offset;
    private final Integer length;

    @JsonCreator
    public NotesMarkupRangeDto(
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
        if (!(o instanceof NotesMarkupRangeDto)) return false;
        NotesMarkupRangeDto other = (NotesMarkupRangeDto) o;
        // Two ranges are equal when both numbers match, with null equal to null. For example,
        // offset 10 and length 5 equals another 10 and 5 but not 10 and 6.
        return Objects.equals(offset, other.offset) &&
                Objects.equals(length, other.length);
    }

    @Override
    public int hashCode() {
        return Objects.hash(offset, length);
    }
}
