/*
 * A homepage section's view, which toggles its cards and reports its column count.
 */
package com.solvolio.commonlogos.homepage.viewinterface

interface IHomepageSectionView {
    fun showCards(show: Boolean)

    fun columnCount(): Int
}
