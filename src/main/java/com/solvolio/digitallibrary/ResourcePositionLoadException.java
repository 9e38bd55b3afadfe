package com.solvolio.digitallibrary;

/**
 * Thrown when a position cannot be resolved against its resource, e.g. when the resource fails to
 * load. Unchecked, so callers catch it only where they can recover.
 */
public class ResourcePositionLoadException extends RuntimeException {
    public ResourcePositionLoadException(String message) {
        super(message);
    }
}
