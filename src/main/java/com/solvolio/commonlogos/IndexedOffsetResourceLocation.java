package com.solvolio.commonlogos;

/**
 * An indexed offset into the resource with the given id.
 */
public final class IndexedOffsetResourceLocation extends FeatureLocation {
    public final String resourceId;
    public final int indexedOffset;

    public IndexedOffsetResourceLocation(String resourceId, int indexedOffset) {
        this.resourceId = resourceId;
        this.indexedOffset = indexedOffset;
    }
}
