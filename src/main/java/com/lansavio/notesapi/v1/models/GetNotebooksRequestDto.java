/*
 * Holds a request for notebooks by id: a list of ids and a list of NotebookField values. Jackson
 * fills it through the annotated constructor, or the nested Builder fills it, and the Builder
 * covers both fields. Both lists are kept by reference and compared in order by equals, so the
 * same ids in a different order form a different request.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import java.util.Objects;

/**
 * Gets notebooks by id.
 */
public final class GetNotebooksRequestDto {
    private final List<String> ids;
    private final List<NotebookField> notebookFields;

    @JsonCreator
    public GetNotebooksRequestDto(
            @JsonProperty("ids") List<String> ids,
            @JsonProperty("notebookFields") List<NotebookField> notebookFields) {
        this.ids = ids;
        this.notebookFields = notebookFields;
    }

    public List<String> getIds() {
        return ids;
    }

    public List<NotebookField> getNotebookFields() {
        return notebookFields;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GetNotebooksRequestDto)) return false;
        GetNotebooksRequestDto other = (GetNotebooksRequestDto) o;
        return Objects.equals(ids, other.ids) &&
                Objects.equals(notebookFields, other.notebookFields);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ids, notebookFields);
    }

    public static final class Builder {
        private List<String> ids;
        private List<NotebookField> notebookFields;

        public void setIds(List<String> ids) {
            this.ids = ids;
        }

        public void setNotebookFields(List<NotebookField> notebookFields) {
            this.notebookFields = notebookFields;
        }

        /**
         * The lists set on the Builder pass into the request unchanged. A list that was never set
         * stays null rather than becoming empty.
         */
        public GetNotebooksRequestDto build() {
            return new GetNotebooksRequestDto(ids, notebookFields);
        }
    }
}
