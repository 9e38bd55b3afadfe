/*
 * Displays one Factbook entry as a page and sends its actions to an optional presenter.
 * newInstance stores the entry in the fragment arguments, onCreate reads it back, and onCreateView
 * binds it to the views, hiding the description and key article when their text is null or empty.
 * Rich-text links go to a handler built with the parent fragment, so the page must be a child of
 * WordLookupFragment. Buttons and the bottom-sheet menu call the presenter and do nothing while it
 * is null.
 */
package com.solvolio.commonlogos.wordlookup.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.solvolio.architecture.bottomsheet.LansavioBottomSheetDialog
import com.solvolio.architecture.bottomsheet.LansavioBottomSheetItem
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.DebouncedOnClickListener
import com.solvolio.commonlogos.databinding.FragmentWordLookupFactbookPageBinding
import com.solvolio.commonlogos.wordlookup.model.FactbookData
import com.solvolio.commonlogos.wordlookup.presenter.WordLookupPresenter

class FactbookDataFragment : Fragment(), WordLookupResultsPagerAdapter.IPositionHelper {

    /**
     * Set from outside this class; while it is null, every click handler and menu action here does
     * nothing because each call is made with a safe call.
     */
    var presenter: WordLookupPresenter? = null
    private lateinit var factbookData: FactbookData
    /**
     * Declared lateinit and never assigned in this class, so the code that owns the pager must set
     * it before anything reads it, or the read throws UninitializedPropertyAccessException.
     */
    override lateinit var positionHelper: PositionHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the arguments lack a parcel under KEY_FACTBOOK_DATA, so instances should come
        // from newInstance. Because this runs in onCreate, factbookData is set before onCreateView
        // uses it.
        factbookData = requireArguments().getParcelable(KEY_FACTBOOK_DATA)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentWordLookupFactbookPageBinding.inflate(inflater, container, false)
        binding.apply {
            articleIcon.setImageResource(factbookData.iconId)
            articleTitle.text = factbookData.title
            articleSubtitle.text = factbookData.subtitle

            // The settings model is fetched once with the application context and applied to both
            // rich-text views.
            val context = requireContext().applicationContext
            val settingsModel = LogosServices.getSettingsModel(context)
            description.setRichText(factbookData.description)
            description.setSettings(settingsModel)
            description.visibility = if (factbookData.description.isNullOrEmpty()) View.GONE else View.VISIBLE
            // The cast throws ClassCastException unless the parent fragment is a
            // WordLookupFragment.
            description.setOnRichTextLinkClickedListener(WordLookupRichTextLinkHandler(
                requireContext(),
                parentFragment as WordLookupFragment
            ))
            keyArticle.apply {
                setRichText(factbookData.keyArticle)
                setSettings(settingsModel)
                visibility = if (factbookData.keyArticle.isNullOrEmpty()) View.GONE else View.VISIBLE
                setOnRichTextLinkClickedListener(WordLookupRichTextLinkHandler(
                    requireContext(),
                    parentFragment as WordLookupFragment
                ))
            }
            // The heading uses the same null-or-empty test as keyArticle, so it never appears
            // without its body.
            keyArticleTitle.visibility = if (factbookData.keyArticle.isNullOrEmpty()) View.GONE else View.VISIBLE
            openFactbookPage.setOnClickListener {
                presenter?.onFactbook(factbookData.uavReference)
            }
            // The label inserts lookupText into the string resource, and the click opens the
            // disambiguation page for that same text.
            showAllEntries.text = getString(R.string.word_lookup_show_all_entries_for, factbookData.lookupText)
            showAllEntries.setOnClickListener {
                presenter?.onFactbookDisambiguationPage(factbookData.lookupText)
            }
            kebab.setOnClickListener(DebouncedOnClickListener {
                showMenu()
            })
        }
        return binding.root
    }

    private fun showMenu() {
        // Open and show-all repeat the page's buttons. Search uses title, not lookupText, and the
        // last item passes true to preferFactbook.
        val menuItems = listOf(
            LansavioBottomSheetItem(
                R.string.word_lookup_open_factbook,
                onClickAction = {
                    presenter?.onFactbook(factbookData.uavReference)
                }
            ),
            LansavioBottomSheetItem(
                R.string.word_lookup_search_for_word,
                onClickAction = {
                    presenter?.onSearch(WordLookupActionInfo(factbookData.title))
                }
            ),
            LansavioBottomSheetItem(
                R.string.word_lookup_show_all_entries_for_word,
                onClickAction = {
                    presenter?.onFactbookDisambiguationPage(factbookData.lookupText)
                }
            ),
            LansavioBottomSheetItem(
                R.string.word_lookup_prefer_factbook,
                onClickAction = {
                    presenter?.preferFactbook(true)
                }
            ),
        )
        LansavioBottomSheetDialog(
            requireContext(),
            menuItems,
            factbookData.title
        ).show()
    }

    companion object {

        private const val KEY_FACTBOOK_DATA = "factbookData"

        /**
         * This is the only creation path that supplies the argument onCreate requires. The entry
         * survives fragment recreation because it lives in the arguments Bundle.
         */
        fun newInstance(factbookData: FactbookData): FactbookDataFragment {
            val fragment = FactbookDataFragment()
            val args = Bundle()
            args.putParcelable(KEY_FACTBOOK_DATA, factbookData)
            fragment.arguments = args
            return fragment
        }
    }
}
