/*
 * Shows one of four guides (passage, exegetical, word study or topic) as an HTML page in a
 * WebView. Typed text is parsed into a guide key, and reload looks up GuideWebPageCache under the
 * template value plus the key. On a miss, a coroutine makes two calls to the library reports API:
 * it fetches the template's section titles, then generates those sections and turns them into a
 * small page. The panel kind comes from the arguments that newInstance sets, and it picks the
 * template, search hint, title and parse rules. loadJob holds the one load in flight; each reload
 * cancels it first, and it also ends with the view's lifecycle.
 */
package com.solvolio.commonlogos.guides

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.lifecycle.lifecycleScope
import com.lansavio.libraryreportsapi.v1.client.HttpClientLibraryReports
import com.lansavio.libraryreportsapi.v1.models.GenerateRequestDto
import com.lansavio.libraryreportsapi.v1.models.GetTemplateSectionsRequestDto
import com.lansavio.libraryreportsapi.v1.models.ReportKeyDto
import com.lansavio.libraryreportsapi.v1.models.ReportTemplate
import com.lansavio.libraryreportsapi.v1.models.SectionInputDto
import com.lansavio.libraryreportsapi.v1.models.SectionKind
import com.lansavio.libraryreportsapi.v1.models.SectionOutputDto
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.PaneLinkOptions
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.EmptyStateViewManager
import com.solvolio.commonlogos.guides.guidekey.GuideWebKeyManager
import com.solvolio.commonlogos.reading.OfflineGuideMessage
import com.solvolio.commonlogos.reading.ReadingPanelKind
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments
import com.solvolio.commonlogos.reports.ReportsHelper
import com.solvolio.datatypes.CommonDataTypes
import com.solvolio.utility.ParametersDictionary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * The passage, exegetical, word study and topic guides: the sections the library reports API
 * generates for the guide's template and key, shown as a web page (kept in GuideWebPageCache).
 */
class GuideWebPanelFragment : GuidePanelFragment(GuideWebKeyManager()) {

    /**
     * Set in onCreateView; showPage and mainView throw if they run before the view exists.
     */
    private lateinit var webView: WebView
    /**
     * The load started by the latest reload, or null. reload cancels it before doing anything
     * else, so an older result does not replace a newer one.
     */
    private var loadJob: Job? = null

    /**
     * Read from the arguments on every access; it throws when there are no arguments or no panel
     * kind in them.
     */
    private val kind: ReadingPanelKind get() = requireArguments().getSerializable(ARG_PANEL_KIND) as ReadingPanelKind
    /**
     * Passage and exegetical guides need a Bible reference; word study and topic guides take free
     * text.
     */
    private val isPassageGuide get() = kind == ReadingPanelKind.PASSAGE_GUIDE || kind == ReadingPanelKind.EXEGETICAL_GUIDE

    override fun getReadingPanelKind(): ReadingPanelKind = kind

    override val panelTitle: String get() = getString(OfflineGuideMessage.TITLE_BY_PANEL_KIND.getValue(kind))

    override val searchViewHintText: Int
        get() = when (kind) {
            ReadingPanelKind.WORD_STUDY_GUIDE -> R.string.z11_enter_word
            ReadingPanelKind.TOPIC_GUIDE -> R.string.z11_enter_topic
            else -> R.string.enter_passage
        }

    /**
     * The superclass still runs its onCreateView, but its view is discarded; this fragment returns
     * its own layout and keeps the WebView from it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.guide_web_panel_view, container, false)
        webView = view.findViewById(R.id.guide_web_view)
        return view
    }

    override val mainView: View get() = webView

    /**
     * Only passage-style guides react to a tap on the empty state, by opening the verse picker;
     * the other kinds only show a prompt to type.
     */
    override fun createEmptyStateViewManager() =
        EmptyStateViewManager(requireView(), R.attr.textComparisonEmptyStateImage, OfflineGuideMessage.TITLE_BY_PANEL_KIND.getValue(kind),
            R.string.z11_guide_empty_state_description,
            if (isPassageGuide) R.string.guides_empty_state_select_passage else R.string.z11_guide_empty_state_type,
            View.OnClickListener { if (isPassageGuide) showVersePicker() })

    /**
     * The verse map action exists only for passage-style guides, and only in the Bible app
     * configuration.
     */
    override fun hasVerseMapAction() = isPassageGuide && CommonLogosServices.getProductConfiguration().isBibleApp

