/*
 * A word study guide key is stored as only its present parts, and it is shown by its first present
 * part.
 */
package com.solvolio.commonlogos.guides

import com.solvolio.utility.ParametersDictionary

/**
 * A word study guide opened for a word, its lemma and/or its word number.
 */
class WordGuideKey(val word: String?, val lemma: String?, val wordNumber: String?) : GuideKey() {

    /**
     * Null parts are left out, so a key with only a lemma saves a single entry.
     */
    override fun save(): ParametersDictionary {
        val parameters = ParametersDictionary()
        word?.let { parameters[KEY_WORD] = it }
        lemma?.let { parameters[KEY_LEMMA] = it }
        wordNumber?.let { parameters[KEY_WORD_NUMBER] = it }
        return parameters
    }

    /**
     * Falls back in order word, lemma, word number. Example: WordGuideKey(null, "logos", "G3056")
     * renders "logos"; a key with all three parts null renders "".
     */
    override fun render(): String = word ?: lemma ?: wordNumber ?: ""

    companion object {
        const val KEY_WORD = "word"
        const val KEY_LEMMA = "lemma"
        const val KEY_WORD_NUMBER = "wordNumber"
    }
}
