package com.solvolio.commonlogos;

import com.solvolio.datatypes.IDataTypeReference;

/**
 * A data-type reference (a Bible verse, a day of the year...) found in the resource by key link.
 */
public final class ReferenceFeatureLocation extends FeatureLocation {
    public final IDataTypeReference reference;

    public ReferenceFeatureLocation(IDataTypeReference reference) {
        this.reference = reference;
    }
}
