/*
 * Pairs a notebook with the list of fields to copy from it, as an immutable value that Jackson
 * builds through the constructor. The Builder gathers the same two parts with setters before
 * build. This class does not set ignoreUnknown, unlike NotebookDto, so unknown properties fall to
 * the mapper's own setting.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import java.util.Objects;

/**
 * Edit applied to notebooks: set fields from notebook.
 */
public final class NotebookOperationDto {
    private final NotebookDto notebook;
    /**
     * Kept as the passed reference, so later changes to the list show through getFieldsToSet,
     * equals and hashCode. NotebookField.fromValue returns null for an unknown name, so entries
     * read from JSON can be null.
     */
    private final List<NotebookField> fieldsToSet;

    @JsonCreator
    public NotebookOperationDto(
            @JsonProperty("notebook") NotebookDto notebook,
            @JsonProperty("fieldsToSet") List<NotebookField> fieldsToSet) {
        this.notebook = notebook;
        this.fieldsToSet = fieldsToSet;
    }

    public NotebookDto getNotebook() {
        return notebook;
    }

    public List<NotebookField> getFieldsToSet() {
        return fieldsToSet;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NotebookOperationDto)) return false;
        NotebookOperationDto other = (NotebookOperationDto) o;
        return Objects.equals(notebook, other.notebook) &&
                Objects.equals(fieldsToSet, other.fieldsToSet);
    }

    @Override
    public int hashCode() {
        return Objects.hash(notebook, fieldsToSet);
    }

    public static final class Builder {
        private NotebookDto notebook;
        private List<NotebookField> fieldsToSet;

        public void setNotebook(NotebookDto notebook) {
            this.notebook = notebook;
        }

        public void setFieldsToSet(List<NotebookField> fieldsToSet) {
            this.fieldsToSet = fieldsToSet;
        }

        public NotebookOperationDto build() {
            return new NotebookOperationDto(notebook, fieldsToSet);
        }
    }
}
