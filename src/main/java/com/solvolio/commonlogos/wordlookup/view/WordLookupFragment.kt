/*
 * Shows a non-modal dialog of word lookup results for a text selection, paging through them in a
 * ViewPager. newInstance packs the lookup word, resource id, text range and optional rich text
 * into the arguments, and onCreate reads them back. onViewCreated builds the pager adapter and
 * asks the presenter to load cards. The presenter reports back through
 * onLoadWordLookupCardsCompleted or onError. The host should call setGravity before the dialog is
 * created and setHeight before onStart, because those callbacks read the stored values.
 */
package com.solvolio.commonlogos.wordlookup.view

import android.app.Dialog
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.SelectionActionPopup
import com.solvolio.commonlogos.resourcedisplay.IWordLookupFragment
import com.solvolio.commonlogos.wordlookup.model.FactbookData
import com.solvolio.commonlogos.wordlookup.model.WordData
import com.solvolio.commonlogos.wordlookup.presenter.WordLookupPresenter
import com.solvolio.commonlogos.wordlookup.viewinterface.IWordLookupView
import com.solvolio.digitallibrary.KeyLinkResultData
import com.solvolio.utility.android.CrashUtility
import java.util.regex.Pattern

class WordLookupFragment : DialogFragment(), IWordLookupFragment, IWordLookupView {

    /**
     * Built with the fragment itself as its view, so it lives as long as this fragment instance.
     */
    private val presenter = WordLookupPresenter(this)

    private lateinit var initialLookupText: String
    private lateinit var resourceId: String
    private lateinit var resourceTextRange: String
    private var selectionRichText: String? = null
    /**
     * Stays 0 unless setGravity runs before onCreateDialog, which passes this value to the window.
     */
    private var gravity: Int = 0
    private var popup: SelectionActionPopup? = null
    /**
     * Base height in pixels that onStart scales; if setHeight is never called the window is laid
     * out 0 pixels tall.
     */
    private var height: Int = 0

    private lateinit var wordLookupProgress: ProgressBar
    private lateinit var wordLookupResultsPager: ViewPager
    private lateinit var wordLookupResultsAdapter: WordLookupResultsPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CrashUtility.logMessage(Log.DEBUG, TAG, "reading_selection_wordlookupfragment_oncreate")
        // The not-null assertions throw if an argument is missing; newInstance always stores these
        // three as non-null strings, while the rich text may be null and is read without
        // assertion.
        initialLookupText = requireArguments().getString(WORD_LOOKUP_EXTRA)!!
        resourceId = requireArguments().getString(RESOURCE_ID_EXTRA)!!
        resourceTextRange = requireArguments().getString(RESOURCE_TEXT_RANGE_EXTRA)!!
        selectionRichText = arguments?.getString(SELECTION_RICH_TEXT_EXTRA)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_word_lookup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        wordLookupProgress = view.findViewById(R.id.word_lookup_progress)
        wordLookupResultsPager = view.findViewById(R.id.word_data_results)

