package com.solvolio.digitallibrary;

/**
 * How far the publisher restricts copying of a resource. The native engine reports it by ordinal.
 */
public enum CopyRestriction {
    NONE,
    RESTRICTED
}
