package com.solvolio.navigation

import com.solvolio.commonlogos.app.Logos4AppCommandUtility
import com.solvolio.utility.ParametersDictionary

/**
 * The command to represent a request to open the Bible Word Study guide.
 * @constructor Initializes the command with all properties set to null.
 */
class BibleWordStudyAppCommand : GuideAppCommand("BibleWordStudy") {

    /**
     * The word to study.
     */
    var word: String? = null

    /**
     * The lemma of the word to study.
     */
    var lemma: String? = null

    /**
     * The word number of the word to study.
     */
    var wordNumber: String? = null
    /**
     * Reads the word, lemma and word number from the parameters.
     */
    override fun loadCore(parameters: ParametersDictionary) {
        this.word = parameters["word"]
        this.lemma = parameters["lemma"]
        this.wordNumber = parameters["wn"]
    }

    override fun guideKey(): ParametersDictionary? {
        val key = ParametersDictionary()
        word?.let { key["word"] = it }
        lemma?.let { key["lemma"] = Logos4AppCommandUtility.normaliseLemma(it) }
        wordNumber?.let {
            key["wordNumber"] = Logos4AppCommandUtility.normaliseWordNumber(it)
        }
        // Returns null rather than an empty key when word, lemma and word number are all unset.
        return if (key.size > 0) key else null
    }
}
