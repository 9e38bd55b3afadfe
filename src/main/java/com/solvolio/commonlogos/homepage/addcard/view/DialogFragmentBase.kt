/*
 * Builds a dialog with a top list and an optional bottom list of selectable card rows, and passes
 * the rows the user picks to the presenter. The presenter is created in onAttach, which runs
 * before onCreateDialog, and the positive button sends the selected rows of both adapters to it.
 * The lists are loaded on the IO dispatcher inside this fragment's own job, then the adapters are
 * built on the main thread. The OK button starts disabled and is enabled by the adapters'
 * selection callbacks. onDestroy cancels the presenter's jobs and the job.
 */
package com.solvolio.commonlogos.homepage.addcard.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.databinding.HomepageAddCardsBinding
import com.solvolio.commonlogos.homepage.addcard.model.AddCardListInfo
import com.solvolio.commonlogos.homepage.addcard.model.IAddCardRow
import com.solvolio.commonlogos.homepage.addcard.presenter.AddCardPresenter
import com.solvolio.commonlogos.homepage.domain.HomepageAction
import com.solvolio.commonlogos.homepage.view.cardview.setVisible

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class DialogFragmentBase : AppCompatDialogFragment(), CoroutineScope {
    lateinit var topAddCardAdapter: AddCardRecyclerViewAdapter
    var bottomAddCardAdapter: AddCardRecyclerViewAdapter? = null
    private lateinit var presenter: AddCardPresenter
    private lateinit var okButton: Button

    /**
     * Parent of every coroutine this scope launches, so cancelling it in onDestroy stops list
     * loading that is still in progress.
     */
    private val job: CompletableJob = Job()
    /**
     * Plain launch calls therefore run on IO, and UI work has to switch to Dispatchers.Main
     * explicitly.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    @Suppress("deprecation")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(getDialogTitle())
            .setCancelable(true)
            .setPositiveButton(
                R.string.add,
                DialogInterface.OnClickListener { _, _ ->
                    val items = topAddCardAdapter.getSelectedRows() +
                        (bottomAddCardAdapter?.getSelectedRows() ?: emptyList())
                    presenter.add(items)
                }
            )
            .setNegativeButton(
                R.string.cancel,
                DialogInterface.OnClickListener { _, _ -> this.dismiss() }
            )

        // The listener is null here and the real click handler is attached in the show listener,
        // which replaces AlertDialog's default handling, so clicking the neutral button does not
        // close the dialog.
        getNeutralButtonAction()?.let { action -> builder.setNeutralButton(action.name, null) }

        val binding = HomepageAddCardsBinding.inflate(requireActivity().layoutInflater)
        builder.setView(binding.root)

        // The bottom list is fetched before the top one, both off the main thread, and the views
        // are touched only in the inner Main launch.
        launch {
            val bottomAddCardList = getBottomAddCardListInfo()
            val topAddCardList = getTopAddCardListInfo()
            launch(Dispatchers.Main) {
                topAddCardAdapter = setupRecyclerView(topAddCardList.addCardRows, binding.addableList)
                initText(topAddCardList.listTitle, binding.listTitle, topAddCardList.addCardRows.isEmpty(), binding.emptyMessage)

                // With no bottom list, the bottom views and the separator are hidden so that only
                // the top section shows.
                bottomAddCardList?.let { addCardRowInfo ->
                    bottomAddCardAdapter = setupRecyclerView(addCardRowInfo.addCardRows, binding.addableListBottom)
                    initText(addCardRowInfo.listTitle, binding.listTitleBottom, addCardRowInfo.addCardRows.isEmpty(), binding.emptyMessageBottom)
                } ?: setVisible(
                    false, binding.addableListBottom, binding.emptyMessageBottom, binding.listTitleBottom, binding.separator
                )
            }
        }

        val dialog = builder.create()
        dialog.setOnShowListener {
            // Buttons exist only once the dialog is shown, so okButton is set here rather than
            // when the dialog is built.
            okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            // Stays disabled until a selection callback reports at least one selected row.
            okButton.isEnabled = false
            getNeutralButtonAction()?.let { action ->
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener {
                    action.action.invoke()
                }
            }
        }
        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val params = dialog?.window?.attributes
        params?.windowAnimations = R.style.SlideUpDownDialogAnimation
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        presenter = AddCardPresenter(context)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the presenter's work first, then this scope's own coroutines.
        presenter.cancelJobs()
        if (!job.isCancelled) {
            job.cancel()
        }
    }

    abstract fun getDialogTitle(): String
    abstract fun getTopAddCardListInfo(): AddCardListInfo
    /**
     * Returning null gives a dialog with a single list.
     */
    abstract fun getBottomAddCardListInfo(): AddCardListInfo?

    open fun getNeutralButtonAction(): HomepageAction? {
        return null
    }

    open fun prepareData() {
    }

    internal fun setupRecyclerView(addCardList: List<IAddCardRow>, recyclerView: RecyclerView): AddCardRecyclerViewAdapter {
        // Enabled if this list or either adapter has a selection. For example, with 2 top rows
        // selected and the bottom reporting 0, OK stays enabled. The isInitialized check covers a
        // callback that fires before topAddCardAdapter is assigned.
        val adapter = AddCardRecyclerViewAdapter(addCardList) { selectedCount ->
            okButton.isEnabled = selectedCount > 0 ||
                (::topAddCardAdapter.isInitialized && topAddCardAdapter.getSelectedRows().isNotEmpty()) ||
                bottomAddCardAdapter?.getSelectedRows()?.isNotEmpty() == true
        }
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        // An empty list is hidden; initText shows the matching empty message instead.
        setVisible(addCardList.isNotEmpty(), recyclerView)
        return adapter
    }

    internal fun initText(title: String, listTitleView: TextView, noRows: Boolean, emptyMessage: TextView) {
        listTitleView.text = title
        // An empty title hides the title view rather than leaving a blank line.
        listTitleView.isVisible = title.isNotEmpty()
        emptyMessage.isVisible = noRows
    }
}
