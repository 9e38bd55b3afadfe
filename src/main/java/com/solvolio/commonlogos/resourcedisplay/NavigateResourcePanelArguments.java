/*
 * A plain holder of public, mutable fields with no constructor or checks. Each field starts null
 * until a caller sets it, and nothing ties the fields together. Code that reads an instance must
 * allow for any of them being unset, for example inline search matches without display data.
 */
package com.solvolio.commonlogos.resourcedisplay;

import com.solvolio.commonlogos.FeatureLocation;
import com.solvolio.commonlogos.HeaderFooterOptions;
import com.solvolio.commonlogos.ResourceLocationRequirement;
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments;
import com.solvolio.digitallibrary.InlineSearchDisplayData;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.visualmarkup.inlinesearch.InlineSearchMatchVisualFilter;

import java.util.List;

/**
 * Arguments to open a resource in a resource panel and go to a location in it.
 */
public class NavigateResourcePanelArguments extends ResourcePanelArguments {
    public Resource resource;
    public ReadingPanelNavigationArguments panelNavigationArguments;
    public FeatureLocation location;
    public ResourceLocationRequirement locationRequirement;
    public InlineSearchDisplayData inlineSearchDisplayData;
    public List<InlineSearchMatchVisualFilter.InlineSearchMatchItem> inlineSearchMatches;
    public HeaderFooterOptions headerFooterOptions;
}
