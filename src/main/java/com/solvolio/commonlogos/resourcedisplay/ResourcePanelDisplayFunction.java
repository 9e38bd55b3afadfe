/*
 * Lets the fragment's processPendingRequest be passed wherever a Kotlin one-argument function is
 * expected.
 */
package com.solvolio.commonlogos.resourcedisplay;

import kotlin.jvm.functions.Function1;

/**
 * Function that forwards its argument to the given ResourcePanelDisplayFragment.
 */
public final class ResourcePanelDisplayFunction implements Function1 {
    public final ResourcePanelDisplayFragment fragment;

    public ResourcePanelDisplayFunction(ResourcePanelDisplayFragment fragment) {
        super();

        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object p1) {
        // Any argument that is not a ResourcePanelArguments fails the cast. The method returns
        // null because it has no value of its own.
        this.fragment.processPendingRequest((ResourcePanelArguments) p1);

        return null;
    }
}
