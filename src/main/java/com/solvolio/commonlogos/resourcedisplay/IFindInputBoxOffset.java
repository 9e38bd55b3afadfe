package com.solvolio.commonlogos.resourcedisplay;

/**
 * Finds where a user input box of the shown resource is.
 */
public interface IFindInputBoxOffset {
    /** The indexed offset of the input box with the id. */
    int findInputBoxOffset(String inputId);
}