    /**
     * The subtitle keeps the query as typed, but the key is built from the trimmed text. Example:
     * "  John 3:16 " in a passage guide parses to a ReferenceGuideKey, while "grace" there gives
     * an UnparsedGuideKey, which reload shows as a nothing-found page. A word study key carries
     * only the word, with no lemma or word number.
     */
    override fun onStartParseGuideKeyForQuery(query: String) {
        subtitle = query
        val text = query.trim()
        finishParseGuideKeyForQuery(when (kind) {
            ReadingPanelKind.WORD_STUDY_GUIDE -> WordGuideKey(text, null, null)
            ReadingPanelKind.TOPIC_GUIDE -> UnparsedGuideKey(text)
            else -> CommonDataTypes.getInstance().bibleDataType.currentLocaleFormatInfo.parseReference(text)
                ?.let { ReferenceGuideKey(it) } ?: UnparsedGuideKey(text)
        })
    }

    /**
     * Stores the key before reloading so that reload and the worksheet settings update both see
     * it.
     */
    override fun finishParseGuideKeyForQuery(guideKey: GuideKey) {
        this.guideKey = guideKey
        reload(resourceId, guideKey, PaneLinkOptions.LINK_ON_NAVIGATED, createDefaultNavigationArguments())
        tryToUpdateWorksheetSettings()
    }

    /**
     * A null key shows the empty state. Otherwise the checks run in order: a passage guide without
     * a reference gets the nothing-found page, a cached page is served, or else a network load
     * starts.
     */
    override fun reload(resourceId: String?, guideKey: GuideKey?, defaultLinkOptions: PaneLinkOptions, panelNavigationArguments: ReadingPanelNavigationArguments) {
        // A running load is about to be cancelled and will not reach its own hideWorkingIndicator,
        // so the indicator is hidden here.
        if (loadJob?.isActive == true) hideWorkingIndicator()
        loadJob?.cancel()
        if (guideKey == null) {
            showEmptyStateScreen()
            return
        }
        hideEmptyStateScreen()
        updateNavigationBox()
        val template = TEMPLATES.getValue(kind)
        // The cache key is the template's value, a slash, then the key's string form.
        val pageName = "${template.value}/$guideKey"
        // A passage guide asks for nothing when the typed text is not a passage.
        if (isPassageGuide && guideKey !is ReferenceGuideKey) {
            showPage(nothingFoundPage(guideKey))
            return
        }
        // A cached page is shown at once, with no request.
        GuideWebPageCache.cache.getCachedItem(pageName)?.let {
            showPage(it)
            return
        }
        showWorkingIndicator()
        // The load is tied to the view's lifecycle, so it is cancelled when the view is destroyed.
        // Only a generated page is cached; a nothing-found result is not, so the next reload asks
        // the API again.
        loadJob = viewLifecycleOwner.lifecycleScope.launch {
            val page = withContext(Dispatchers.IO) { generatePage(template, guideKey) }
            hideWorkingIndicator()
            page?.let { GuideWebPageCache.cache.saveToCache(pageName, it, true) }
            showPage(page ?: nothingFoundPage(guideKey))
        }
    }

    /**
     * Loads the HTML string directly, as text/html in UTF-8, with no base URL and no history URL.
     */
    private fun showPage(page: String) = webView.loadDataWithBaseURL(null, page, "text/html", "utf-8", null)

    /**
     * The whole message is HTML-encoded, so any markup in the typed key shows as text.
     */
    private fun nothingFoundPage(guideKey: GuideKey) =
        "<html><body><p>${TextUtils.htmlEncode(getString(R.string.z11_guide_nothing_found, guideKey.render()))}</p></body></html>"

    /** The guide's sections for the key as a page, or null when the API has none for it. */
    private suspend fun generatePage(template: ReportTemplate, guideKey: GuideKey): String? {
        // Returns null when either step comes back empty: no known sections for the template, or
        // no section that could be rendered.
        val client = HttpClientLibraryReports()
        // A reference key is sent in its saved form; every other key is sent as its rendered text.
        val key = if (guideKey is ReferenceGuideKey) ReportKeyDto(uavReference = guideKey.reference.saveToString()) else ReportKeyDto(text = guideKey.render())
        val language = Locale.getDefault().language
        val family = ReportsHelper.getApplicationFamily()
        // Maps each listed section's kind to its title, read from the JSON body. A kind string
        // that matches no SectionKind value is dropped, and when a kind repeats, the later title
        // wins. No body or no sections gives an empty map.
        val titles = client.getTemplateSections(GetTemplateSectionsRequestDto(template, key, language, family))?.body()?.path("sections")
            ?.mapNotNull { section -> SectionKind.values().firstOrNull { it.value == section.path("kind").asText() }?.let { it to section.path("title").asText() } }
            ?.toMap().orEmpty()
        if (titles.isEmpty()) return null
        // Asks for exactly the kinds that the template listed.
        val response = client.generate(GenerateRequestDto(key, language, family, titles.keys.map { SectionInputDto(it) }))
        // A failed response or a missing body gives no sections. Sections carrying an error, and
        // those sectionHtml cannot render, are dropped. A kind absent from titles pairs with a
        // null title.
        val sections = response?.takeIf { it.isSuccessful }?.body()?.sections.orEmpty()
            .filter { it.error == null }.mapNotNull { section -> sectionHtml(section)?.let { html -> Pair(titles[section.kind], html) } }
        if (sections.isEmpty()) return null
        // Example: titles {HEADING: "Overview"} and one rendered heading give
        // <html><body><h2>Overview</h2><h1>…</h1><p>…</p></body></html>. A null or empty title
        // adds no h2.
        return sections.joinToString("", "<html><body>", "</body></html>") { (title, html) ->
            if (title.isNullOrEmpty()) html else "<h2>${TextUtils.htmlEncode(title)}</h2>$html"
        }
    }

