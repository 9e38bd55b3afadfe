/*
 * Holds one facet term as its value, its display label and its note count. It is read from JSON
 * with unknown properties skipped, and instances compare by value.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Objects;

/**
 * One facet term with the number of notes that have it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class NoteFacetTermDto {
    private final String value;
    private final String label;
    /**
     * Boxed, so a missing count reads as null rather than 0, and unboxing it into an int then
     * throws NullPointerException.
     */
    private final Integer count;

    @JsonCreator
    public NoteFacetTermDto(
            @JsonProperty("value") String value,
            @JsonProperty("label") String label,
            @JsonProperty("count") Integer count) {
        this.value = value;
        this.label = label;
        this.count = count;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public Integer getCount() {
        return count;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NoteFacetTermDto)) return false;
        NoteFacetTermDto other = (NoteFacetTermDto) o;
        // All three fields take part, so the same value with a different count or label counts as
        // a different term.
        return Objects.equals(value, other.value) &&
                Objects.equals(label, other.label) &&
                Objects.equals(count, other.count);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value, label, count);
    }
}
