/*
 * Dialog for choosing a monthly schedule, either by day number or by a weekday in the nth week,
 * with each option on its own pager tab. It reads the starting Schedule from its arguments, gives
 * those values to the adapter, and opens on the tab that matches isMonthOnMonthDayNumber. Tapping
 * Done reports the current tab and all three values to the target fragment. newInstance enforces
 * that the target fragment implements IScheduleMonthlyChangeListener.
 */
package com.solvolio.commonlogos.prayers.view

import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.util.Preconditions
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.prayers.model.Schedule

class ScheduleMonthlyOnDialog : AppCompatDialogFragment() {

    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout
    private lateinit var scheduleMonthlyPagerAdapter: ScheduleMonthlyPagerAdapter

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // newInstance stores this Parcelable under this key; the dialog can't be built without it.
        val viewModel = requireArguments().getParcelable<Schedule>("VIEW_MODEL")!!
        val context = requireContext()

        val builder = AlertDialog.Builder(context)
                .setCancelable(true)
                .setPositiveButton(R.string.done) { _, _ ->
                    val listener = targetFragment as IScheduleMonthlyChangeListener
                    // The first argument is true when the month-day tab is showing. All three
                    // values are passed either way, and the listener picks the pair it needs.
                    listener.handleScheduleMonthlyUpdates(
                            viewPager.currentItem == 0,
                            scheduleMonthlyPagerAdapter.monthDay,
                            scheduleMonthlyPagerAdapter.weekNo,
                            scheduleMonthlyPagerAdapter.weekDay)
                    dialog?.dismiss()
                }
                .setNegativeButton(
                        R.string.cancel
                ) { _, _ -> dialog?.dismiss() }

        val dialogView = requireActivity().layoutInflater.inflate(R.layout.prayers2_schedule_monthly, null)
        viewPager = dialogView.findViewById(R.id.view_pager)
        tabLayout = dialogView.findViewById(R.id.tab_layout)

        // The tab titles come from the adapter's getPageTitle once the adapter is attached below.
        tabLayout.setupWithViewPager(viewPager)

        scheduleMonthlyPagerAdapter = ScheduleMonthlyPagerAdapter(
                requireContext(),
                viewModel.monthOnMonthDayNumber,
                viewModel.monthOnWeekNo,
                viewModel.monthOnWeekDay)
        viewPager.adapter = scheduleMonthlyPagerAdapter
        // Page 0 is by month day and page 1 is by week and weekday; false skips the scroll
        // animation.
        viewPager.setCurrentItem(if (viewModel.isMonthOnMonthDayNumber) 0 else 1, false)

        builder.setView(dialogView)

        return builder.create()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateDialog, so the dialog and its window already exist for the animation
        // to be set.
        dialog?.window?.attributes?.windowAnimations = R.style.SlideUpDownDialogAnimation
    }

    override fun onResume() {
        super.onResume()
        // A fixed size from dimension resources, applied again on each resume.
        var width = resources.getDimensionPixelSize(R.dimen.prayers_schedule_popup_width)
        var height = resources.getDimensionPixelSize(R.dimen.prayers_schedule_popup_height)
        dialog?.window?.setLayout(width, height)
    }

    companion object {
        fun newInstance(changeListener: Fragment, viewModel: Schedule): ScheduleMonthlyOnDialog {
            val dialog = ScheduleMonthlyOnDialog()

            // Throws IllegalArgumentException at once if the caller doesn't implement the
            // listener, so the cast on Done can succeed.
            Preconditions.checkArgument(changeListener is IScheduleMonthlyChangeListener, "Creating Fragment does not implement required interface")
            dialog.setTargetFragment(changeListener, 0)

            val arguments = Bundle()
            arguments.putParcelable("VIEW_MODEL", viewModel)
            dialog.arguments = arguments

            return dialog
        }
    }
}
