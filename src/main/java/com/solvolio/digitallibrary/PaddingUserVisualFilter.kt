/*
 * A user-selectable visual filter registered under the name "Padding" that creates a fresh
 * PaddingVisualFilter for each resource. It is offered for any non-empty resource id, whatever the
 * display features.
 */
package com.solvolio.digitallibrary

import com.solvolio.commonlogos.VisualFilterManager
import com.solvolio.digitallibrary.visualmarkup.UserVisualFilter
import com.solvolio.digitallibrary.visualmarkup.VisualFilter
import com.solvolio.utility.StringUtility
import java.util.EnumSet

class PaddingUserVisualFilter(visualFilterManager: VisualFilterManager) : UserVisualFilter(visualFilterManager, "Padding", true) {

    override fun createVisualFilterForResource(resourceId: String): VisualFilter {
        return PaddingVisualFilter()
    }

    override fun isVisibleForResource(resourceId: String, displayFeatures: EnumSet<ResourceDisplaySettings.DisplayFeature>): Boolean {
        return !StringUtility.isNullOrEmpty(resourceId)
    }

    /**
     * The preference key combines a fixed group path with the filter name, giving
     * "UserVisualFilterGroups/Padding".
     */
    override val preferenceKey: String?
        get() = "UserVisualFilterGroups/" + name
}
