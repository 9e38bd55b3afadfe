/*
 * Holds a markup request as an immutable value: a resource, a list of ranges in it, a list of
 * NotesMarkupSource values, the note fields to return and a limit. Jackson fills it through the
 * annotated constructor, and code can assemble it with the nested Builder. The Builder's setters
 * cover all five fields, so both paths can produce the same value. equals and hashCode compare all
 * five fields with null-safe checks.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import java.util.Objects;

/**
 * Gets the markup of the notes anchored in ranges of a resource.
 */
public final class GetNotesMarkupRequestDto {
    private final NotesResourceDto resource;
    private final List<NotesMarkupRangeDto> ranges;
    private final List<NotesMarkupSource> sources;
    private final List<NoteField> noteFields;
    /**
     * Integer, so an absent limit is null rather than 0. The constructor keeps any value as given,
     * with no range check.
     */
    private final Integer limit;

    /**
     * Lists are stored by reference. Any later change the caller makes to a passed list shows
     * through the getters and alters equals and hashCode.
     */
    @JsonCreator
    public GetNotesMarkupRequestDto(
            @JsonProperty("resource") NotesResourceDto resource,
            @JsonProperty("ranges") List<NotesMarkupRangeDto> ranges,
            @JsonProperty("sources") List<NotesMarkupSource> sources,
            @JsonProperty("noteFields") List<NoteField> noteFields,
            @JsonProperty("limit") Integer limit) {
        this.resource = resource;
        this.ranges = ranges;
        this.sources = sources;
        this.noteFields = noteFields;
        this.limit = limit;
    }

    public NotesResourceDto getResource() {
        return resource;
    }

    public List<NotesMarkupRangeDto> getRanges() {
        return ranges;
    }

    public List<NotesMarkupSource> getSources() {
        return sources;
    }

    public List<NoteField> getNoteFields() {
        return noteFields;
    }

    public Integer getLimit() {
        return limit;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GetNotesMarkupRequestDto)) return false;
        GetNotesMarkupRequestDto other = (GetNotesMarkupRequestDto) o;
        return Objects.equals(resource, other.resource) &&
                Objects.equals(ranges, other.ranges) &&
                Objects.equals(sources, other.sources) &&
                Objects.equals(noteFields, other.noteFields) &&
                Objects.equals(limit, other.limit);
    }

    @Override
    public int hashCode() {
        return Objects.hash(resource, ranges, sources, noteFields, limit);
    }

    /**
     * Setters return void and cannot be chained. A field left unset reaches build as null.
     */
    public static final class Builder {
        private NotesResourceDto resource;
        private List<NotesMarkupRangeDto> ranges;
        private List<NotesMarkupSource> sources;
        private List<NoteField> noteFields;
        private Integer limit;

        public void setResource(NotesResourceDto resource) {
            this.resource = resource;
        }

        public void setRanges(List<NotesMarkupRangeDto> ranges) {
            this.ranges = ranges;
        }

        public void setSources(List<NotesMarkupSource> sources) {
            this.sources = sources;
        }

        public void setNoteFields(List<NoteField> noteFields) {
            this.noteFields = noteFields;
        }

        public void setLimit(Integer limit) {
            this.limit = limit;
        }

        /**
         * Each call creates a new request from the Builder's current values.
         */
        public GetNotesMarkupRequestDto build() {
            return new GetNotesMarkupRequestDto(resource, ranges, sources, noteFields, limit);
        }
    }
}
