/*
 * Dialog that reads the current search type from its arguments and lists the choices through
 * SearchTypeAdapter. A row tap, the toolbar navigation button and a cancel each end in goBackWith,
 * which hands a type to the presenter and then dismisses. Instances must come from newInstance,
 * because onCreateView calls requireArguments, which throws when no arguments were set.
 */
package com.solvolio.commonlogos.search.searchtype

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solvolio.architecture.LargeDialogFragmentBase
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.databinding.SearchTypeFragmentBinding
import com.solvolio.digitallibrary.search.SearchType
import com.solvolio.utility.android.LengthUtility

import kotlin.jvm.JvmStatic

/**
 * Displays the available search types that user can choose from.
 */
class SearchTypeFragment : LargeDialogFragmentBase() {
    private lateinit var adapter: SearchTypeAdapter
    private lateinit var recycler: RecyclerView
    private lateinit var searchType: SearchType
    val presenter = SearchTypePresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // newInstance stores the type as its toString text, so this round trip depends on parse
        // accepting that text.
        searchType = SearchType.parse(requireArguments().getString(SEARCH_TYPE_KEY))
        val binding = SearchTypeFragmentBinding.inflate(inflater, container, false)

        val toolbar = binding.searchTypeToolbar.toolbar
        setupToolbar(toolbar)

        // Passing goBackWith as the callback makes a row tap commit the choice and close the
        // dialog at once.
        adapter = SearchTypeAdapter(searchType, ::goBackWith)

        recycler = binding.searchTypeRecycler
        recycler.apply {
            // The adapter's list always has two items, so the recycler's size never changes with
            // its content.
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@SearchTypeFragment.context)
            adapter = this@SearchTypeFragment.adapter
            addItemDecoration(DividerItemDecoration(this@SearchTypeFragment.context, DividerItemDecoration.VERTICAL))
        }

        return binding.root
    }

    /**
     * Back or an outside touch still reports a type, namely the adapter's selectedSearchType,
     * instead of leaving the presenter untouched.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        goBackWithCurrentAdapterSelection()
    }

    /**
     * This is the type given at creation unless adapter.selectedSearchType has been reassigned,
     * since the adapter never changes it on a tap.
     */
    private fun goBackWithCurrentAdapterSelection() {
        goBackWith(adapter.selectedSearchType)
    }

    /**
     * The presenter is given the type before dismiss, so the choice is recorded while the fragment
     * is still attached.
     */
    private fun goBackWith(searchType: SearchType) {
        presenter.setSearchType(searchType)
        dismiss()
    }

    private fun setupToolbar(toolbar: Toolbar) {
        toolbar.title = resources.getString(R.string.type)
        // Only the right padding changes, set to 17 dp converted to pixels; the other three sides
        // keep their current values.
        toolbar.setPadding(
            toolbar.paddingLeft,
            toolbar.paddingTop,
            LengthUtility.scaleDipToPx(17),
            toolbar.paddingBottom
        )
        toolbar.setNavigationOnClickListener { goBackWithCurrentAdapterSelection() }
    }

    companion object {
        private const val SEARCH_TYPE_KEY = "SEARCH_TYPE_KEY"
        @JvmStatic
        fun newInstance(selectedSearchType: SearchType): SearchTypeFragment {
            val args = Bundle().apply {
                putString(SEARCH_TYPE_KEY, selectedSearchType.toString())
            }
            return SearchTypeFragment().apply {
                this.arguments = args
                // Arguments are kept in the Bundle, so the selected type survives when the
                // fragment is recreated instead of retained.
                retainInstance = false
            }
        }
    }
}
