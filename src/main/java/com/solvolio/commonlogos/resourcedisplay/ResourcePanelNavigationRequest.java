package com.solvolio.commonlogos.resourcedisplay;

import com.solvolio.commonlogos.OpenLocation;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.InlineSearchDisplayData;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.digitallibrary.visualmarkup.inlinesearch.InlineSearchMatchVisualFilter;

import java.util.List;

/**
 * A request to show a resource in a reading panel: the resource and at most one of the ways to
 * name a place in it (position, reference, headword, saved position, offset or article), where to
 * open it, and an optional inline search.
 */
public class ResourcePanelNavigationRequest {
    public Resource resource;
    public ResourcePosition position;
    public IDataTypeReference reference;
    public String headword;
    public String savedPosition;
    public Integer resourceOffset;
    public String articleId;
    /** Set when the linked resource isn't in the library but can be bought in the store. */
    public String storeResourceId;
    public OpenLocation openLocation;
    public String inlineSearchQuery;
    public String inlineSearchReferenceRangeTitle;
    public InlineSearchDisplayData inlineSearchDisplayData;
    public List<InlineSearchMatchVisualFilter.InlineSearchMatchItem> inlineSearchMatches;
    public String targetWorksheetSectionId;

    /** The resource to show: the request's own, else the resource of its position. */
    public Resource getPrimaryResource() {
        if (resource != null)
            return resource;
        return position != null ? position.getResource() : null;
    }
}
