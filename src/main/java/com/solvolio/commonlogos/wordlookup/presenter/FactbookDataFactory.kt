/*
 * Turns a word-lookup selection into a list of Factbook entries. getFactbookData first checks the
 * remote flag, the license, the resource language and connectivity. If the selection's rich text
 * carries usable lemma references, it generates one article for a chosen lemma. Otherwise it asks
 * the autocomplete service for a suggestion and generates an article for each returned reference.
 * getFactbookArticle requests heading and key-article sections and builds a FactbookData only when
 * the heading is complete.
 */
package com.solvolio.commonlogos.wordlookup.presenter

import com.lansavio.libraryreportsapi.v1.client.HttpClientLibraryReports
import com.lansavio.libraryreportsapi.v1.models.AutocompleteRequestDto
import com.lansavio.libraryreportsapi.v1.models.GenerateRequestDto
import com.lansavio.libraryreportsapi.v1.models.ReportKeyDto
import com.lansavio.libraryreportsapi.v1.models.SectionInputDto
import com.lansavio.libraryreportsapi.v1.models.SectionKind
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.ResourceRichTextUtility
import com.solvolio.commonlogos.firebase.OurFirebaseRemoteConfig
import com.solvolio.commonlogos.reports.ReportsHelper
import com.solvolio.commonlogos.wordlookup.model.FactbookData
import com.solvolio.datatypes.ILemmaReference
import com.solvolio.datatypes.IMorphReference
import com.solvolio.datatypes.RichTextReference
import com.solvolio.digitallibrary.LicenseManager
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.digitallibrary.ResourceInfo
import com.solvolio.richtext.RichTextSerializer
import com.solvolio.utility.ConnectivityUtility

import java.util.Locale

internal class FactbookDataFactory {

    /**
     * Shared by every instance, so all factories reuse one HTTP client, catalog and serializer.
     */
    companion object {
        private val libraryReportsClient = HttpClientLibraryReports()
        private val libraryCatalog = CommonLogosServices.getLibraryCatalog()
        private val serializer: RichTextSerializer =
            ResourceRichTextUtility.getDefaultResourceSerializer()
        private val ignoredPartsOfSpeech =
            listOf("preposition", "conjunction", "article")

        /**
         * Matched by exact, case-sensitive string equality against the language from
         * getResourceLanguage.
         */
        private val SUPPORTED_FACTBOOK_LANGUAGES = listOf(
            "en", "es", "de", "pt", "ko", "fr", "zh", "zh-Hant", "zh-Hans", "el", "he", "arc", "x-tl"
        )
    }

