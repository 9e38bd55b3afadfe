/*
 * Immutable request body for note creation. It carries the notes, a single NoteAnchorSettingsDto
 * for the whole request, the note fields and the user language. Jackson builds it through the
 * annotated constructor and code through Builder; both store lists as passed, without copying.
 * Equality and hash cover all four fields and accept nulls.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import java.util.Objects;

/**
 * Creates notes.
 */
public final class CreateNotesRequestDto {
    private final List<NoteDto> notes;
    private final NoteAnchorSettingsDto anchorSettings;
    private final List<NoteField> noteFields;
    private final String userLanguage;

    /**
     * The parameter order is notes, anchorSettings, noteFields, userLanguage. Builder declares its
     * fields in another order, so match arguments by name when adding one.
     */
    @JsonCreator
    public CreateNotesRequestDto(
            @JsonProperty("notes") List<NoteDto> notes,
            @JsonProperty("anchorSettings") NoteAnchorSettingsDto anchorSettings,
            @JsonProperty("noteFields") List<NoteField> noteFields,
            @JsonProperty("userLanguage") String userLanguage) {
        this.notes = notes;
        this.anchorSettings = anchorSettings;
        this.noteFields = noteFields;
        this.userLanguage = userLanguage;
    }

    public List<NoteDto> getNotes() {
        return notes;
    }

    public NoteAnchorSettingsDto getAnchorSettings() {
        return anchorSettings;
    }

    public List<NoteField> getNoteFields() {
        return noteFields;
    }

    public String getUserLanguage() {
        return userLanguage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CreateNotesRequestDto)) return false;
        CreateNotesRequestDto other = (CreateNotesRequestDto) o;
        return Objects.equals(notes, other.notes) &&
                Objects.equals(anchorSettings, other.anchorSettings) &&
                Objects.equals(noteFields, other.noteFields) &&
                Objects.equals(userLanguage, other.userLanguage);
    }

    @Override
    public int hashCode() {
        // Four null fields hash to 923521, which is 31 to the fourth power.
        return Objects.hash(notes, anchorSettings, noteFields, userLanguage);
    }

    /**
     * Setters return void, so each field is set in its own statement before build; a field left
     * unset is passed as null.
     */
    public static final class Builder {
        private List<NoteDto> notes;
        private List<NoteField> noteFields;
        private NoteAnchorSettingsDto anchorSettings;
        private String userLanguage;

        public void setAnchorSettings(NoteAnchorSettingsDto anchorSettings) {
            this.anchorSettings = anchorSettings;
        }

        public void setUserLanguage(String userLanguage) {
            this.userLanguage = userLanguage;
        }

        public void setNotes(List<NoteDto> notes) {
            this.notes = notes;
        }

        public void setNoteFields(List<NoteField> noteFields) {
            this.noteFields = noteFields;
        }

        /**
         * Passes the fields in the constructor's order, which differs from the order they are
         * declared in above.
         */
        public CreateNotesRequestDto build() {
            return new CreateNotesRequestDto(notes, anchorSettings, noteFields, userLanguage);
        }
    }
}
