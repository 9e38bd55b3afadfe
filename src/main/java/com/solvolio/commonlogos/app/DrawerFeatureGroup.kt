/*
 * Holds one drawer group's title, as a resource id and a string, plus an immutable copy of its
 * features.
 */
package com.solvolio.commonlogos.app

import com.google.common.collect.ImmutableList

/**
 * A group of features in the left drawer.
 */
class DrawerFeatureGroup {
    val groupTitle: String
    val groupTitleRes: Int
    val appFeatures: ImmutableList<AppFeature>

    constructor(groupTitleRes: Int, groupTitle: String, vararg appFeatures: AppFeature) {
        this.groupTitleRes = groupTitleRes
        this.groupTitle = groupTitle
        this.appFeatures = ImmutableList.copyOf(appFeatures)
    }

    /**
     * This form leaves groupTitle empty, so only groupTitleRes names the group.
     */
    constructor(groupTitleRes: Int, appFeatures: List<AppFeature>) {
        this.groupTitleRes = groupTitleRes
        this.groupTitle = ""
        this.appFeatures = ImmutableList.copyOf(appFeatures)
    }
}
