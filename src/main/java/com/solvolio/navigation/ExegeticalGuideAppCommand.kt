package com.solvolio.navigation

import com.solvolio.utility.ParametersDictionary

/**
 * The command to represent a request to open the Exegetical Guide.
 * @constructor Initializes the command with the provided reference or null to open the guide.
 * @param [reference] The reference for the guide or null to open the guide with defaults.
 */
class ExegeticalGuideAppCommand(var reference: String? = null)
    : GuideAppCommand("ExegeticalGuide") {
    override fun loadCore(parameters: ParametersDictionary) {
        this.reference = parameters["ref"]
    }

    /**
     * Null when no reference is set. Otherwise the key holds only ref.
     */
    override fun guideKey(): ParametersDictionary? =
        reference?.let {
            ParametersDictionary("ref", it)
        }
}
