package com.solvolio.commonlogos.reading.actionbar.omniboxitemfactory

/**
 * An omnibox item factory of report suggestions, prepared without a resource.
 */
interface IReportsOmniboxItemFactory : IOmniboxItemFactory {
    fun prepare()
}
