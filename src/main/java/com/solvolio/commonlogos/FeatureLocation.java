package com.solvolio.commonlogos;

/**
 * A place to navigate to in a reading panel; the subclasses name it in different ways.
 */
public abstract class FeatureLocation {
}
