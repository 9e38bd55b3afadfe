/*
 * Immutable notebook value that Jackson builds from JSON through the annotated constructor,
 * skipping properties it does not map. Every field is a boxed or reference type, so a property
 * missing from the reply arrives as null rather than as false or zero. The nested Builder
 * assembles a notebook to send and holds only the title and the trashed and deleted flags. The
 * server-set id, timestamps and note count stay null in what it builds.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Objects;

/**
 * A notebook; fields not asked for in the request are null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class NotebookDto {
    private final String id;
    private final String created;
    private final String modified;
    private final Boolean isTrashed;
    private final Boolean isDeleted;
    private final String title;
    private final Integer noteCount;

    @JsonCreator
    public NotebookDto(
            @JsonProperty("id") String id,
            @JsonProperty("created") String created,
            @JsonProperty("modified") String modified,
            @JsonProperty("isTrashed") Boolean isTrashed,
            @JsonProperty("isDeleted") Boolean isDeleted,
            @JsonProperty("title") String title,
            @JsonProperty("noteCount") Integer noteCount) {
        this.id = id;
        this.created = created;
        this.modified = modified;
        this.isTrashed = isTrashed;
        this.isDeleted = isDeleted;
        this.title = title;
        this.noteCount = noteCount;
    }

    public String getId() {
        return id;
    }

    public String getCreated() {
        return created;
    }

    public String getModified() {
        return modified;
    }

    public Boolean getIsTrashed() {
        return isTrashed;
    }

    public Boolean getIsDeleted() {
        return isDeleted;
    }

    public String getTitle() {
        return title;
    }

    public Integer getNoteCount() {
        return noteCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NotebookDto)) return false;
        NotebookDto other = (NotebookDto) o;
        // Compares all seven fields, so two notebooks with the same id but different titles or
        // note counts are unequal.
        return Objects.equals(id, other.id) &&
                Objects.equals(created, other.created) &&
                Objects.equals(modified, other.modified) &&
                Objects.equals(isTrashed, other.isTrashed) &&
                Objects.equals(isDeleted, other.isDeleted) &&
                Objects.equals(title, other.title) &&
                Objects.equals(noteCount, other.noteCount);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields as equals, so notebooks that are equal also hash alike.
        return Objects.hash(id, created, modified, isTrashed, isDeleted, title, noteCount);
    }

    /**
     * The Builder is mutable and reusable: each build call creates a new NotebookDto from the
     * current setter values. The setters return nothing, so calls cannot be chained.
     */
    public static final class Builder {
        private String title;
        private Boolean isTrashed;
        private Boolean isDeleted;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setIsTrashed(Boolean isTrashed) {
            this.isTrashed = isTrashed;
        }

        public void setIsDeleted(Boolean isDeleted) {
            this.isDeleted = isDeleted;
        }

        public NotebookDto build() {
            // Arguments follow the constructor order: id, created, modified, isTrashed, isDeleted,
            // title, noteCount.
            return new NotebookDto(null, null, null, isTrashed, isDeleted, title, null);
        }
    }
}
