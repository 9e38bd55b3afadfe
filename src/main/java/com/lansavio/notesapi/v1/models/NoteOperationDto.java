/*
 * Bundles one edit for notes: a NoteDto carrying new values, the list of NoteField names to set, a
 * move, and tags to add or remove. Any of these parts may be null. Instances are built through the
 * nested Builder or read from JSON, and compare by value over all five parts. The class lacks
 * ignoreUnknown, so the handling of unknown properties is left to the ObjectMapper.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import java.util.Objects;

/**
 * Edit applied to notes: set fields from note, move, or add or remove tags.
 */
public final class NoteOperationDto {
    private final NoteDto note;
    private final List<NoteField> fieldsToSet;
    private final NoteMoveOperationDto move;
    /**
     * Both tag lists are held by reference, and equals compares them in order, so the same tags
     * listed in a different order make two operations unequal.
     */
    private final List<NoteTagDto> tagsToAdd;
    private final List<NoteTagDto> tagsToRemove;

    @JsonCreator
    public NoteOperationDto(
            @JsonProperty("note") NoteDto note,
            @JsonProperty("fieldsToSet") List<NoteField> fieldsToSet,
            @JsonProperty("move") NoteMoveOperationDto move,
            @JsonProperty("tagsToAdd") List<NoteTagDto> tagsToAdd,
            @JsonProperty("tagsToRemove") List<NoteTagDto> tagsToRemove) {
        this.note = note;
        this.fieldsToSet = fieldsToSet;
        this.move = move;
        this.tagsToAdd = tagsToAdd;
        this.tagsToRemove = tagsToRemove;
    }

    public NoteDto getNote() {
        return note;
    }

    public List<NoteField> getFieldsToSet() {
        return fieldsToSet;
    }

    public NoteMoveOperationDto getMove() {
        return move;
    }

    public List<NoteTagDto> getTagsToAdd() {
        return tagsToAdd;
    }

    public List<NoteTagDto> getTagsToRemove() {
        return tagsToRemove;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NoteOperationDto)) return false;
        NoteOperationDto other = (NoteOperationDto) o;
        return Objects.equals(note, other.note) &&
                Objects.equals(fieldsToSet, other.fieldsToSet) &&
                Objects.equals(move, other.move) &&
                Objects.equals(tagsToAdd, other.tagsToAdd) &&
                Objects.equals(tagsToRemove, other.tagsToRemove);
    }

    @Override
    public int hashCode() {
        return Objects.hash(note, fieldsToSet, move, tagsToAdd, tagsToRemove);
    }

    /**
     * Mutable, with void setters, so each part is set in a separate statement before build is
     * called.
     */
    public static final class Builder {
        private NoteDto note;
        private List<NoteField> fieldsToSet;
        private NoteMoveOperationDto move;
        private List<NoteTagDto> tagsToAdd;
        private List<NoteTagDto> tagsToRemove;

        public void setNote(NoteDto note) {
            this.note = note;
        }

        public void setFieldsToSet(List<NoteField> fieldsToSet) {
            this.fieldsToSet = fieldsToSet;
        }

        public void setMove(NoteMoveOperationDto move) {
            this.move = move;
        }

        public void setTagsToAdd(List<NoteTagDto> tagsToAdd) {
            this.tagsToAdd = tagsToAdd;
        }

        public void setTagsToRemove(List<NoteTagDto> tagsToRemove) {
            this.tagsToRemove = tagsToRemove;
        }

        /**
         * Each call makes a new operation from the current settings and shares the same note, move
         * and list objects with any earlier build.
         */
        public NoteOperationDto build() {
            return new NoteOperationDto(note, fieldsToSet, move, tagsToAdd, tagsToRemove);
        }
    }
}
