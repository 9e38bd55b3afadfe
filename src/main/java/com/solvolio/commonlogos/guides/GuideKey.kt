package com.solvolio.commonlogos.guides

import com.solvolio.commonlogos.LogosServices
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ApplicationUtility

/**
 * What a guide is opened for (a reference, a word, or text that could not be parsed). Its saved
 * form is a ParametersDictionary, the same keys the guide app commands load.
 */
abstract class GuideKey {

    abstract fun save(): ParametersDictionary

    /** The key as the user reads it, e.g. in the panel's subtitle. */
    abstract fun render(): String

    override fun equals(other: Any?): Boolean =
        other != null && other.javaClass == javaClass && (other as GuideKey).save() == save()

    override fun hashCode(): Int = javaClass.hashCode() * 31 + save().hashCode()

    override fun toString(): String = save().toString()

    companion object {
        /**
         * Rebuilds a key from the text of save(): "ref" gives a ReferenceGuideKey (if the
         * reference loads), "word"/"lemma"/"wordNumber" a WordGuideKey, anything else an
         * UnparsedGuideKey.
         */
        @JvmStatic
        fun create(text: String): GuideKey {
            val parameters = ParametersDictionary(text)
            val referenceText = parameters[ReferenceGuideKey.KEY_REFERENCE]
            if (referenceText != null) {
                val reference = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext())
                    .tryLoadReference(referenceText)
                return if (reference != null) ReferenceGuideKey(reference) else UnparsedGuideKey(referenceText)
            }
            if (parameters.containsKey(WordGuideKey.KEY_WORD) || parameters.containsKey(WordGuideKey.KEY_LEMMA) ||
                parameters.containsKey(WordGuideKey.KEY_WORD_NUMBER)) {
                return WordGuideKey(parameters[WordGuideKey.KEY_WORD], parameters[WordGuideKey.KEY_LEMMA], parameters[WordGuideKey.KEY_WORD_NUMBER])
            }
            return UnparsedGuideKey(parameters[UnparsedGuideKey.KEY_TEXT] ?: text)
        }
    }
}
