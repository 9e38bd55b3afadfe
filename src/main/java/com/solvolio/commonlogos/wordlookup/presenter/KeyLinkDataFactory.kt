/*
 * Turns each word-lookup entry into the content of its matching key link target. The public method
 * returns one KeyLinkResultData per input entry, in input order. For each entry with a study key,
 * the private overload picks a headword and language and asks the prioritized resources that are
 * stored locally. If none of them succeeds, it sends one remote request, and the public method
 * then reads the matched position and rich text. Local requests use the key link manager fetched
 * when this object is built, while the remote request fetches a new one.
 */
package com.solvolio.commonlogos.wordlookup.presenter

import android.util.Log
import com.solvolio.architecture.SinaiLock
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.homepage.domain.factory.client.PreferredResourceListManager
import com.solvolio.commonlogos.wordlookup.model.WordData
import com.solvolio.datatypes.ILemmaReference
import com.solvolio.digitallibrary.KeyLinkError
import com.solvolio.digitallibrary.KeyLinkManager
import com.solvolio.digitallibrary.KeyLinkRequest
import com.solvolio.digitallibrary.KeyLinkResult
import com.solvolio.digitallibrary.KeyLinkResultData
import com.solvolio.digitallibrary.LibraryCatalog
import com.solvolio.richtext.RichTextUtility
import com.solvolio.utility.StringUtility
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.StandardWorkState

class KeyLinkDataFactory {

    private val libraryCatalog: LibraryCatalog = CommonLogosServices.getLibraryCatalog()
    private val keyLinkManager: KeyLinkManager =
        LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext())

    /**
     * Output stays index-aligned with data. An entry without a study key gets three empty strings,
     * while a failed or missing lookup gets three nulls, so callers can tell the two cases apart.
     */
    fun getKeyLinkData(data: List<WordData>): List<KeyLinkResultData> {
        val stringDataList = mutableListOf<KeyLinkResultData>()

        for (wordData in data) {
            val wordStudyKey = wordData.wordStudyKey
            if (wordStudyKey == null) {
                stringDataList.add(KeyLinkResultData("", "", ""))
                continue
            }

            val keyLinkResult = getKeyLinkData(wordData)
            if (keyLinkResult != null && keyLinkResult.error == KeyLinkError.SUCCESS) {
                val resourceId = keyLinkResult.textRange.start.resource.resourceId
                // The lock keyed by the matched resource's id is held while the range's rich text
                // is read and its start position is saved.
                SinaiLock.lock(resourceId ?: "").use {
                    val ktrStart = keyLinkResult.textRange.start
                    val content = RichTextUtility.removeRichTextMargin(
                        keyLinkResult.textRange.getRichTextContent(
                            StandardWorkState()
                        )
                    )
                    // Only the start position of the matched range is saved, not the whole range.
                    val keyTextRange = ktrStart.saveToString()
                    stringDataList.add(KeyLinkResultData(resourceId, keyTextRange, content))
                }
            } else {
                stringDataList.add(KeyLinkResultData(null, null, null))
            }
        }

        return stringDataList

    }

    /**
     * Callers pass only entries whose wordStudyKey is non-null. The result is null only when no
     * local request ran and the headword is null or empty. Otherwise it is the last result
     * obtained, which may carry a non-success error.
     */
    private fun getKeyLinkData(wordData: WordData): KeyLinkResult? {
        var headWord: String? = wordData.wordStudyKey.lemma
        var language: String = getLanguageProperty(wordData)
        var keyLinkResult: KeyLinkResult? = null

        // If the lemma string loads as a lemma reference, that reference's text and language
        // replace both the raw lemma and the language taken from the word properties.
        val reference: ILemmaReference? =
            LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext())
                .tryLoadReference(wordData.wordStudyKey.lemma) as ILemmaReference?
        if (reference != null) {
            headWord = reference.getText()
            language = reference.getLanguage()
        }

        // take the results from the FIRST resource that returns a VALID result.
        // otherwise, will try to keylink on the server.
        var resourceList =
            PreferredResourceListManager.getPrioritizedResourcesForHeadWord(language)

        // Try the local keylinks first
        for (resource in resourceList) {
            // Resources not stored locally are skipped. keyLinkResult survives across iterations,
            // so a failed result from an earlier resource stays in place until a later request
            // replaces it.
            if (libraryCatalog.isResourceLocal(resource)) {
                Log.i(
                    "KeyLinkDataFactory",
                    "Trying local keylink for $headWord in resource $resource"
                )
                val keyLinkResource =
                    LogosServices.getOpenResourceHelper().openResource(resource, false)
                if (keyLinkResource != null && !StringUtility.isNullOrEmpty(headWord)) {
                    val keyLinkRequest = KeyLinkRequest(keyLinkResource, headWord, language)
                    keyLinkResult = keyLinkManager.keyLink(keyLinkRequest)
                }
            }

            // The resource list is in priority order, so the first success wins and later
            // resources are never asked.
            if (keyLinkResult != null && keyLinkResult.error == KeyLinkError.SUCCESS) {
                break
            }
        }

        // If we didn't get local keylinks then try the remote keylinks
        if (keyLinkResult == null || keyLinkResult.error != KeyLinkError.SUCCESS) {
            // A null resource in the request is how the remote key link is asked for; an empty
            // headword skips it and keeps whatever the local loop left.
            if (!StringUtility.isNullOrEmpty(headWord)) {
                Log.i(
                    "KeyLinkDataFactory",
                    "No local keylink results for $headWord so trying a remote keylink"
                )
                val keyLinkRequest = KeyLinkRequest(null, headWord, language);
                keyLinkResult =
                    LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext())
                        .keyLink(keyLinkRequest)
            } else {
                Log.i("KeyLinkDataFactory", "Headword is null")
            }
        }

        return keyLinkResult
    }

    /**
     * Returns the value of the first property named "language". For example, a property with value
     * "el" gives "el", while a null property array or no such property gives "en".
     */
    private fun getLanguageProperty(wordData: WordData): String {
        val languageProperty =
            wordData.wordProperties?.find { it.property == "language" }
                ?.value
        return languageProperty ?: "en"
    }

    companion object
}