    /**
     * Returns null when the section's payload is missing, its list is empty, or its kind is not
     * one of the five handled here; the section then drops out of the page. Plain fields are
     * HTML-encoded, and rich text goes through plainText.
     */
    private fun sectionHtml(section: SectionOutputDto): String? = when (section.kind) {
        SectionKind.HEADING -> section.heading?.let { "<h1>${encode(it.title)}</h1><p>${plainText(it.descriptionRichText)}</p>" }
        SectionKind.KEYARTICLE -> section.keyArticle?.let { "<p>${plainText(it.contentRichText)}</p>" }
        SectionKind.PASSAGES -> section.passages?.items?.takeIf { it.isNotEmpty() }?.joinToString("", "<ul>", "</ul>") {
            "<li><b>${encode(it.reference?.text)}</b> <i>${encode(it.resource?.title)}</i>: ${plainText(it.contentRichText)}</li>"
        }
        // Each dictionary group shows only its first item's article link title.
        SectionKind.DICTIONARIES -> section.dictionaries?.items?.takeIf { it.isNotEmpty() }?.joinToString("", "<ul>", "</ul>") { group ->
            "<li><b>${encode(group.title)}</b> <i>${encode(group.resource?.title)}</i>: ${encode(group.items?.firstOrNull()?.articleLink?.title)}</li>"
        }
        SectionKind.FROMYOURLIBRARY -> section.fromYourLibrary?.items?.takeIf { it.isNotEmpty() }?.joinToString("", "<ul>", "</ul>") { "<li>${encode(it.title)}</li>" }
        else -> null
    }

    /**
     * A null value becomes an empty string before encoding.
     */
    private fun encode(text: String?) = TextUtils.htmlEncode(text.orEmpty())

    /** The text of a rich-text fragment's runs (their Text attributes are already escaped). */
    private fun plainText(richText: String?) = RUN_TEXT.findAll(richText.orEmpty()).joinToString("") { it.groupValues[1] }

    override val favoritesTitle: String? get() = "$panelTitle: $historyTitle"

    /**
     * Null when no key is open. Otherwise it records the template value and the key's saved
     * parameters as a string.
     */
    override val favoritesDictionary: ParametersDictionary?
        get() = guideKey?.let { key ->
            ParametersDictionary().also {
                it[""] = "Guides"
                it["TemplateName"] = TEMPLATES.getValue(kind).value
                it["Key"] = key.save().toString()
            }
        }

    /**
     * A private preferences file named after TAG, so every instance of this class shares it.
     */
    override val preferences: SharedPreferences
        get() = requireContext().getSharedPreferences(TAG, Context.MODE_PRIVATE)

    companion object {
        private const val TAG = "GuideWebPanelFragment"
        private const val ARG_PANEL_KIND = "PanelKind"
        // Captures the value of each Run's Text attribute for plainText. Example: <Run Text="In
        // the"/><Run Text=" beginning"/> gives "In the beginning".
        private val RUN_TEXT = Regex("<Run\\s+Text=\"([^\"]*)\"")

        // Every kind this fragment is created with must be here; getValue throws for any other
        // kind, in reload and in favoritesDictionary.
        private val TEMPLATES = mapOf(
            ReadingPanelKind.PASSAGE_GUIDE to ReportTemplate.PASSAGE_GUIDE,
            ReadingPanelKind.EXEGETICAL_GUIDE to ReportTemplate.EXEGETICAL_GUIDE,
            ReadingPanelKind.WORD_STUDY_GUIDE to ReportTemplate.BIBLE_WORD_STUDY,
            ReadingPanelKind.TOPIC_GUIDE to ReportTemplate.TOPIC_GUIDE
        )

        // Stores the panel kind in the arguments, where the kind property reads it back.
        fun newInstance(panelKind: ReadingPanelKind) =
            GuideWebPanelFragment().apply { arguments = Bundle().apply { putSerializable(ARG_PANEL_KIND, panelKind) } }
    }
}
