package com.solvolio.commonlogos.wordlookup.view

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.solvolio.commonlogos.wordlookup.model.FactbookData
import com.solvolio.commonlogos.wordlookup.model.WordData
import com.solvolio.commonlogos.wordlookup.presenter.WordLookupPresenter
import com.solvolio.digitallibrary.KeyLinkResultData

/**
 * The word lookup pages: one card per word (with its key-linked entry) and one per Factbook
 * article, the Factbook cards first or last as preferred.
 */
class WordLookupResultsPagerAdapter(
    fragmentManager: FragmentManager,
    private val presenter: WordLookupPresenter,
    private val lookupText: String,
    private var factbookFirst: Boolean
) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * A page that knows where it sits in its own list, so it can be found again after the order changes.
     */
    interface IPositionHelper {
        var positionHelper: PositionHelper
    }

    private var wordData: List<WordData> = emptyList()
    private var keyLinkData: List<KeyLinkResultData> = emptyList()
    private var factbookData: List<FactbookData> = emptyList()

    fun setResults(wordData: List<WordData>, keyLinkData: List<KeyLinkResultData>, factbookData: List<FactbookData>) {
        this.wordData = wordData
        this.keyLinkData = keyLinkData
        this.factbookData = factbookData
        notifyDataSetChanged()
    }

    fun updateFactbookFirst(factbookFirst: Boolean) {
        if (this.factbookFirst != factbookFirst) {
            this.factbookFirst = factbookFirst
            notifyDataSetChanged()
        }
    }

    override fun getCount(): Int = wordData.size + factbookData.size

    override fun getItem(position: Int): Fragment {
        val factbookIndex = if (factbookFirst) position else position - wordData.size
        return if (factbookIndex in factbookData.indices) {
            FactbookDataFragment.newInstance(factbookData[factbookIndex]).also {
                it.presenter = presenter
                it.positionHelper = PositionHelper(true, factbookIndex, wordData.size)
            }
        } else {
            val wordIndex = if (factbookFirst) position - factbookData.size else position
            val word = wordData[wordIndex]
            val key = word.wordStudyKey
            WordDataFragment.newInstance(
                word.text ?: lookupText,
                key?.lemma,
                key?.wordNumber,
                key?.surfaceText,
                word.wordProperties.orEmpty().filter { it.property != null && it.value != null }.map { it.property to it.value },
                keyLinkData.getOrNull(wordIndex)
            ).also {
                it.presenter = presenter
                it.positionHelper = PositionHelper(false, wordIndex, factbookData.size)
            }
        }
    }

    /**
     * Pages are rebuilt whenever the results or their order change: a page's place (its
     * positionHelper) depends on both, and this adapter keeps pages by place.
     */
    override fun getItemPosition(item: Any): Int = PagerAdapter.POSITION_NONE
}
