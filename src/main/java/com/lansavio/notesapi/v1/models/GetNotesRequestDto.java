/*
 * Holds a request for notes by id as an immutable value: the ids, the note fields to return and
 * the anchor settings. Jackson fills it through the annotated constructor, or the nested Builder
 * sets all three fields. Any field may be null when absent. equals and hashCode compare all three
 * fields, with the lists compared element by element in order.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import java.util.Objects;

/**
 * Gets notes by id.
 */
public final class GetNotesRequestDto {
    private final List<String> ids;
    private final List<NoteField> noteFields;
    /**
     * This nested value's own equals decides this field's part in equality. Two settings objects
     * with equal text-range settings therefore count as the same.
     */
    private final NoteAnchorSettingsDto anchorSettings;

    @JsonCreator
    public GetNotesRequestDto(
            @JsonProperty("ids") List<String> ids,
            @JsonProperty("noteFields") List<NoteField> noteFields,
            @JsonProperty("anchorSettings") NoteAnchorSettingsDto anchorSettings) {
        this.ids = ids;
        this.noteFields = noteFields;
        this.anchorSettings = anchorSettings;
    }

    public List<String> getIds() {
        return ids;
    }

    public List<NoteField> getNoteFields() {
        return noteFields;
    }

    public NoteAnchorSettingsDto getAnchorSettings() {
        return anchorSettings;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GetNotesRequestDto)) return false;
        GetNotesRequestDto other = (GetNotesRequestDto) o;
        return Objects.equals(ids, other.ids) &&
                Objects.equals(noteFields, other.noteFields) &&
                Objects.equals(anchorSettings, other.anchorSettings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ids, noteFields, anchorSettings);
    }

    public static final class Builder {
        private List<String> ids;
        private List<NoteField> noteFields;
        private NoteAnchorSettingsDto anchorSettings;

        public void setIds(List<String> ids) {
            this.ids = ids;
        }

        public void setNoteFields(List<NoteField> noteFields) {
            this.noteFields = noteFields;
        }

        public void setAnchorSettings(NoteAnchorSettingsDto anchorSettings) {
            this.anchorSettings = anchorSettings;
        }

        /**
         * Makes a new request on each call. Lists set on the Builder are passed in by reference.
         */
        public GetNotesRequestDto build() {
            return new GetNotesRequestDto(ids, noteFields, anchorSettings);
        }
    }
}
