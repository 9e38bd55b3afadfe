package com.solvolio.commonlogos;

/**
 * A position saved as a string, in the resource with the given id.
 */
public final class ResourcePositionResourceLocation extends FeatureLocation {
    public final String resourceId;
    public final String position;

    public ResourcePositionResourceLocation(String resourceId, String position) {
        this.resourceId = resourceId;
        this.position = position;
    }
}
