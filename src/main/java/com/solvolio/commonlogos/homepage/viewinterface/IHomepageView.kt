/*
 * The homepage view, which shows the sections and refreshes its adapter.
 */
package com.solvolio.commonlogos.homepage.viewinterface

import com.solvolio.commonlogos.homepage.domain.HomepageSection

interface IHomepageView {
    fun showSections(homepageSections: List<HomepageSection>)

    fun updateAdapter()
}
