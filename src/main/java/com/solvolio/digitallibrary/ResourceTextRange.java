package com.solvolio.digitallibrary;

import com.solvolio.utility.WorkState;

/**
 * A stretch of a resource's text from a start position up to an end position.
 */
public interface ResourceTextRange {
    Resource getResource();

    ResourcePosition getStart();

    ResourcePosition getEnd();

    int getIndexedOffset() throws ResourcePositionLoadException;

    int getIndexedLength();

    /**
     * Whether the position lies in the range; the end itself is outside.
     */
    boolean contains(ResourcePosition position);

    /**
     * Whether the two ranges share any text; an empty range intersects a range it touches.
     */
    boolean intersect(ResourceTextRange range);

    /**
     * The range's text as rich-text XML.
     */
    String getRichTextContent(WorkState state);

    String saveToString();
}
