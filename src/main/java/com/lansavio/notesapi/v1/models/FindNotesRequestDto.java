/*
 * Holds one find-notes request as an immutable value that Jackson builds through the annotated
 * constructor and that code can also put together with the nested Builder. Each JSON property maps
 * by name to one constructor argument, and a property missing from the JSON arrives as null. Every
 * field can therefore be null, including the Boolean and Integer ones. equals and hashCode read
 * all sixteen fields, so two requests match only when every field matches. The Builder sets twelve
 * of the sixteen fields and always passes null for the other four.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import java.util.Objects;

/**
 * Finds notes by query, facet filters and trash state, a page at a time.
 */
public final class FindNotesRequestDto {
    private final String query;
    private final List<NoteFacetFilterDto> filters;
    private final List<NoteFacetRequestDto> facets;
    private final String facetFindText;
    /**
     * Boxed rather than boolean so that an absent value stays null. equals treats null and false
     * as different values, and unboxing a null throws NullPointerException.
     */
    private final Boolean clipFieldData;
    private final List<NoteField> noteFields;
    private final NoteAnchorSettingsDto anchorSettings;
    private final NoteSort sort;
    private final FindNotesStartDto start;
    /**
     * Integer, so a limit that is not given is null rather than 0. The constructor applies no
     * range check, so zero or negative values are kept as given.
     */
    private final Integer noteLimit;
    private final Boolean noteTotalField;
    private final Boolean isTrashed;
    private final List<String> ids;
    private final Integer clipLength;
    private final String timeZone;
    private final String userLanguage;

    /**
     * The lists are stored by reference, not copied. A caller that later changes a list it passed
     * in also changes this request, including its equals and hashCode results.
     */
    @JsonCreator
    public FindNotesRequestDto(
            @JsonProperty("query") String query,
            @JsonProperty("filters") List<NoteFacetFilterDto> filters,
            @JsonProperty("facets") List<NoteFacetRequestDto> facets,
            @JsonProperty("facetFindText") String facetFindText,
            @JsonProperty("clipFieldData") Boolean clipFieldData,
            @JsonProperty("noteFields") List<NoteField> noteFields,
            @JsonProperty("anchorSettings") NoteAnchorSettingsDto anchorSettings,
            @JsonProperty("sort") NoteSort sort,
            @JsonProperty("start") FindNotesStartDto start,
            @JsonProperty("noteLimit") Integer noteLimit,
            @JsonProperty("noteTotalField") Boolean noteTotalField,
            @JsonProperty("isTrashed") Boolean isTrashed,
            @JsonProperty("ids") List<String> ids,
            @JsonProperty("clipLength") Integer clipLength,
            @JsonProperty("timeZone") String timeZone,
            @JsonProperty("userLanguage") String userLanguage) {
        this.query = query;
        this.filters = filters;
        this.facets = facets;
        this.facetFindText = facetFindText;
        this.clipFieldData = clipFieldData;
        this.noteFields = noteFields;
        this.anchorSettings = anchorSettings;
        this.sort = sort;
        this.start = start;
        this.noteLimit = noteLimit;
        this.noteTotalField = noteTotalField;
        this.isTrashed = isTrashed;
        this.ids = ids;
        this.clipLength = clipLength;
        this.timeZone = timeZone;
        this.userLanguage = userLanguage;
    }

    public String getQuery() {
        return query;
    }

    public List<NoteFacetFilterDto> getFilters() {
        return filters;
    }

    public List<NoteFacetRequestDto> getFacets() {
        return facets;
    }

    public String getFacetFindText() {
        return facetFindText;
    }

    public Boolean getClipFieldData() {
        return clipFieldData;
    }

    public List<NoteField> getNoteFields() {
        return noteFields;
    }

    public NoteAnchorSettingsDto getAnchorSettings() {
        return anchorSettings;
    }

    public NoteSort getSort() {
        return sort;
    }

    public FindNotesStartDto getStart() {
        return start;
    }

    public Integer getNoteLimit() {
        return noteLimit;
    }

    public Boolean getNoteTotalField() {
        return noteTotalField;
    }

    public Boolean getIsTrashed() {
        return isTrashed;
    }

