/*
 * Carries the parameters of one navigation in a resource display: the panel navigation arguments,
 * plus either a target location or a page-turn direction, with optional scroll amount and inline
 * search data. The primary constructor takes every field. The secondary constructors fill the
 * fields they omit with null, and the page-turn ones also fix the location requirement to
 * REQUIRED. The integer-id constructor builds its own navigation arguments and chains through the
 * page-turn constructor.
 */
package com.solvolio.commonlogos.resourcedisplay

import com.solvolio.commonlogos.FeatureLocation
import com.solvolio.commonlogos.HistoryOptions
import com.solvolio.commonlogos.NavigationSource
import com.solvolio.commonlogos.PaneLinkOptions
import com.solvolio.commonlogos.ResourceLocationRequirement
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments
import com.solvolio.digitallibrary.DisplayDirection
import com.solvolio.digitallibrary.InlineSearchDisplayData
import com.solvolio.digitallibrary.visualmarkup.inlinesearch.InlineSearchMatchVisualFilter

/**
 * All fields are read-only; scrollAmount can be non-null only through the primary constructor,
 * since every secondary constructor passes null.
 */
class ResourceNavigationRequest(
    val navigationArguments: ReadingPanelNavigationArguments,
    val location: FeatureLocation?,
    val pageTurnDirection: DisplayDirection?,
    val locationRequirement: ResourceLocationRequirement,
    val scrollAmount: Float?,
    val inlineSearchDisplayData: InlineSearchDisplayData?,
    val inlineSearchMatches: List<InlineSearchMatchVisualFilter.InlineSearchMatchItem>?
) {
    /**
     * Always returns false; no field affects the result.
     */
    fun shouldShowVisualCue(): Boolean {
        return false
    }

    /**
     * Builds a page-turn request with no target location and a REQUIRED location requirement.
     */
    constructor(
        navigationArguments: ReadingPanelNavigationArguments,
        pageTurnDirection: DisplayDirection
    ) : this(
        navigationArguments,
        location = null,
        pageTurnDirection = pageTurnDirection,
        locationRequirement = ResourceLocationRequirement.REQUIRED,
        scrollAmount = null,
        inlineSearchDisplayData = null,
        inlineSearchMatches = null
    )

    /**
     * Builds a location request with optional inline search display data and matches; direction
     * and scroll amount stay null.
     */
    constructor(
        navigationArguments: ReadingPanelNavigationArguments,
        location: FeatureLocation?,
        locationRequirement: ResourceLocationRequirement,
        inlineSearchDisplayData: InlineSearchDisplayData?,
        inlineSearchMatches: List<InlineSearchMatchVisualFilter.InlineSearchMatchItem>?,
    ) : this(
        navigationArguments,
        location,
        pageTurnDirection = null,
        locationRequirement,
        scrollAmount = null,
        inlineSearchDisplayData,
        inlineSearchMatches
    )

    /**
     * Builds a plain location request that carries no search data.
     */
    constructor(
        navigationArguments: ReadingPanelNavigationArguments,
        location: FeatureLocation?,
        locationRequirement: ResourceLocationRequirement
    ) : this(
        navigationArguments,
        location,
        pageTurnDirection = null,
        locationRequirement,
        scrollAmount = null,
        inlineSearchDisplayData = null,
        inlineSearchMatches = null
    )

    /**
     * Builds arguments tagged RESOURCE_PAGE_TURN with LINK_ON_NAVIGATED pane linking, then
     * delegates to the page-turn constructor, so this request is also REQUIRED.
     */
    constructor(
        navigationId: Int,
        historyOptions: HistoryOptions,
        pageTurnDirection: DisplayDirection
    ) : this(
        ReadingPanelNavigationArguments(
            navigationId,
            NavigationSource.RESOURCE_PAGE_TURN,
            PaneLinkOptions.LINK_ON_NAVIGATED,
            historyOptions
        ),
        pageTurnDirection
    )

    /**
     * Search matches are joined with "; ", and a null match list prints as null; scrollAmount is
     * listed before locationRequirement, unlike the constructor order.
     */
    override fun toString(): String {
        return "ResourceNavigationRequest[navigationArguments=$navigationArguments, location=$location, " +
            "pageTurnDirection=$pageTurnDirection, scrollAmount=$scrollAmount, " +
            "locationRequirement=$locationRequirement, inlineSearchDisplayData=$inlineSearchDisplayData, " +
            "inlineSearchMatches=${inlineSearchMatches?.joinToString("; ")}]"
    }
}
