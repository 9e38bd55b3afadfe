/*
 * Shows a dialog listing reading plan templates for one resource and hands the tapped template,
 * together with the resource id, to the target fragment. onAttach builds the TemplatesPresenter
 * and the adapter before any view exists. This lets onViewCreated attach the adapter, read the
 * resource id from the arguments and then ask the presenter to prepare templates. The presenter
 * delivers them through showTemplatePlans, which swaps the adapter's list.
 */
package com.solvolio.commonlogos.readingplan.view.newplan

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.readingplan.presenter.TemplatesPresenter
import com.solvolio.commonlogos.readingplan.view.DialogBaseFragment
import com.solvolio.commonlogos.readingplan.viewinterface.ITemplatePlansView
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate

class TemplatePlansFragment: DialogBaseFragment(), ITemplatePlansView {
    private lateinit var presenter: TemplatesPresenter

    private lateinit var recyclerView: RecyclerView

    private lateinit var recyclerViewAdapter: TemplatesPlansRecyclerViewAdapter

    private lateinit var resourceId: String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.reading_plan_templates, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initializeToolbar()

        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.apply {
            layoutManager = LinearLayoutManager(this@TemplatePlansFragment.context)
            addItemDecoration(DividerItemDecoration(context, (layoutManager as LinearLayoutManager).orientation))
            // The adapter already exists here because onAttach runs before onViewCreated.
            adapter = recyclerViewAdapter
        }

        // newInstance always stores a non-null id. The selection handler reads this field, so it
        // must be set before any row can be tapped.
        resourceId = requireArguments().getString(RESOURCE_ID_KEY)!!

        // Called last, once the adapter is attached and resourceId is set.
        presenter.prepareTemplates()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        presenter = TemplatesPresenter(context, this)
        // The target fragment must implement ITemplatePlanSelectionListener or the cast throws.
        // The dialog closes only after the choice is reported.
        recyclerViewAdapter = TemplatesPlansRecyclerViewAdapter { templatePlan ->
            (targetFragment as ITemplatePlanSelectionListener)
                .planSelected(resourceId, templatePlan)

            dismiss()
        }
    }

    override fun showTemplatePlans(templatePlans: List<ReadingPlanTemplate>) {
        recyclerViewAdapter.templates = templatePlans
    }

    private fun initializeToolbar() {
        // Going up closes the dialog without reporting any template.
        showHomeAsUp(true) {
            dialog?.dismiss()
        }
        toolbarManager.setTitle(R.string.reading_plan_plan_type)
    }

    companion object {
        private const val RESOURCE_ID_KEY = "ResourceId"

        @JvmStatic
        fun newInstance(resourceId: String): TemplatePlansFragment {
            return TemplatePlansFragment().apply {
                arguments = Bundle().apply {
                    putString(RESOURCE_ID_KEY, resourceId)
                }
            }
        }
    }
}
