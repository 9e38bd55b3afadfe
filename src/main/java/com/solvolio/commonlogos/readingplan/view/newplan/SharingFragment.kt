/*
 * Shows a dialog where the user picks a group to read a reading plan with, or chooses to read
 * alone, and reports the choice to its target fragment. newInstance stores the current
 * SharingGroup in the arguments. onViewCreated reads it back, ticks the "by myself" row when it
 * has no group id, builds a GroupsViewAdapter around that id and asks a SharingPresenter for the
 * groups. The presenter answers through the ISharingView callbacks, which show progress, fill the
 * list or show a toast. When the toolbar's up button is pressed, the adapter's selection becomes
 * the new group and the target fragment may be notified.
 */
package com.solvolio.commonlogos.readingplan.view.newplan

import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.ReaderSuiteMainActivity
import com.solvolio.commonlogos.databinding.ReadingPlanNewReadingPlanSharingBinding
import com.solvolio.commonlogos.readingplan.model.SharingGroup
import com.solvolio.commonlogos.readingplan.presenter.SharingPresenter
import com.solvolio.commonlogos.readingplan.view.DialogBaseFragment
import com.solvolio.commonlogos.readingplan.viewinterface.ISharingView
import com.solvolio.documents.contracts.accounts.Group

class SharingFragment : DialogBaseFragment(), ISharingView {
    /**
     * Set only between onCreateView and onDestroyView. The binding getter throws if it is read
     * outside that span.
     */
    private var _binding: ReadingPlanNewReadingPlanSharingBinding? = null
    private val binding get() = _binding!!

    private lateinit var presenter: SharingPresenter

    /**
     * Starts as the choice passed in and is replaced by the adapter's selection when the dialog
     * closes.
     */
    private lateinit var group: SharingGroup

    private lateinit var adapter: GroupsViewAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = ReadingPlanNewReadingPlanSharingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only registers the up-button handler. The handler reads adapter when it runs, so it must
        // not run before adapter is assigned below.
        initializeToolbar()

        // Falls back to an empty SharingGroup when newInstance was called without a group.
        group = requireArguments().getParcelable(SHARING_KEY) ?: SharingGroup()

        val prefix = resources.getString(R.string.reading_plan_settings_prefix)

        SpannableStringBuilder(prefix).apply {
            append(' ')
            append(resources.getString(R.string.reading_plan_by_myself))
            binding.readByMyself.text = this
        }

        // Shows the tick at once and passes the choice on to the adapter.
        binding.readByMyself.setOnClickListener {
            binding.readByMyselfTick.visibility = View.VISIBLE
            adapter.readByMyself()
        }

        // A null group id is passed to the adapter as -1.
        adapter = GroupsViewAdapter(this, group.groupId ?: -1)
        binding.groupsRecyclerView.apply {
            layoutManager = LinearLayoutManager(this@SharingFragment.context)
            addItemDecoration(DividerItemDecoration(context, (layoutManager as LinearLayoutManager).orientation))
            adapter = this@SharingFragment.adapter
        }

        // The tick starts visible only when no group was passed in.
        binding.readByMyselfTick.visibility = if (group.groupId == null) View.VISIBLE else View.GONE

        val lansavioAppName = getString(R.string.reading_plan_groups_lansavio_app_name)
        val lansavioApp = getString(R.string.reading_plan_groups_lansavio_app).format(lansavioAppName)
        val spannableApp = SpannableString(lansavioApp)
        // The colour span covers the first place the app name occurs in the formatted sentence.
        val start = spannableApp.indexOf(lansavioAppName)
        spannableApp.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.blue_medium)), start, start + lansavioAppName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        binding.openLansavioApp.text = spannableApp
        // Assumes the host activity is a ReaderSuiteMainActivity, because the cast throws
        // otherwise.
        binding.openLansavioApp.setOnClickListener {
            (activity as ReaderSuiteMainActivity).openLansavioMobileApp()
        }

        presenter = SharingPresenter(this)
        presenter.getGroups()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun progressBarVisible(visible: Boolean) {
        // Posted to the UI thread so the presenter may call this from another thread. With no
        // activity attached, nothing happens.
        activity?.runOnUiThread {
            binding.loadingProgress.loadingProgress.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    override fun addGroups(groups: List<Group>) {
        adapter.setItems(groups)
        // An empty result shows the "no groups" text instead of leaving a blank list.
        binding.noGroupsDescription.visibility = if (groups.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun readWithGroup() {
        // Clears the "by myself" tick, the opposite of what a tap on that row does.
        binding.readByMyselfTick.visibility = View.GONE
    }

    override fun unableToLoadGroups() {
        Toast.makeText(activity, R.string.unable_to_load_groups, Toast.LENGTH_SHORT).show()
    }

    private fun initializeToolbar() {
        showHomeAsUp(true, false) {
            val selectedGroup = adapter.selectedGroup()

            // Read before group is overwritten, so switching from a group back to reading alone
            // still notifies the target.
            val hadGroup = group.groupId != null
            // When nothing is selected, both fields are null, which stands for reading alone.
            this.group = SharingGroup(selectedGroup?.groupId, selectedGroup?.name)

            // The target fragment is notified when a group was chosen, or when reading alone
            // replaces a group chosen before. It must implement ISharingChangeListener or the cast throws.
            if (group.groupId != null || hadGroup) {
                (targetFragment as ISharingChangeListener).sharingChanged(group)
            }

            dialog?.dismiss()
        }
        toolbarManager.setTitle(R.string.reading_plan_sharing_title)
    }

    companion object {
        /**
         * The same key is used to write the arguments in newInstance and to read them in
         * onViewCreated.
         */
        private const val SHARING_KEY = "Sharing"

        @JvmStatic
        fun newInstance(sharingGroup: SharingGroup? = null): SharingFragment {
            return SharingFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(SHARING_KEY, sharingGroup)
                }
            }
        }
    }
}
