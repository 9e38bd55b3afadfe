/*
 * Represents one tag on a note as a plain part plus a reference kept as a raw Jackson JsonNode
 * tree. It is read from JSON with unknown properties skipped, and instances compare by value.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import java.util.Objects;

/**
 * A tag on a note.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class NoteTagDto {
    private final NoteTagPlainDto plain;
    /**
     * Kept as an untyped tree, so any JSON shape is accepted. JsonNode equals compares trees by
     * structure, so two tags whose reference content is equal are equal.
     */
    private final JsonNode reference;

    @JsonCreator
    public NoteTagDto(
            @JsonProperty("plain") NoteTagPlainDto plain,
            @JsonProperty("reference") JsonNode reference) {
        this.plain = plain;
        this.reference = reference;
    }

    public NoteTagPlainDto getPlain() {
        return plain;
    }

    public JsonNode getReference() {
        return reference;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NoteTagDto)) return false;
        NoteTagDto other = (NoteTagDto) o;
        return Objects.equals(plain, other.plain) &&
                Objects.equals(reference, other.reference);
    }

    @Override
    public int hashCode() {
        return Objects.hash(plain, reference);
    }
}
