/*
 * Immutable request body for notebook creation. Jackson builds it through the annotated
 * constructor, and code builds it through Builder, whose setters return nothing and so cannot be
 * chained. Lists are stored as passed, not copied, so changing one afterwards changes the request
 * and its hash. Equality and hash compare all three fields and treat nulls as equal.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import java.util.Objects;

/**
 * Creates notebooks.
 */
public final class CreateNotebooksRequestDto {
    private final List<NotebookDto> notebooks;
    private final List<NotebookField> notebookFields;
    private final String userLanguage;

    @JsonCreator
    public CreateNotebooksRequestDto(
            @JsonProperty("notebooks") List<NotebookDto> notebooks,
            @JsonProperty("notebookFields") List<NotebookField> notebookFields,
            @JsonProperty("userLanguage") String userLanguage) {
        this.notebooks = notebooks;
        this.notebookFields = notebookFields;
        this.userLanguage = userLanguage;
    }

    public List<NotebookDto> getNotebooks() {
        return notebooks;
    }

    public List<NotebookField> getNotebookFields() {
        return notebookFields;
    }

    public String getUserLanguage() {
        return userLanguage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CreateNotebooksRequestDto)) return false;
        CreateNotebooksRequestDto other = (CreateNotebooksRequestDto) o;
        return Objects.equals(notebooks, other.notebooks) &&
                Objects.equals(notebookFields, other.notebookFields) &&
                Objects.equals(userLanguage, other.userLanguage);
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts nulls: with all three fields null the hash is 29791, from 31, then
        // 31 times 31, then times 31 again.
        return Objects.hash(notebooks, notebookFields, userLanguage);
    }

    public static final class Builder {
        private List<NotebookDto> notebooks;
        private List<NotebookField> notebookFields;
        private String userLanguage;

        public void setNotebooks(List<NotebookDto> notebooks) {
            this.notebooks = notebooks;
        }

        public void setNotebookFields(List<NotebookField> notebookFields) {
            this.notebookFields = notebookFields;
        }

        public void setUserLanguage(String userLanguage) {
            this.userLanguage = userLanguage;
        }

        /**
         * Each build makes a new request from the current settings, so the Builder can be reused;
         * fields never set are passed as null.
         */
        public CreateNotebooksRequestDto build() {
            return new CreateNotebooksRequestDto(notebooks, notebookFields, userLanguage);
        }
    }
}
