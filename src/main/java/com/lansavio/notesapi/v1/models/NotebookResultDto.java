/*
 * Wraps one notebook under the value key and ignores any other JSON properties. A reply without
 * value gives a null notebook.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Objects;

/**
 * One notebook of a create, get or edit result.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class NotebookResultDto {
    private final NotebookDto value;

    @JsonCreator
    public NotebookResultDto(
            @JsonProperty("value") NotebookDto value) {
        this.value = value;
    }

    public NotebookDto getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NotebookResultDto)) return false;
        NotebookResultDto other = (NotebookResultDto) o;
        // Delegates to NotebookDto.equals, so two results match when all seven notebook fields
        // match, or when both values are null.
        return Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value);
    }
}
