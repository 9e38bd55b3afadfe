package com.solvolio.digitallibrary;

/**
 * Why a resource could not be opened. The native loader reports an error by its ordinal.
 */
public enum ResourceError {
    NONE,
    OTHER,
    ACCESS_DENIED,
    OPEN_LOCAL,
    OPEN_ONLINE,
    ERROR_INITIALIZE;

    /**
     * The error with the given code; any value that is no error code (such as a resource handle)
     * gives NONE.
     */
    public static ResourceError fromInt(int value) {
        ResourceError[] values = values();
        if (value > 0 && value < values.length) {
            return values[value];
        }
        return NONE;
    }
}
