/*
 * Sets up a facet filter page's toolbar with a title, back navigation and a clear-filters menu
 * item that calls clearAllFilters. setupToolbar must run before enableClearAll, because it stores
 * the menu item that enableClearAll toggles in a lateinit field.
 */
package com.solvolio.architecture.facetfilter.view

import android.content.Context
import android.view.MenuInflater
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.solvolio.commonlogos.R
import com.solvolio.utility.android.LengthUtility

/**
 * Common toolbar logic for facet filter pages
 */
class FacetFilterCommon(val context: Context) {
    private lateinit var clearFiltersMenuItem: MenuItem

    fun setupToolbar(toolbar: Toolbar, title: String, onBack: () -> Unit, clearAllFilters : () -> Unit) {
        toolbar.title = title
        // fixed right padding between the title and the clear filters action
        toolbar.setPadding(
                toolbar.paddingLeft, toolbar.paddingTop, LengthUtility.scaleDipToPx(17),
                toolbar.paddingBottom
        )

        toolbar.setNavigationOnClickListener {
            onBack()
        }
        // Clearing the menu first keeps repeated setup calls from inflating the clear-filters item
        // twice.
        toolbar.menu.clear()
        MenuInflater(context).inflate(R.menu.filter_facets_toolbar, toolbar.menu)
        clearFiltersMenuItem = toolbar.menu.findItem(R.id.clear_filters)

        toolbar.setOnMenuItemClickListener { item: MenuItem ->
            when (item.itemId) {
                R.id.clear_filters -> clearAllFilters()
            }
            // Returns true for every item, including ids other than clear_filters, so every menu
            // click counts as handled.
            true
        }
    }

    fun enableClearAll(enable: Boolean): MenuItem = clearFiltersMenuItem.setEnabled(enable)
}
