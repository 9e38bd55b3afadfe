/*
 * Asks for the terms of one facet field, with an optional term limit. Instances are built through
 * the nested Builder and compare by value. Without ignoreUnknown, the handling of unknown
 * properties is up to the ObjectMapper.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Objects;

/**
 * Asks for the terms of one facet.
 */
public final class NoteFacetRequestDto {
    private final NoteFacetField field;
    /**
     * Boxed, so leaving the limit unset keeps it null rather than 0. No range is checked in this
     * class, so 0 or a negative value is passed through as given.
     */
    private final Integer termLimit;

    @JsonCreator
    public NoteFacetRequestDto(
            @JsonProperty("field") NoteFacetField field,
            @JsonProperty("termLimit") Integer termLimit) {
        this.field = field;
        this.termLimit = termLimit;
    }

    public NoteFacetField getField() {
        return field;
    }

    public Integer getTermLimit() {
        return termLimit;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NoteFacetRequestDto)) return false;
        NoteFacetRequestDto other = (NoteFacetRequestDto) o;
        return Objects.equals(field, other.field) &&
                Objects.equals(termLimit, other.termLimit);
    }

    @Override
    public int hashCode() {
        return Objects.hash(field, termLimit);
    }

    public static final class Builder {
        private NoteFacetField field;
        private Integer termLimit;

        public void setField(NoteFacetField field) {
            this.field = field;
        }

        public void setTermLimit(Integer termLimit) {
            this.termLimit = termLimit;
        }

        /**
         * Each call makes a new request from the current field and limit.
         */
        public NoteFacetRequestDto build() {
            return new NoteFacetRequestDto(field, termLimit);
        }
    }
}
