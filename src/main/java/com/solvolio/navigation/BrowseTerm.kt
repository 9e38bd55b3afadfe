/*
 * Pairs a term reference with the text used to display it.
 */
package com.solvolio.navigation

data class BrowseTerm(val value: TermReference, val termDisplay: String)
