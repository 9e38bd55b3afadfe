/*
 * Represents one note as read from or sent to the service, holding identity, timestamps, trash and
 * delete flags, kind, content, style, anchors, tags and placement, any of which may be null. The
 * annotated constructor binds the JSON properties, and equals and hashCode compare all eleven
 * fields. The nested Builder composes a note for a request. Only the fields the Builder can set
 * reach the built note, so id, created, modified and tags are always null there.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import java.util.Objects;

/**
 * A note; fields not asked for in the request are null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class NoteDto {
    private final String id;
    /**
     * Timestamps are kept as the raw strings from JSON, so equals compares them as text and no
     * date parsing happens here.
     */
    private final String created;
    private final String modified;
    /**
     * Boxed Booleans, so a flag that was not returned stays null, which is distinct from false.
     */
    private final Boolean isTrashed;
    private final Boolean isDeleted;
    private final NoteKind noteKind;
    private final NoteContentDto content;
    private final NoteStyleDto style;
    /**
     * The constructor stores the given list references as they are, so equals and hashCode reflect
     * the lists' current contents and order.
     */
    private final List<NoteAnchorDto> anchors;
    private final List<NoteTagDto> tags;
    private final NotePlacementDto placement;

    @JsonCreator
    public NoteDto(
            @JsonProperty("id") String id,
            @JsonProperty("created") String created,
            @JsonProperty("modified") String modified,
            @JsonProperty("isTrashed") Boolean isTrashed,
            @JsonProperty("isDeleted") Boolean isDeleted,
            @JsonProperty("noteKind") NoteKind noteKind,
            @JsonProperty("content") NoteContentDto content,
            @JsonProperty("style") NoteStyleDto style,
            @JsonProperty("anchors") List<NoteAnchorDto> anchors,
            @JsonProperty("tags") List<NoteTagDto> tags,
            @JsonProperty("placement") NotePlacementDto placement) {
        this.id = id;
        this.created = created;
        this.modified = modified;
        this.isTrashed = isTrashed;
        this.isDeleted = isDeleted;
        this.noteKind = noteKind;
        this.content = content;
        this.style = style;
        this.anchors = anchors;
        this.tags = tags;
        this.placement = placement;
    }

    public String getId() {
        return id;
    }

    public String getCreated() {
        return created;
    }

    public String getModified() {
        return modified;
    }

    public Boolean getIsTrashed() {
        return isTrashed;
    }

    public Boolean getIsDeleted() {
        return isDeleted;
    }

    public NoteKind getNoteKind() {
        return noteKind;
    }

    public NoteContentDto getContent() {
        return content;
    }

    public NoteStyleDto getStyle() {
        return style;
    }

    public List<NoteAnchorDto> getAnchors() {
        return anchors;
    }

    public List<NoteTagDto> getTags() {
        return tags;
    }

    public NotePlacementDto getPlacement() {
        return placement;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NoteDto)) return false;
        NoteDto other = (NoteDto) o;
        // Lists compare element by element in order, so the same anchors in a different order make
        // two notes unequal.
        return Objects.equals(id, other.id) &&
                Objects.equals(created, other.created) &&
                Objects.equals(modified, other.modified) &&
                Objects.equals(isTrashed, other.isTrashed) &&
                Objects.equals(isDeleted, other.isDeleted) &&
                Objects.equals(noteKind, other.noteKind) &&
                Objects.equals(content, other.content) &&
                Objects.equals(style, other.style) &&
                Objects.equals(anchors, other.anchors) &&
                Objects.equals(tags, other.tags) &&
                Objects.equals(placement, other.placement);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, created, modified, isTrashed, isDeleted, noteKind, content, style, anchors, tags, placement);
    }

    /**
     * Mutable set of the request-side fields. The setters return void, so calls cannot be chained.
     * build can be called more than once, and each result shares the same nested objects and
     * lists.
     */
    public static final class Builder {
        private NoteKind noteKind;
        private NoteContentDto content;
        private NoteStyleDto style;
        private List<NoteAnchorDto> anchors;
        private Boolean isTrashed;
        private Boolean isDeleted;
        private NotePlacementDto placement;

        public NoteKind getNoteKind() {
            return noteKind;
        }

        public void setNoteKind(NoteKind noteKind) {
            this.noteKind = noteKind;
        }

        public NoteContentDto getContent() {
            return content;
        }

        public void setContent(NoteContentDto content) {
            this.content = content;
        }

        public void setStyle(NoteStyleDto style) {
            this.style = style;
        }

        public void setAnchors(List<NoteAnchorDto> anchors) {
            this.anchors = anchors;
        }

        public void setIsTrashed(Boolean isTrashed) {
            this.isTrashed = isTrashed;
        }

        public void setIsDeleted(Boolean isDeleted) {
            this.isDeleted = isDeleted;
        }

        public NotePlacementDto getPlacement() {
            return placement;
        }

        public void setPlacement(NotePlacementDto placement) {
            this.placement = placement;
        }

        /**
         * Passes null for id, created, modified and tags because the Builder holds none of them.
         * For example, setting only noteKind to HIGHLIGHT yields a note whose other ten fields are
         * null.
         */
        public NoteDto build() {
            return new NoteDto(null, null, null, isTrashed, isDeleted, noteKind, content, style, anchors, null, placement);
        }
    }
}