        // The adapter gets the factbook preference at creation; preferFactbook later pushes
        // changes into it.
        wordLookupResultsAdapter = WordLookupResultsPagerAdapter(childFragmentManager,
            presenter,
            initialLookupText,
            presenter.isFactbookPreferred())
        wordLookupResultsPager.adapter = wordLookupResultsAdapter
        wordLookupResultsPager.pageMargin =
            resources.getDimensionPixelSize(R.dimen.word_lookup_page_gap)
        // Loading starts only after the progress bar and pager are bound, since the completion and
        // error callbacks use both.
        startLoadingWordLookup()
    }

    override fun onStart() {
        super.onStart()
        requireDialog().window?.run{
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Width fills the parent and height is a fraction of the stored height: with height
            // 1000 the window is 510 pixels in landscape and 340 in portrait, with toInt
            // truncating any fraction.
            setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                (height.toFloat() * if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE )  0.51F else 0.34F).toInt()
            )
        }
    }

    override fun setGravity(gravity: Int) {
        this.gravity = gravity
    }

    override fun setHeight(height: Int) {
        this.height = height
    }

    override fun setPopup(popup: SelectionActionPopup) {
        this.popup = popup
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AppCompatDialog(activity).apply{
            window?.run{
                // Not-touch-modal lets touches outside the dialog reach the windows behind it, and
                // watch-outside-touch still reports those touches to this dialog; clearing
                // dim-behind leaves the content behind undimmed.
                setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
                setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH)
                clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                // The value is read here, so setGravity has no effect once the dialog exists.
                setGravity(this@WordLookupFragment.gravity)
            }
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        }

    }

    override fun preferFactbook(first: Boolean) {
        wordLookupResultsAdapter.updateFactbookFirst(first)
    }

    /**
     * Dismisses first, then, if a popup was set, hides it and clears its selection.
     */
    override fun dismissWordLookup() {
        dismissAllowingStateLoss()
        popup?.run{
            hidePopup()
            dismissSelection()
        }
    }

    /**
     * Both dismissal paths cancel the presenter's lookup before the dialog goes away, including
     * the dismiss triggered by onError.
     */
    override fun dismissAllowingStateLoss() {
        presenter.cancelLookup()
        super.dismissAllowingStateLoss()
    }

    override fun dismiss() {
        presenter.cancelLookup()
        super.dismiss()
    }

    fun showWordLookupProgress() {
        wordLookupProgress.visibility = View.VISIBLE
    }


    fun hideWordLookupProgress() {
        wordLookupProgress.visibility = View.GONE
        // The results pager is made visible only here, once loading has finished.
        wordLookupResultsPager.visibility = View.VISIBLE
    }

    private fun startLoadingWordLookup() {
        showWordLookupProgress()
        presenter.loadWordLookupCards(resourceId, resourceTextRange, initialLookupText, selectionRichText)
    }

    override fun onLoadWordLookupCardsCompleted(
        response: List<WordData>,
        keyLinkResponse: List<KeyLinkResultData>,
        factbookData: List<FactbookData>
    ) {
        hideWordLookupProgress()
        wordLookupResultsAdapter.setResults(response, keyLinkResponse, factbookData)
        //  If not showing Factbook, go to the first result with a significant morph type.
        //  Otherwise stay on the first page.
        if (!presenter.isFactbookPreferred() &&
            response.isNotEmpty()) {
            var firstNonBibWordDataViewIndex = 0
            var foundNonBib = false
            for (k in response.indices) {
                // Once a match is found, the remaining outer iterations skip their inner loop,
                // because the break only leaves the inner loop.
                if (!foundNonBib) {
                    for (p in response[k].wordProperties) {
                        // The property name is compared ignoring case, but the pattern match on
                        // the value is case-sensitive and unanchored, so "Article" does not match
                        // while "prepositional" does.
                        if (p.property.equals(
                                MORPH_PROPERTY,
                                ignoreCase = true
                            ) && !LESS_SIGNIFICANT_MORPH_TYPES.matcher(
                                p.value
                            ).find()
                        ) {
                            foundNonBib = true
                            firstNonBibWordDataViewIndex = k
                            break
                        }
                    }
                }
            }
            wordLookupResultsPager.currentItem = firstNonBibWordDataViewIndex
        }
    }

    /**
     * True only while the fragment is not detached and still has an activity.
     */
    override fun isActive(): Boolean {
        return !isDetached && activity != null
    }

    /**
     * Hides the spinner, shows the message as a long toast, then dismisses, which also cancels the
     * lookup.
     */
    override fun onError(msgId: Int) {
        wordLookupProgress.visibility = View.GONE
        Toast.makeText(activity, msgId, Toast.LENGTH_LONG).show()
        dismiss()
    }

    companion object {
        private const val TAG = "WordLookupFragment"
        private const val WORD_LOOKUP_EXTRA = "LookupWord"
        private const val RESOURCE_ID_EXTRA = "ResourceId"
        private const val RESOURCE_TEXT_RANGE_EXTRA = "ResourceTextRange"
        private const val SELECTION_RICH_TEXT_EXTRA = "SelectionRichText"
        private const val MORPH_PROPERTY = "Morph"

        @JvmStatic
        fun newInstance(lookupWord: String, resourceId: String, resourceTextRange: String, selectionRichText: String?): WordLookupFragment {
            return WordLookupFragment().apply{
                arguments = Bundle().apply{
                    putString(WORD_LOOKUP_EXTRA, lookupWord)
                    putString(RESOURCE_ID_EXTRA, resourceId)
                    putString(RESOURCE_TEXT_RANGE_EXTRA, resourceTextRange)
                    putString(SELECTION_RICH_TEXT_EXTRA, selectionRichText)
                }
            }
        }

        /**
         * Uses find rather than matches, so any of the three words anywhere in a morph value marks
         * it as less significant.
         */
        private val LESS_SIGNIFICANT_MORPH_TYPES = Pattern.compile("preposition|conjunction|article")
    }
}
