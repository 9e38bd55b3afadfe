/*
 * Lists the fields that notes can be faceted or filtered on, each tied to the camelCase JSON
 * string that getValue writes and fromValue reads.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Field a note facet or facet filter applies to.
 */
public enum NoteFacetField {
    NOTEKIND("noteKind"),
    ANCHORRESOURCE("anchorResource"),
    ANCHORBIBLEBOOK("anchorBibleBook"),
    ANCHORDATATYPE("anchorDataType"),
    TAG("tag"),
    NOTEBOOK("notebook"),
    ANCHORKIND("anchorKind"),
    MODIFIED("modified"),
    CREATED("created"),
    ANCHORINPUTID("anchorInputId");

    private final String value;

    NoteFacetField(String value) {
        this.value = value;
    }

    @JsonValue
    public String getValue() {
        return value;
    }

    /**
     * Returns null for a value this client does not know.
     */
    @JsonCreator
    public static NoteFacetField fromValue(String value) {
        // Exact match only: "anchorKind" gives ANCHORKIND, while an unknown or null string gives
        // null rather than an exception.
        for (NoteFacetField item : values()) {
            if (item.value.equals(value)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the JSON string, such as anchorInputId, not the constant name.
     */
    @Override
    public String toString() {
        return value;
    }
}
