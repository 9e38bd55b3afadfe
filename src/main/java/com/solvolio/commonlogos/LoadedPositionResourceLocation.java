package com.solvolio.commonlogos;

import com.solvolio.digitallibrary.ResourcePosition;

/**
 * A position already loaded from the open resource.
 */
public final class LoadedPositionResourceLocation extends FeatureLocation {
    public final ResourcePosition position;

    public LoadedPositionResourceLocation(ResourcePosition position) {
        this.position = position;
    }
}
