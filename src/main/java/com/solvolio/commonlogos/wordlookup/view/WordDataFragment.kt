/*
 * Builds one word card from the arguments Bundle that newInstance fills, so the card's content
 * lives only in those strings. The presenter and positionHelper are set from outside after the
 * fragment is constructed. Each button forwards its word or key link to the presenter and does
 * nothing while presenter is null. Parts with no data are hidden rather than left empty.
 */
package com.solvolio.commonlogos.wordlookup.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.databinding.FragmentWordLookupWordPageBinding
import com.solvolio.commonlogos.wordlookup.presenter.WordLookupPresenter
import com.solvolio.digitallibrary.KeyLinkResultData

/**
 * One word card of the word lookup: the word, its lemma and properties (gloss, morph...), and the
 * key-linked lexicon entry, with open-entry, search and word-study actions.
 */
class WordDataFragment : Fragment(), WordLookupResultsPagerAdapter.IPositionHelper {

    var presenter: WordLookupPresenter? = null
    /**
     * Must be assigned before it is read; nothing restores it from the arguments.
     */
    override lateinit var positionHelper: PositionHelper

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val lookupWord = args.getString(KEY_TEXT)
        val lemma = args.getString(KEY_LEMMA)
        val properties = args.getStringArrayList(KEY_PROPERTIES).orEmpty()
        // Each key-link string may be null when newInstance got no key link, and the card then
        // treats the entry as missing.
        val keyLink = KeyLinkResultData(args.getString(KEY_LINK_RESOURCE_ID), args.getString(KEY_LINK_POSITION), args.getString(KEY_LINK_PREVIEW))
        val info = WordLookupActionInfo(lookupWord, lemma, args.getString(KEY_WORD_NUMBER), args.getString(KEY_SURFACE_TEXT), keyLink)

        val binding = FragmentWordLookupWordPageBinding.inflate(inflater, container, false)
        binding.apply {
            wordText.text = lookupWord
            // The lemma is first tried as a data-type reference and shown as its plain text in the
            // current locale. When it does not load, the raw lemma string is shown.
            wordLemma.text = lemma?.let { LogosServices.getDataTypeManager(requireContext()).tryLoadReference(it)?.renderCurrentLocalePlainText() } ?: lemma
            wordLemma.visibility = if (lemma.isNullOrEmpty()) View.GONE else View.VISIBLE
            wordProperties.text = properties.joinToString("\n")
            wordProperties.visibility = if (properties.isEmpty()) View.GONE else View.VISIBLE

            // Whether a lexicon entry exists is decided by its preview text alone.
            val hasEntry = !keyLink.previewText.isNullOrEmpty()
            lexiconEntry.setRichText(keyLink.previewText)
            lexiconEntry.setSettings(LogosServices.getSettingsModel(requireContext().applicationContext))
            lexiconEntry.visibility = if (hasEntry) View.VISIBLE else View.GONE
            (parentFragment as? WordLookupFragment)?.let {
                lexiconEntry.setOnRichTextLinkClickedListener(WordLookupRichTextLinkHandler(requireContext(), it))
            }
            // Opening the entry also needs the id of the resource the entry lives in.
            openEntry.visibility = if (hasEntry && keyLink.resourceId != null) View.VISIBLE else View.GONE
            openEntry.setOnClickListener { presenter?.onLookup(keyLink) }
            searchWord.setOnClickListener { presenter?.onSearch(info) }
            // A word study needs a lemma, just as the lemma line does.
            wordStudy.visibility = if (lemma.isNullOrEmpty()) View.GONE else View.VISIBLE
            wordStudy.setOnClickListener { presenter?.onWordStudy(info) }
        }
        return binding.root
    }

    companion object {
        private const val KEY_TEXT = "text"
        private const val KEY_LEMMA = "lemma"
        private const val KEY_WORD_NUMBER = "wordNumber"
        private const val KEY_SURFACE_TEXT = "surfaceText"
        private const val KEY_PROPERTIES = "properties"
        private const val KEY_LINK_RESOURCE_ID = "keyLinkResourceId"
        private const val KEY_LINK_POSITION = "keyLinkPosition"
        private const val KEY_LINK_PREVIEW = "keyLinkPreview"

        /**
         * Properties are shown as "Property: value" lines, with their rich-text markup left out.
         */
        fun newInstance(text: String?, lemma: String?, wordNumber: String?, surfaceText: String?,
                        properties: List<Pair<String, String>>, keyLink: KeyLinkResultData?): WordDataFragment =
            WordDataFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_TEXT, text)
                    putString(KEY_LEMMA, lemma)
                    putString(KEY_WORD_NUMBER, wordNumber)
                    putString(KEY_SURFACE_TEXT, surfaceText)
                    // Markup is cut by removing every <...> span, and then the value is trimmed:
                    // ("Gloss", "<b>love</b> ") becomes "Gloss: love". Lines are stored already
                    // joined, ready to be shown one per line.
                    putStringArrayList(KEY_PROPERTIES, ArrayList(properties.map { (name, value) ->
                        "$name: ${value.replace(Regex("<[^>]*>"), "").trim()}"
                    }))
                    putString(KEY_LINK_RESOURCE_ID, keyLink?.resourceId)
                    putString(KEY_LINK_POSITION, keyLink?.resourcePosition)
                    putString(KEY_LINK_PREVIEW, keyLink?.previewText)
                }
            }
    }
}
