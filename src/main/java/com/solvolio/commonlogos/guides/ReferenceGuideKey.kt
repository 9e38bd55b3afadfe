package com.solvolio.commonlogos.guides

import com.solvolio.datatypes.IDataTypeReference
import com.solvolio.utility.ParametersDictionary

/**
 * A guide opened for a reference (a passage, or a topic's reference).
 */
open class ReferenceGuideKey(val reference: IDataTypeReference) : GuideKey() {

    override fun save(): ParametersDictionary = ParametersDictionary(KEY_REFERENCE, reference.saveToString())

    override fun render(): String = reference.renderCurrentLocalePlainText()

    companion object {
        const val KEY_REFERENCE = "ref"
    }
}
