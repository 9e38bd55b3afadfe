package com.solvolio.commonlogos.guides

import com.solvolio.utility.ParametersDictionary

/**
 * Text typed for a guide that could not be parsed into a reference or a word.
 */
class UnparsedGuideKey(val text: String) : GuideKey() {

    override fun save(): ParametersDictionary = ParametersDictionary(KEY_TEXT, text)

    override fun render(): String = text

    companion object {
        const val KEY_TEXT = "text"
    }
}
