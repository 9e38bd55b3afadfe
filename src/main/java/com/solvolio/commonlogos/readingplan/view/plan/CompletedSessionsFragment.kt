/*
 * Shows the completed sessions of one reading plan as a list, or a message in place of the list
 * when the plan cannot be found. onAttach builds the presenter and the list adapter. onViewCreated
 * then wires the toolbar and list, reads the plan id from the arguments, looks up its document
 * info and hands it to the presenter's showReadingPlan. The presenter answers through updateView,
 * invalidReadingPlan, showReadings and showUnownedResourceAlert. The isInitialized flag keeps that
 * hand-off from running before the views exist.
 */
package com.solvolio.commonlogos.readingplan.view.plan

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.common.base.Preconditions
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.documents.IDocumentInfo
import com.solvolio.commonlogos.readingplan.model.ReadingSessionItem
import com.solvolio.commonlogos.readingplan.presenter.CompletedSessionsPresenter
import com.solvolio.commonlogos.readingplan.view.BaseFragment
import com.solvolio.commonlogos.readingplan.view.ReadingPlanScreenType
import com.solvolio.commonlogos.readingplan.viewinterface.ICompletedSessionsView
import com.solvolio.documents.contracts.readingplan.ReadingPlanDocument

/**
 * A fragment representing a list of Items.
 */
class CompletedSessionsFragment : BaseFragment(), ICompletedSessionsView {
    private lateinit var presenter: CompletedSessionsPresenter
    private lateinit var recyclerViewAdapter: CompletedSessionsRecyclerViewAdapter
    private lateinit var recyclerView: RecyclerView

    private lateinit var invalidReadingPlanView: TextView

    private lateinit var toolbar: Toolbar

    /**
     * Becomes true only at the end of onViewCreated, so showCompletedSessions does nothing until
     * every view and readingPlanId are assigned.
     */
    private var isInitialized = false

    private lateinit var readingPlanId: String

    /**
     * Stays null while no lookup has succeeded or when the plan id is unknown; the toolbar's up
     * action then passes a null title.
     */
    private var documentInfo: IDocumentInfo? = null

    companion object {

        @JvmStatic
        fun newInstance(readingPlanId: String): CompletedSessionsFragment =
            CompletedSessionsFragment().apply {
                // The "ReadingPlanId" key must match the one read back in onViewCreated.
                arguments = Bundle().apply {
                    putString("ReadingPlanId", readingPlanId)
                }
            }
    }

    override public fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                                     savedInstanceState: Bundle?): View? {
        val TAG = "CompletedSessionsFragment"
        Log.d(TAG, "onCreateView")
        return inflater.inflate(R.layout.reading_plan_reading_plan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.toolbar)
        initializeToolbar()

        // Set the adapter
        val recyclerView: RecyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        val orientation = (recyclerView.layoutManager as LinearLayoutManager)
            .orientation

        recyclerView.addItemDecoration(
            DividerItemDecoration(
                recyclerView.context,
                orientation
            )
        )
        // The adapter comes from onAttach, which runs before onViewCreated, so the lateinit field
        // is already set here.
        recyclerView.adapter = recyclerViewAdapter
        this.recyclerView = recyclerView

        invalidReadingPlanView = view.findViewById(R.id.invalid_text)

        showTabsOnScroll(recyclerView)

        // Throws if the fragment was created without the argument that newInstance supplies.
        val readingPlanId = requireArguments().getString("ReadingPlanId")!!
        this.readingPlanId = readingPlanId
        // This runs while isInitialized is still false, so the showCompletedSessions call that
        // setDocumentInfo may trigger returns early. The call below is then the one that reaches
        // the presenter.
        setInitialDocumentId(readingPlanId)

        isInitialized = true
        showCompletedSessions()
    }

    override public fun onAttach(context: Context) {
        super.onAttach(context)
        // The adapter shares this presenter, so row taps and the fragment's own requests go
        // through one instance.
        presenter = CompletedSessionsPresenter(context, this)
        recyclerViewAdapter = CompletedSessionsRecyclerViewAdapter(presenter)
    }

    override public fun onDestroy() {
        super.onDestroy()
        // Pairs with the presenter's creation in onAttach by cancelling its jobs when the fragment
        // is destroyed.
        presenter.cancelJobs()
    }

    override public fun updateView(completedSessionItems: List<ReadingSessionItem>) {
        val recyclerViewAdapter = this.recyclerViewAdapter
        // The adapter's setter refreshes every row, so a full list is expected on each update.
        recyclerViewAdapter.completedSessionItems = completedSessionItems
    }

    override public fun invalidReadingPlan() {
        // This can be reached from setDocumentInfo during onViewCreated; both views are assigned
        // earlier in that method, so the lateinit fields are set.
        invalidReadingPlanView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    override public fun showReadings(
        readingPlanId: String,
        readingPlanTitle: String,
        sessionIndex: Int
    ) {
        showScreen(
            ReadingPlanScreenType.READING_PLAN_DOCUMENT_SESSION_READINGS,
            readingPlanId, readingPlanTitle, sessionIndex
        )
    }

    override public fun showUnownedResourceAlert() {
        val alertBuilder = AlertDialog.Builder(context)
        alertBuilder.setTitle(R.string.reading_plan_unowned_book_popup_title)
            .setMessage(R.string.reading_plan_unowned_book_popup_message)
            .setPositiveButton(R.string.ok,  /*listener=*/null)

        alertBuilder.create().show()
    }

    private fun showCompletedSessions() {
        if (!isInitialized) {
            return
        }

        val documentInfo: IDocumentInfo? = this.documentInfo
        if (documentInfo != null) {
            // Throws IllegalStateException if the id names a document of some other kind than a
            // reading plan.
            Preconditions.checkState(documentInfo.documentKind == ReadingPlanDocument.getDocumentKind())

            presenter.showReadingPlan(documentInfo)
        }
    }

    private fun initializeToolbar() {
        // Up returns to the plan's document screen.
        showHomeAsUp(true) {
            showScreen(
                ReadingPlanScreenType.READING_PLAN_DOCUMENT,
                readingPlanId,
                documentInfo?.title
            )
        }
        toolbar.title = resources.getString(R.string.reading_plan_completed_sessions)
    }

    fun setInitialDocumentId(readingPlanId: String) {
        // Throws if no document manager is available.
        val documentManager = CommonLogosServices.getDocumentManager()!!
        setDocumentInfo(documentManager.getDocumentInfo(readingPlanId))
    }

    private fun setDocumentInfo(documentInfo: IDocumentInfo?) {
        // A change counts only when the new info is non-null and there was none before, or when
        // its documentId differs. Resetting the same plan therefore does not reload it. A null
        // lookup shows the invalid-plan view and clears the stored info.
        var documentInfoChanged = false
        if (documentInfo != null) {
            if (this.documentInfo != null) {
                if (this.documentInfo!!.documentId != documentInfo.documentId) {
                    documentInfoChanged = true
                }
            } else {
                documentInfoChanged = true
            }
        } else {
            invalidReadingPlan()
        }

        this.documentInfo = documentInfo
        if (documentInfoChanged) {
            showCompletedSessions()
        }
    }
}