    suspend fun getFactbookData(
        text: String,
        resourceId: String,
        selectionRichText: String?,
    ): List<FactbookData> {
        val resourceLanguage = getResourceLanguage(resourceId)

        if (!OurFirebaseRemoteConfig.isFactbookWordlookupEnabled())
            return listOf()

        // Any failed gate yields an empty list rather than an error, so callers just see no
        // entries.
        if (!LicenseManager.getInstance().isFactbookFeatureUnlocked || !isFactbookSupportsLanguage(resourceLanguage)
            || !ConnectivityUtility.isConnected()
        ) return emptyList()

        // Example: lemmas [A, B] with morphs [preposition, noun] give index 1, so B is used. If
        // every part of speech is ignored, index is -1 and the first lemma is used. Morph and
        // lemma lists are matched by position, which is why differing counts abandon this path.
        val strongsNumber =
            if (selectionRichText.isNullOrEmpty()) null else {
                val elements = serializer.readRichTextFromXml(selectionRichText, null)
                val references = elements.mapNotNull { (it as? RichTextReference)?.reference }
                val lemmaReferences = references.mapNotNull { it as? ILemmaReference }
                if (lemmaReferences.isEmpty()) null else {
                    val morphReferences = references.mapNotNull { it as? IMorphReference }
                    if (lemmaReferences.size != morphReferences.size) null else {
                        // Use the lemma of the first word whose part of speech isn't ignored
                        val index = morphReferences.indexOfFirst {
                            !ignoredPartsOfSpeech.contains(it.partOfSpeech.name)
                        }
                        lemmaReferences.getOrNull(if (index == -1) 0 else index)?.saveToString()
                    }
                }
            }
        // Returns at most one entry and skips the autocomplete call entirely.
        strongsNumber?.let {
            // Load the article for the Strong's number directly
            return listOfNotNull(getFactbookArticle(text, strongsNumber))
        }
        // limit = 1 asks the service for a single suggestion, so this path normally generates one
        // article.
        val autocompleteRequest = AutocompleteRequestDto(
            text = text,
            language = resourceLanguage,
            limit = 1,
        )
        val autocompleteResult =
            libraryReportsClient.autocomplete(autocompleteRequest)
        // A missing response, body or items list throws instead of returning empty. Items without
        // a uavReference are dropped, and an empty items list yields an empty result.
        val suggestionUavReferences = autocompleteResult?.body()?.items?.mapNotNull {
            it.reportKey.uavReference
        } ?: throw RuntimeException(
            "Error getting Factbook items from server for wordlookup text " +
                    "'${text}'",
        )
        // References whose generated heading is incomplete are dropped rather than failing the
        // lookup.
        val factbookDatas =
            suggestionUavReferences.mapNotNull { uavReference ->
                getFactbookArticle(text, uavReference)
            }
        return factbookDatas
    }

    private suspend fun getFactbookArticle(
        text: String,
        uavReference: String,
    ): FactbookData? {
        // The report is requested in the UI locale's language tag, while autocomplete uses the
        // resource's language.
        val generateRequest = GenerateRequestDto(
            key = ReportKeyDto(uavReference = uavReference),
            language = getUiLanguage(),
            applicationFamily =
                ReportsHelper.getApplicationFamily(),
            sections = listOf(
                SectionInputDto(SectionKind.HEADING),
                SectionInputDto(SectionKind.KEYARTICLE),
            ),
        )
        val generateResponse =
            libraryReportsClient.generate(generateRequest)
        // Each section is found by kind from the same response. The first match wins, and a
        // missing section leaves its value null.
        val heading = generateResponse?.body()?.sections
            ?.firstOrNull { it.kind == SectionKind.HEADING }?.heading
        val keyArticle = generateResponse?.body()?.sections
            ?.firstOrNull { it.kind == SectionKind.KEYARTICLE }?.keyArticle
        // Only title, icon and subtitles are required; description and keyArticle may still be
        // null in the result.
        return if (heading?.title != null &&
            heading.icon != null &&
            heading.subtitles != null
        ) {
            val symbolShortName =
                ReportsHelper.getSuggestionKindIcon(heading.icon)
            FactbookData(
                lookupText = text,
                uavReference = uavReference,
                title = heading.title,
                subtitle =
                    heading.subtitles.filter { it.text.isNullOrEmpty().not() }
                        .map { it.text }
                        .joinToString(separator = ", "),
                iconId = symbolShortName,
                description = heading.descriptionRichText,
                keyArticle = keyArticle?.contentRichText,
            )
        } else null
    }

    private fun getResourceLanguage(resourceId: String): String {
        val resourceInfo: ResourceInfo? =
            libraryCatalog.getResourceInfo(
                resourceId,
                ResourceFieldSet(ResourceField.LANGUAGES),
            )
        // Uses the catalog's first non-empty language. With no info or only empty entries, it
        // falls back to the device locale's language code, such as "en".
        return resourceInfo?.languages?.firstOrNull { it.isNotEmpty() }
            ?: Locale.getDefault().language
    }

    private fun isFactbookSupportsLanguage(lang: String): Boolean {
        return SUPPORTED_FACTBOOK_LANGUAGES.contains(lang)
    }

    /**
     * Full language tag such as "en-US", unlike the bare code used for the resource fallback.
     */
    private fun getUiLanguage(): String {
        return Locale.getDefault().toLanguageTag()
    }
}
