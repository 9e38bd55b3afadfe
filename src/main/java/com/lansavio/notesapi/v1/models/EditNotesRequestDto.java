/*
 * Immutable request body pairing a list of note ids with one NoteOperationDto and the note fields.
 * The edited notes come back in EditNotesResponseDto, whose result ids HttpClientNotes broadcasts.
 * Jackson uses the annotated constructor and code uses Builder.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import java.util.Objects;

/**
 * Applies one operation to notes by id.
 */
public final class EditNotesRequestDto {
    private final List<String> ids;
    private final NoteOperationDto operation;
    private final List<NoteField> noteFields;

    @JsonCreator
    public EditNotesRequestDto(
            @JsonProperty("ids") List<String> ids,
            @JsonProperty("operation") NoteOperationDto operation,
            @JsonProperty("noteFields") List<NoteField> noteFields) {
        // Lists are stored without copying, so later changes to the caller's lists show through
        // the getters, equals and hashCode.
        this.ids = ids;
        this.operation = operation;
        this.noteFields = noteFields;
    }

    public List<String> getIds() {
        return ids;
    }

    public NoteOperationDto getOperation() {
        return operation;
    }

    public List<NoteField> getNoteFields() {
        return noteFields;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EditNotesRequestDto)) return false;
        EditNotesRequestDto other = (EditNotesRequestDto) o;
        // instanceof is enough because the class is final, so equality stays symmetric; null
        // fields compare equal to null.
        return Objects.equals(ids, other.ids) &&
                Objects.equals(operation, other.operation) &&
                Objects.equals(noteFields, other.noteFields);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ids, operation, noteFields);
    }

    /**
     * Setters return void and cannot be chained; unset fields build as null.
     */
    public static final class Builder {
        private List<String> ids;
        private NoteOperationDto operation;
        private List<NoteField> noteFields;

        public void setIds(List<String> ids) {
            this.ids = ids;
        }

        public void setOperation(NoteOperationDto operation) {
            this.operation = operation;
        }

        public void setNoteFields(List<NoteField> noteFields) {
            this.noteFields = noteFields;
        }

        /**
         * Every build returns a new request.
         */
        public EditNotesRequestDto build() {
            return new EditNotesRequestDto(ids, operation, noteFields);
        }
    }
}
