package com.solvolio.digitallibrary;

/**
 * How far the publisher restricts copying the images of a resource. The native engine reports it by ordinal.
 */
public enum ImageCopyRestriction {
    NONE,
    RESTRICTED
}
