/*
 * Loads a passage reference from the "ref" parameter and returns it as the only guide key, or null
 * when no reference was loaded.
 */
package com.solvolio.navigation

import com.solvolio.utility.ParametersDictionary

class PassageGuideAppCommand(
	var reference: String? = null
) : GuideAppCommand("PassageGuide") {
    override fun loadCore(parameters: ParametersDictionary) {
        reference = parameters["ref"]
    }

    override fun guideKey(): ParametersDictionary? {
        return reference?.let { ParametersDictionary("ref", it) }
    }
}
