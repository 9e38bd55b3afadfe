/*
 * Groups a note's indicator, color, highlight and markup style. It is read from JSON with unknown
 * properties skipped, built through the nested Builder, and compared by value. The three enum
 * fields read their strings through each enum's fromValue.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Objects;

/**
 * Indicator, color and highlight of a note.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class NoteStyleDto {
    private final NoteIndicator indicator;
    /**
     * A color string this client does not list, or one whose case differs, reaches the constructor
     * as null from NoteColor.fromValue. A present but unknown color therefore looks the same as an
     * absent one.
     */
    private final NoteColor color;
    private final NoteHighlight highlight;
    /**
     * A plain string rather than an enum, so any value is kept and compared exactly as given.
     */
    private final String markupStyle;

    @JsonCreator
    public NoteStyleDto(
            @JsonProperty("indicator") NoteIndicator indicator,
            @JsonProperty("color") NoteColor color,
            @JsonProperty("highlight") NoteHighlight highlight,
            @JsonProperty("markupStyle") String markupStyle) {
        this.indicator = indicator;
        this.color = color;
        this.highlight = highlight;
        this.markupStyle = markupStyle;
    }

    public NoteIndicator getIndicator() {
        return indicator;
    }

    public NoteColor getColor() {
        return color;
    }

    public NoteHighlight getHighlight() {
        return highlight;
    }

    public String getMarkupStyle() {
        return markupStyle;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NoteStyleDto)) return false;
        NoteStyleDto other = (NoteStyleDto) o;
        return Objects.equals(indicator, other.indicator) &&
                Objects.equals(color, other.color) &&
                Objects.equals(highlight, other.highlight) &&
                Objects.equals(markupStyle, other.markupStyle);
    }

    @Override
    public int hashCode() {
        return Objects.hash(indicator, color, highlight, markupStyle);
    }

    /**
     * Mutable, with void setters. build can be called repeatedly; each call gives a new style from
     * the current settings, with unset fields null.
     */
    public static final class Builder {
        private NoteIndicator indicator;
        private NoteColor color;
        private NoteHighlight highlight;
        private String markupStyle;

        public void setIndicator(NoteIndicator indicator) {
            this.indicator = indicator;
        }

        public void setColor(NoteColor color) {
            this.color = color;
        }

        public void setHighlight(NoteHighlight highlight) {
            this.highlight = highlight;
        }

        public void setMarkupStyle(String markupStyle) {
            this.markupStyle = markupStyle;
        }

        /**
         * For example, setting only color to PALEBLUE builds a style whose indicator, highlight
         * and markupStyle are null.
         */
        public NoteStyleDto build() {
            return new NoteStyleDto(indicator, color, highlight, markupStyle);
        }
    }
}
