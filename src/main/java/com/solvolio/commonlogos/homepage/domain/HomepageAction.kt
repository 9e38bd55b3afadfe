/*
 * A named callback that a homepage card offers beyond its main tap action.
 */
package com.solvolio.commonlogos.homepage.domain

data class HomepageAction(val name: String, val action: () -> Unit)
