/*
 * Holds a text-range anchor as an immutable value: the resource id and version, an offset and
 * length, an input id, a saved string and a lookup value. Jackson fills all seven fields through
 * the annotated constructor and skips unknown properties, while the nested Builder sets only the
 * first five. equals and hashCode compare all seven fields. A built anchor and a deserialized one
 * with the same five values therefore differ once the deserialized one has saved or lookup set.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Objects;

/**
 * A text range anchor in a resource; lookup is the range found in the current resource version.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class NoteAnchorTextRangeDto {
    private final String resourceId;
    private final String version;
    /**
     * Integers rather than ints, so absent values are null. The constructor checks no range, so a
     * negative offset or a length past the end of the resource is stored as given.
     */
    private final Integer offset;
    private final Integer length;
    private final String inputId;
    private final String saved;
    private final NoteAnchorTextRangeLookupDto lookup;

    @JsonCreator
    public NoteAnchorTextRangeDto(
            @JsonProperty("resourceId") String resourceId,
            @JsonProperty("version") String version,
            @JsonProperty("offset") Integer offset,
            @JsonProperty("length") Integer length,
            @JsonProperty("inputId") String inputId,
            @JsonProperty("saved") String saved,
            @JsonProperty("lookup") NoteAnchorTextRangeLookupDto lookup) {
        this.resourceId = resourceId;
        this.version = version;
        this.offset = offset;
        this.length = length;
        this.inputId = inputId;
        this.saved = saved;
        this.lookup = lookup;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getVersion() {
        return version;
    }

    public Integer getOffset() {
        return offset;
    }

    public Integer getLength() {
        return length;
    }

    public String getInputId() {
        return inputId;
    }

    public String getSaved() {
        return saved;
    }

    public NoteAnchorTextRangeLookupDto getLookup() {
        return lookup;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NoteAnchorTextRangeDto)) return false;
        NoteAnchorTextRangeDto other = (NoteAnchorTextRangeDto) o;
        return Objects.equals(resourceId, other.resourceId) &&
                Objects.equals(version, other.version) &&
                Objects.equals(offset, other.offset) &&
                Objects.equals(length, other.length) &&
                Objects.equals(inputId, other.inputId) &&
                Objects.equals(saved, other.saved) &&
                Objects.equals(lookup, other.lookup);
    }

    @Override
    public int hashCode() {
        return Objects.hash(resourceId, version, offset, length, inputId, saved, lookup);
    }

    /**
     * Setters return void, one per field, and there is no setter for saved or lookup.
     */
    public static final class Builder {
        private String resourceId;
        private String version;
        private Integer offset;
        private Integer length;
        private String inputId;

        public void setResourceId(String resourceId) {
            this.resourceId = resourceId;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public void setOffset(Integer offset) {
            this.offset = offset;
        }

        public void setLength(Integer length) {
            this.length = length;
        }

        public void setInputId(String inputId) {
            this.inputId = inputId;
        }

        /**
         * Each call makes a new anchor with saved and lookup set to null. For example, offset 10
         * and length 5 set on the Builder give an anchor with those two values and no lookup.
         */
        public NoteAnchorTextRangeDto build() {
            return new NoteAnchorTextRangeDto(resourceId, version, offset, length, inputId, null, null);
        }
    }
}
