/*
 * Immutable request body pairing a list of notebook ids with one NotebookOperationDto and a list
 * of notebook fields. Jackson builds it through the annotated constructor and code through
 * Builder. Equality and hash cover all three fields, nulls included.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import java.util.Objects;

/**
 * Applies one operation to notebooks by id.
 */
public final class EditNotebooksRequestDto {
    /**
     * Ids are sent as given; neither duplicates nor an empty list are checked here.
     */
    private final List<String> ids;
    private final NotebookOperationDto operation;
    private final List<NotebookField> notebookFields;

    @JsonCreator
    public EditNotebooksRequestDto(
            @JsonProperty("ids") List<String> ids,
            @JsonProperty("operation") NotebookOperationDto operation,
            @JsonProperty("notebookFields") List<NotebookField> notebookFields) {
        // Lists are kept by reference, so a caller that changes its ids list after construction
        // also changes this request.
        this.ids = ids;
        this.operation = operation;
        this.notebookFields = notebookFields;
    }

    public List<String> getIds() {
        return ids;
    }

    public NotebookOperationDto getOperation() {
        return operation;
    }

    public List<NotebookField> getNotebookFields() {
        return notebookFields;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EditNotebooksRequestDto)) return false;
        EditNotebooksRequestDto other = (EditNotebooksRequestDto) o;
        return Objects.equals(ids, other.ids) &&
                Objects.equals(operation, other.operation) &&
                Objects.equals(notebookFields, other.notebookFields);
    }

    @Override
    public int hashCode() {
        // Objects.hash combines ids, operation and notebookFields in that order and accepts nulls.
        return Objects.hash(ids, operation, notebookFields);
    }

    public static final class Builder {
        private List<String> ids;
        private NotebookOperationDto operation;
        private List<NotebookField> notebookFields;

        public void setIds(List<String> ids) {
            this.ids = ids;
        }

        public void setOperation(NotebookOperationDto operation) {
            this.operation = operation;
        }

        public void setNotebookFields(List<NotebookField> notebookFields) {
            this.notebookFields = notebookFields;
        }

        /**
         * Can be called repeatedly; each call makes a new request sharing the Builder's current
         * lists.
         */
        public EditNotebooksRequestDto build() {
            return new EditNotebooksRequestDto(ids, operation, notebookFields);
        }
    }
}
