package com.solvolio.commonlogos.resourcedisplay;

/**
 * The panel arguments of a resource panel: which resource was asked for, and an inline search
 * to run in it.
 */
public class ResourcePanelArguments {
    public String requestedResourceId;
    public String inlineSearchQuery;
    public String inlineSearchReferenceRangeTitle;
}
