/*
 * Immutable id and version pair that Jackson reads through the annotated constructor and that the
 * nested Builder assembles for sending. Equality and hash cover both fields, so the same id at two
 * versions counts as two values.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Objects;

/**
 * A resource and version.
 */
public final class NotesResourceDto {
    private final String id;
    private final String version;

    @JsonCreator
    public NotesResourceDto(
            @JsonProperty("id") String id,
            @JsonProperty("version") String version) {
        this.id = id;
        this.version = version;
    }

    public String getId() {
        return id;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NotesResourceDto)) return false;
        NotesResourceDto other = (NotesResourceDto) o;
        return Objects.equals(id, other.id) &&
                Objects.equals(version, other.version);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, version);
    }

    /**
     * Each setter replaces one field and returns nothing. Build passes both fields as they stand,
     * so an unset one stays null.
     */
    public static final class Builder {
        private String id;
        private String version;

        public void setId(String id) {
            this.id = id;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public NotesResourceDto build() {
            return new NotesResourceDto(id, version);
        }
    }
}
