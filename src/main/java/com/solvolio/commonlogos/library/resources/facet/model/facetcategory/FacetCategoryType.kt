/*
 * Lists the fourteen library facet categories, each paired with the string resource for its label.
 */
package com.solvolio.commonlogos.library.resources.facet.model.facetcategory

import androidx.annotation.StringRes
import com.solvolio.commonlogos.R

/**
 * The library facet categories; saved by name inside applied terms, and labelled by labelId.
 */
enum class FacetCategoryType(@StringRes val labelId: Int) {
    /**
     * Declaration order fixes each ordinal, and ExpandableListFilterAdapter uses the ordinal as a
     * group id, so inserting or reordering constants changes those ids.
     */
    DOWNLOADS(R.string.library_facet_category_downloads),
    AUDIO(R.string.library_facet_category_audio),
    SUBJECT(R.string.library_facet_category_subject),
    RESOURCE_TYPE(R.string.library_facet_category_resource_type),
    USER_TAGS(R.string.library_facet_category_user_tags),
    USER_RATING(R.string.library_facet_category_user_rating),
    LANGUAGE(R.string.library_facet_category_language),
    AUTHOR(R.string.library_facet_category_author),
    SERIES(R.string.library_facet_category_series),
    PUBLISHER(R.string.library_facet_category_publisher),
    LICENSE(R.string.library_facet_category_license),
    RESOURCES_UPDATED(R.string.library_facet_category_resources_updated),
    RESOURCES_ADDED(R.string.library_facet_category_resources_added),
    READ_LATER(R.string.library_facet_category_read_later)
}
