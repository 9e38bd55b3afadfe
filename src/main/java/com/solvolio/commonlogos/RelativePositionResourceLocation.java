package com.solvolio.commonlogos;

/**
 * A relative position (0 to 1) through the open resource.
 */
public final class RelativePositionResourceLocation extends FeatureLocation {
    public final float relativePosition;

    public RelativePositionResourceLocation(float relativePosition) {
        this.relativePosition = relativePosition;
    }
}
