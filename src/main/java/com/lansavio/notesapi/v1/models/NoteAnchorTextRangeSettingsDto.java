/*
 * Carries two optional Boolean flags, lookup and saved, which the annotated constructor binds from
 * JSON; instances compare by value. The class lacks ignoreUnknown, so whether unknown properties
 * fail is left to the ObjectMapper's settings.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Objects;

/**
 * Which optional text range anchor fields are returned.
 */
public final class NoteAnchorTextRangeSettingsDto {
    /**
     * Each flag has three states: true, false, or null when the property is absent. equals tells
     * null apart from false.
     */
    private final Boolean lookup;
    private final Boolean saved;

    @JsonCreator
    public NoteAnchorTextRangeSettingsDto(
            @JsonProperty("lookup") Boolean lookup,
            @JsonProperty("saved") Boolean saved) {
        this.lookup = lookup;
        this.saved = saved;
    }

    public Boolean getLookup() {
        return lookup;
    }

    public Boolean getSaved() {
        return saved;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NoteAnchorTextRangeSettingsDto)) return false;
        NoteAnchorTextRangeSettingsDto other = (NoteAnchorTextRangeSettingsDto) o;
        return Objects.equals(lookup, other.lookup) &&
                Objects.equals(saved, other.saved);
    }

    @Override
    public int hashCode() {
        return Objects.hash(lookup, saved);
    }
}
