package com.solvolio.commonlogos.reading.actionbar.omniboxitemfactory

import com.solvolio.digitallibrary.IResourceInfo

/**
 * An omnibox item factory prepared for the resource open in the panel.
 */
interface IResourceOmniboxItemFactory : IOmniboxItemFactory {
    fun prepare(resourceInfo: IResourceInfo)
}
