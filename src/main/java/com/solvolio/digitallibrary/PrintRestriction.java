package com.solvolio.digitallibrary;

/**
 * How far the publisher restricts printing of a resource. The native engine reports it by ordinal.
 */
public enum PrintRestriction {
    NONE,
    RESTRICTED
}
