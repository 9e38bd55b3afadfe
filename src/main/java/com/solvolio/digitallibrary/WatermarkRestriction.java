package com.solvolio.digitallibrary;

/**
 * Whether the publisher requires a watermark on what is taken from a resource. Reported by ordinal.
 */
public enum WatermarkRestriction {
    NONE,
    RESTRICTED
}
