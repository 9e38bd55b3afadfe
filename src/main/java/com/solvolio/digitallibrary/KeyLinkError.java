package com.solvolio.digitallibrary;

/**
 * How a key link ended.
 */
public enum KeyLinkError {
    SUCCESS,
    /** No resource to link into. */
    NO_RESOURCE,
    /** None of the resources has the reference or headword in its milestone index. */
    NO_MILESTONE,
    /** The text is not a reference. */
    NOT_PARSED
}
