package com.solvolio.commonlogos;

/**
 * A headword of a dictionary-like resource, found by key link.
 */
public final class HeadwordResourceLocation extends FeatureLocation {
    public final String headword;

    public HeadwordResourceLocation(String headword) {
        this.headword = headword;
    }
}
