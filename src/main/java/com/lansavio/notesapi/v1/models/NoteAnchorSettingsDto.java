/*
 * Wraps the text-range settings as an immutable value that Jackson fills through the annotated
 * constructor. Unlike the response types, it carries no ignoreUnknown setting, so unknown
 * properties are handled by the ObjectMapper's own configuration. equals and hashCode depend on
 * textRange alone, and there is no Builder.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Objects;

/**
 * How anchors are returned.
 */
public final class NoteAnchorSettingsDto {
    private final NoteAnchorTextRangeSettingsDto textRange;

    @JsonCreator
    public NoteAnchorSettingsDto(
            @JsonProperty("textRange") NoteAnchorTextRangeSettingsDto textRange) {
        this.textRange = textRange;
    }

    public NoteAnchorTextRangeSettingsDto getTextRange() {
        return textRange;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NoteAnchorSettingsDto)) return false;
        NoteAnchorSettingsDto other = (NoteAnchorSettingsDto) o;
        return Objects.equals(textRange, other.textRange);
    }

    @Override
    public int hashCode() {
        return Objects.hash(textRange);
    }
}
