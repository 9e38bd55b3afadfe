/*
 * Contract every homepage card implements: identity through kind and key, display text, and
 * behaviour on tap. Implementers may override the defaults below.
 */
package com.solvolio.commonlogos.homepage.domain

import android.content.Context

interface HomepageCard {
    val kind: HomepageCardKind
    val key: HomepageCardKey
    val title: String
    val subtitle: String
    val description: String
    /**
     * Cards count as usable offline unless they override this.
     */
    val isAvailableOffline: Boolean
        get() = true
    /**
     * By default a card offers no extra actions.
     */
    fun getActions(context: Context): List<HomepageAction> {
        return emptyList()
    }
    val canRemoveCard: Boolean
        get() = true

    fun action(context: Context)
}
