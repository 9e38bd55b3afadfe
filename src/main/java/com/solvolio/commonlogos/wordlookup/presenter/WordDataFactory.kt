/*
 * Builds the word list for a highlighted range of an open resource. It uses the online lookup
 * service when connected and the local lookup otherwise. When the lookup returns nothing, or fewer
 * entries than the highlighted text has words, it makes up entries for the missing words. Each
 * made-up entry uses the raw word as its lemma and a language guessed from the range's rich text.
 */
package com.solvolio.commonlogos.wordlookup.presenter

import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.wordlookup.model.LocalWordLookup
import com.solvolio.commonlogos.wordlookup.model.WordData
import com.solvolio.commonlogos.wordlookup.model.WordLookupService
import com.solvolio.commonlogos.wordlookup.viewinterface.IWordLookup
import com.solvolio.utility.ConnectivityUtility
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.StandardWorkState

class WordDataFactory {

    /**
     * Retrieves Word Lookup Data for the specified resource text range
     * If there is no data for the resource, one will be created.
     *
     * @param initialLookupText String representing initial text of the highlighted data
     * @return The list of word data
     */
    fun getWordData(
        resourceId: String,
        resourceTextRange: String,
        initialLookupText: String,
    ): List<WordData>? {
        // The !! makes a resource that cannot be opened throw here instead of returning null.
        val resource = LogosServices.getOpenResourceHelper().openResource(resourceId)!!
        val lookupRange = resource.loadTextRangeFromString(resourceTextRange)
        val wordLookup: IWordLookup =
            if (ConnectivityUtility.isConnected()) WordLookupService(resource)
            else LocalWordLookup(ApplicationUtility.getApplicationContext())

        // The lookup is closed as soon as its query returns. The result is copied into a mutable
        // list so that made-up entries can be appended to it.
        var wordLookupDataList: MutableList<WordData>? = wordLookup.use {
            wordLookup.getWordLookupData(
                lookupRange,
                resourceId
            )?.toMutableList()
        }

        val strippedInitialText = initialLookupText
            .trim { it <= ' ' }             // removes leading/trailing whitespace
            .replace("[^\\p{L} ]".toRegex(), "") // removes all non-letter characters while maintaining spaces
        // For example, "in the beginning," becomes "in the beginning" and splits into three words,
        // which are compared against the number of lookup entries.
        val lookupWords = strippedInitialText.split("\\s+".toRegex())
        // If the lookup gave nothing and the range could not be loaded, the null or empty result
        // is returned as is.
        if (wordLookupDataList.isNullOrEmpty()) {
            if (lookupRange != null) {
                val rangeRichText: String = lookupRange.getRichTextContent(StandardWorkState())
                wordLookupDataList = createWordDataFromLookupWords(rangeRichText, lookupWords).toMutableList()
            }
        } else if (wordLookupDataList.size < lookupWords.size) {
            // Each returned entry's text removes one matching word. For example, if the lookup
            // returned only "the" for [in, the, beginning], then "in" and "beginning" are made up
            // and appended after the service's entries.
            val remainingWords = lookupWords.toMutableList()
            for (wordData in wordLookupDataList) {
                if (wordData.text != null) {
                    remainingWords.remove(wordData.text.toString())
                }
            }

            val rangeRichText: String = lookupRange!!.getRichTextContent(StandardWorkState())
            wordLookupDataList.addAll(createWordDataFromLookupWords(rangeRichText, remainingWords))
        }

        return wordLookupDataList
    }

    /**
     * Hebrew markup wins over Greek if both appear, and English is the default. Every word gets
     * that same language, and each word serves as both surface text and lemma.
     */
    private fun createWordDataFromLookupWords(richTextFromRange: String, words: List<String>) : List<WordData> {
        var language = "en"
        if (richTextFromRange.contains("xml:lang=\"he\"")) {
            language = "he"
        } else if ((richTextFromRange.contains("xml:lang=\"el\""))) {
            language = "el"
        }

        val wordPropertyList: Collection<WordData.WordProperty> = listOf(
            WordData.WordProperty().apply {
                this.property = "language"
                this.value = language
            }
        )

        return words.map { word ->
            WordData().apply {
                // Each entry gets its own array, but all entries share the same WordProperty
                // object.
                this.wordProperties = wordPropertyList.toTypedArray()
                this.wordStudyKey = WordData.WordStudyKey().apply {
                    this.surfaceText = word
                    this.lemma = word
                }
            }
        }
    }
}
