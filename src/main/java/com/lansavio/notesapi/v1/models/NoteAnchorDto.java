/*
 * Holds one note anchor as an immutable value with three typed sections (reference, headword and
 * text range) and three sections kept as raw JsonNode trees. Jackson fills it through the
 * annotated constructor and skips unknown properties, while the nested Builder sets only the typed
 * sections. The constructor maps both a missing raw section and a JSON null to Java null. equals
 * and hashCode compare all six fields. Nothing enforces that only one section is set, so any mix,
 * including none, is accepted.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import java.util.Objects;

/**
 * What a note is anchored to: a reference, a headword or a text range.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class NoteAnchorDto {
    private final NoteAnchorReferenceDto reference;
    private final NoteAnchorHeadwordDto headword;
    private final NoteAnchorTextRangeDto textRange;
    /**
     * Kept as an untyped tree. JsonNode equality compares content, so two anchors whose trees are
     * structurally equal are equal.
     */
    private final JsonNode workflow;
    private final JsonNode wikipedia;
    private final JsonNode extra;

    @JsonCreator
    public NoteAnchorDto(
            @JsonProperty("reference") NoteAnchorReferenceDto reference,
            @JsonProperty("headword") NoteAnchorHeadwordDto headword,
            @JsonProperty("textRange") NoteAnchorTextRangeDto textRange,
            @JsonProperty("workflow") JsonNode workflow,
            @JsonProperty("wikipedia") JsonNode wikipedia,
            @JsonProperty("extra") JsonNode extra) {
        this.reference = reference;
        this.headword = headword;
        this.textRange = textRange;
        // A section given as JSON null arrives as a NullNode: it is no section.
        this.workflow = workflow == null || workflow.isNull() ? null : workflow;
        // Same rule as for workflow. As a result, {"wikipedia": null} and an object with no
        // wikipedia property both store null and yield equal anchors.
        this.wikipedia = wikipedia == null || wikipedia.isNull() ? null : wikipedia;
        this.extra = extra == null || extra.isNull() ? null : extra;
    }

    public NoteAnchorReferenceDto getReference() {
        return reference;
    }

    public NoteAnchorHeadwordDto getHeadword() {
        return headword;
    }

    public NoteAnchorTextRangeDto getTextRange() {
        return textRange;
    }

    public JsonNode getWorkflow() {
        return workflow;
    }

    public JsonNode getWikipedia() {
        return wikipedia;
    }

    public JsonNode getExtra() {
        return extra;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NoteAnchorDto)) return false;
        NoteAnchorDto other = (NoteAnchorDto) o;
        return Objects.equals(reference, other.reference) &&
                Objects.equals(headword, other.headword) &&
                Objects.equals(textRange, other.textRange) &&
                Objects.equals(workflow, other.workflow) &&
                Objects.equals(wikipedia, other.wikipedia) &&
                Objects.equals(extra, other.extra);
    }

    @Override
    public int hashCode() {
        return Objects.hash(reference, headword, textRange, workflow, wikipedia, extra);
    }

    /**
     * Setters return void. A section that is never set is passed to the constructor as null.
     */
    public static final class Builder {
        private NoteAnchorReferenceDto reference;
        private NoteAnchorHeadwordDto headword;
        private NoteAnchorTextRangeDto textRange;

        public void setReference(NoteAnchorReferenceDto reference) {
            this.reference = reference;
        }

        public void setHeadword(NoteAnchorHeadwordDto headword) {
            this.headword = headword;
        }

        public void setTextRange(NoteAnchorTextRangeDto textRange) {
            this.textRange = textRange;
        }

        public NoteAnchorDto build() {
            // The three raw sections are always null in a built anchor. Only deserialization or a
            // direct constructor call can set them.
            return new NoteAnchorDto(reference, headword, textRange, null, null, null);
        }
    }
}
