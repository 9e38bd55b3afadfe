/*
 * Describes a filter on one facet field, with either a single value or a list of values. Instances
 * are built through the nested Builder or read from JSON, and compare by value. The class lacks
 * ignoreUnknown, so the handling of unknown properties is left to the ObjectMapper's settings.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import java.util.Objects;

/**
 * Restricts found notes to a facet value, or to any of several values.
 */
public final class NoteFacetFilterDto {
    private final NoteFacetField field;
    /**
     * The constructor accepts value and values together or either one alone, and also accepts both
     * as null.
     */
    private final String value;
    /**
     * Held by reference, so equality follows the list's current contents and order.
     */
    private final List<String> values;

    @JsonCreator
    public NoteFacetFilterDto(
            @JsonProperty("field") NoteFacetField field,
            @JsonProperty("value") String value,
            @JsonProperty("values") List<String> values) {
        this.field = field;
        this.value = value;
        this.values = values;
    }

    public NoteFacetField getField() {
        return field;
    }

    public String getValue() {
        return value;
    }

    public List<String> getValues() {
        return values;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NoteFacetFilterDto)) return false;
        NoteFacetFilterDto other = (NoteFacetFilterDto) o;
        return Objects.equals(field, other.field) &&
                Objects.equals(value, other.value) &&
                Objects.equals(values, other.values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(field, value, values);
    }

    public static final class Builder {
        private NoteFacetField field;
        private String value;
        private List<String> values;

        public void setField(NoteFacetField field) {
            this.field = field;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setValues(List<String> values) {
            this.values = values;
        }

        /**
         * Copies the three current settings into a new filter; any setting left unset stays null.
         */
        public NoteFacetFilterDto build() {
            return new NoteFacetFilterDto(field, value, values);
        }
    }
}