    public List<String> getIds() {
        return ids;
    }

    public Integer getClipLength() {
        return clipLength;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getUserLanguage() {
        return userLanguage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The class is final, so instanceof admits only this exact type. A null argument fails the
        // check and returns false.
        if (!(o instanceof FindNotesRequestDto)) return false;
        FindNotesRequestDto other = (FindNotesRequestDto) o;
        // Objects.equals makes each comparison null-safe. Lists compare element by element in
        // order, so filters [a, b] and [b, a] do not match.
        return Objects.equals(query, other.query) &&
                Objects.equals(filters, other.filters) &&
                Objects.equals(facets, other.facets) &&
                Objects.equals(facetFindText, other.facetFindText) &&
                Objects.equals(clipFieldData, other.clipFieldData) &&
                Objects.equals(noteFields, other.noteFields) &&
                Objects.equals(anchorSettings, other.anchorSettings) &&
                Objects.equals(sort, other.sort) &&
                Objects.equals(start, other.start) &&
                Objects.equals(noteLimit, other.noteLimit) &&
                Objects.equals(noteTotalField, other.noteTotalField) &&
                Objects.equals(isTrashed, other.isTrashed) &&
                Objects.equals(ids, other.ids) &&
                Objects.equals(clipLength, other.clipLength) &&
                Objects.equals(timeZone, other.timeZone) &&
                Objects.equals(userLanguage, other.userLanguage);
    }

    @Override
    public int hashCode() {
        // Hashes the same sixteen fields that equals compares, so equal requests always get equal
        // hashes. A null field contributes 0 to the combined hash.
        return Objects.hash(query, filters, facets, facetFindText, clipFieldData, noteFields, anchorSettings, sort, start, noteLimit, noteTotalField, isTrashed, ids, clipLength, timeZone, userLanguage);
    }

    /**
     * Collects values one setter at a time. The setters return void, so each call is a separate
     * statement, and any field that is never set stays null.
     */
    public static final class Builder {
        private String query;
        private List<NoteFacetFilterDto> filters;
        private List<NoteFacetRequestDto> facets;
        private String facetFindText;
        private List<NoteField> noteFields;
        private NoteAnchorSettingsDto anchorSettings;
        private NoteSort sort;
        private FindNotesStartDto start;
        private Integer noteLimit;
        private Boolean noteTotalField;
        private Boolean isTrashed;
        private String userLanguage;

        public void setQuery(String query) {
            this.query = query;
        }

        public void setFilters(List<NoteFacetFilterDto> filters) {
            this.filters = filters;
        }

        public void setFacets(List<NoteFacetRequestDto> facets) {
            this.facets = facets;
        }

        public void setFacetFindText(String facetFindText) {
            this.facetFindText = facetFindText;
        }

        public void setNoteFields(List<NoteField> noteFields) {
            this.noteFields = noteFields;
        }

        public void setAnchorSettings(NoteAnchorSettingsDto anchorSettings) {
            this.anchorSettings = anchorSettings;
        }

        public void setSort(NoteSort sort) {
            this.sort = sort;
        }

        public void setStart(FindNotesStartDto start) {
            this.start = start;
        }

        public void setNoteLimit(Integer noteLimit) {
            this.noteLimit = noteLimit;
        }

        public void setNoteTotalField(Boolean noteTotalField) {
            this.noteTotalField = noteTotalField;
        }

        public void setIsTrashed(Boolean isTrashed) {
            this.isTrashed = isTrashed;
        }

        public void setUserLanguage(String userLanguage) {
            this.userLanguage = userLanguage;
        }

        /**
         * Each call makes a new request from the current values, so one Builder can produce
         * several requests, and those requests share any lists set on it. clipFieldData, ids,
         * clipLength and timeZone have no setter and are always null here. For example, a request
         * built after only setQuery("x") has query "x" and ids == null.
         */
        public FindNotesRequestDto build() {
            return new FindNotesRequestDto(query, filters, facets, facetFindText, null, noteFields, anchorSettings, sort, start, noteLimit, noteTotalField, isTrashed, null, null, null, userLanguage);
        }
    }
}
