/*
 * A guide command whose reference is read from the "ref" parameter and returned as its guide key,
 * or null when unset.
 */
package com.solvolio.navigation

import com.solvolio.utility.ParametersDictionary

class TextComparisonAppCommand(
    var reference: String? = null

) :

    GuideAppCommand("TextComparison") {

    override fun loadCore(parameters: ParametersDictionary) {
        reference = parameters.get("ref")
    }

    override fun guideKey(): ParametersDictionary? {
        val reference = this.reference
        return if (reference != null) ParametersDictionary("ref", reference) else null
    }
}
