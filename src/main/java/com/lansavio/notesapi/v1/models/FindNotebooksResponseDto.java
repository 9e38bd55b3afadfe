/*
 * One page of found notebooks: the notebooks, a next value for the following request and a more
 * flag. Unknown properties are ignored when decoding, and equality and hash cover all three
 * fields.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import java.util.Objects;

/**
 * A page of found notebooks.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class FindNotebooksResponseDto {
    private final List<NotebookDto> notebooks;
    private final String next;
    /**
     * A Boolean wrapper, so a missing property gives null, and unboxing that null to a boolean
     * throws NullPointerException.
     */
    private final Boolean more;

    @JsonCreator
    public FindNotebooksResponseDto(
            @JsonProperty("notebooks") List<NotebookDto> notebooks,
            @JsonProperty("next") String next,
            @JsonProperty("more") Boolean more) {
        this.notebooks = notebooks;
        this.next = next;
        this.more = more;
    }

    public List<NotebookDto> getNotebooks() {
        return notebooks;
    }

    public String getNext() {
        return next;
    }

    public Boolean getMore() {
        return more;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FindNotebooksResponseDto)) return false;
        FindNotebooksResponseDto other = (FindNotebooksResponseDto) o;
        return Objects.equals(notebooks, other.notebooks) &&
                Objects.equals(next, other.next) &&
                Objects.equals(more, other.more);
    }

    @Override
    public int hashCode() {
        // With all three fields null the hash is 29791.
        return Objects.hash(notebooks, next, more);
    }
}
