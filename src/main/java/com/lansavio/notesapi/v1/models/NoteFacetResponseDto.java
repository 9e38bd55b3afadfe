/*
 * Holds the terms returned for one facet: the field, a label and the list of terms. It is read
 * from JSON with unknown properties skipped, and instances compare by value.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import java.util.Objects;

/**
 * Terms of one facet.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class NoteFacetResponseDto {
    /**
     * Null when the JSON names a field that NoteFacetField.fromValue does not know, so callers
     * must expect null here even when the property is present.
     */
    private final NoteFacetField field;
    private final String label;
    private final List<NoteFacetTermDto> terms;

    @JsonCreator
    public NoteFacetResponseDto(
            @JsonProperty("field") NoteFacetField field,
            @JsonProperty("label") String label,
            @JsonProperty("terms") List<NoteFacetTermDto> terms) {
        this.field = field;
        this.label = label;
        this.terms = terms;
    }

    public NoteFacetField getField() {
        return field;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns the list reference held since construction, so changes made through it also change
     * the results of equals and hashCode.
     */
    public List<NoteFacetTermDto> getTerms() {
        return terms;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NoteFacetResponseDto)) return false;
        NoteFacetResponseDto other = (NoteFacetResponseDto) o;
        return Objects.equals(field, other.field) &&
                Objects.equals(label, other.label) &&
                Objects.equals(terms, other.terms);
    }

    @Override
    public int hashCode() {
        return Objects.hash(field, label, terms);
    }
}
