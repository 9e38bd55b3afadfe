/*
 * Maps each color constant to the camelCase string used in JSON. getValue is the @JsonValue that
 * is written out, fromValue is the @JsonCreator that reads it back, and toString returns the same
 * string.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Color of a note's icon and highlight.
 */
public enum NoteColor {
    DARKGRAY("darkGray"),
    GRAY("gray"),
    LIGHTGRAY("lightGray"),
    PALEGRAY("paleGray"),
    DARKRED("darkRed"),
    RED("red"),
    LIGHTRED("lightRed"),
    PALERED("paleRed"),
    DARKORANGE("darkOrange"),
    ORANGE("orange"),
    LIGHTORANGE("lightOrange"),
    PALEORANGE("paleOrange"),
    DARKYELLOW("darkYellow"),
    YELLOW("yellow"),
    LIGHTYELLOW("lightYellow"),
    PALEYELLOW("paleYellow"),
    DARKGREEN("darkGreen"),
    GREEN("green"),
    LIGHTGREEN("lightGreen"),
    PALEGREEN("paleGreen"),
    DARKBLUE("darkBlue"),
    BLUE("blue"),
    LIGHTBLUE("lightBlue"),
    PALEBLUE("paleBlue"),
    DARKPURPLE("darkPurple"),
    PURPLE("purple"),
    LIGHTPURPLE("lightPurple"),
    PALEPURPLE("palePurple"),
    DARKVIOLET("darkViolet"),
    VIOLET("violet"),
    LIGHTVIOLET("lightViolet"),
    PALEVIOLET("paleViolet");

    private final String value;

    NoteColor(String value) {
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
    public static NoteColor fromValue(String value) {
        // Exact, case-sensitive match over all constants: "lightRed" gives LIGHTRED, while
        // "LightRed", "LIGHTRED" or null give null. A null input cannot throw, because equals is
        // called on the constant's non-null value.
        for (NoteColor item : values()) {
            if (item.value.equals(value)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the wire string rather than name(), so LIGHTRED prints as lightRed; use fromValue,
     * not valueOf, to turn it back into a constant.
     */
    @Override
    public String toString() {
        return value;
    }
}
