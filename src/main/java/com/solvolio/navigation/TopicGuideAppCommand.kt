/*
 * A guide command that loads its reference from "ref" and gives it back as the guide key, with no
 * key when the reference is null.
 */
package com.solvolio.navigation

import com.solvolio.utility.ParametersDictionary

class TopicGuideAppCommand(
    var reference: String? = null

) :

    GuideAppCommand("TopicGuide") {

    override fun loadCore(parameters: ParametersDictionary) {
        reference = parameters.get("ref")
    }

    override fun guideKey(): ParametersDictionary? {
        val reference = this.reference
        return if (reference != null) ParametersDictionary("ref", reference) else null
    }
}
