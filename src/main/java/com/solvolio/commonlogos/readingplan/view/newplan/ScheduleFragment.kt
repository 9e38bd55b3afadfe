/*
 * Lets the user edit a ScheduleModel in a dialog. The choices are no schedule, every day, every
 * weekday, or any set of single days, and each choice shows a tick. newInstance stores the
 * starting model in the arguments under "Schedule". onViewCreated restores it, wires each row to
 * replace the model with a modified copy, and calls updateTicks so the ticks match the flags. The
 * toolbar's up action sends the final model to the target fragment and closes the dialog.
 */
package com.solvolio.commonlogos.readingplan.view.newplan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.databinding.ReadingPlanNewReadingPlanScheduleBinding
import com.solvolio.commonlogos.readingplan.model.DayOfWeek
import com.solvolio.commonlogos.readingplan.model.ScheduleModel
import com.solvolio.commonlogos.readingplan.view.DialogBaseFragment
import com.solvolio.commonlogos.readingplan.viewinterface.IScheduleView

class ScheduleFragment : DialogBaseFragment(), IScheduleView {
    /**
     * Holds a value only between onCreateView and onDestroyView. The binding getter throws outside
     * that window, so updateTicks must only run while the view exists.
     */
    private var _binding: ReadingPlanNewReadingPlanScheduleBinding? = null
    private val binding: ReadingPlanNewReadingPlanScheduleBinding get() = _binding!!
    /**
     * The model is never changed in place; every click assigns a new copy, and the toolbar
     * callback reads the current one.
     */
    private lateinit var model: ScheduleModel

    companion object {
        @JvmStatic
        fun newInstance(scheduleModel: ScheduleModel): ScheduleFragment {
            val fragment = ScheduleFragment()
            val args = Bundle()
            // The same "Schedule" key is read in onViewCreated and written in onSaveInstanceState.
            args.putParcelable("Schedule", scheduleModel)
            fragment.arguments = args
            return fragment;
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = ReadingPlanNewReadingPlanScheduleBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initializeToolbar()

        // Day labels come from DayOfWeek.longDayName, not from the layout.
        binding.monday.text = DayOfWeek.Monday.longDayName
        binding.tuesday.text = DayOfWeek.Tuesday.longDayName
        binding.wednesday.text = DayOfWeek.Wednesday.longDayName
        binding.thursday.text = DayOfWeek.Thursday.longDayName
        binding.friday.text = DayOfWeek.Friday.longDayName
        binding.saturday.text = DayOfWeek.Saturday.longDayName
        binding.sunday.text = DayOfWeek.Sunday.longDayName

        binding.noSchedule.setOnClickListener {
            // Replacing the whole model drops any day selections made earlier.
            model = ScheduleModel.UNSCHEDULED
            updateTicks()
        }

        binding.everyDay.setOnClickListener {
            // Both presets start from NIL_SCHEDULED rather than the current model, so no earlier
            // toggles carry over.
            model = ScheduleModel.NIL_SCHEDULED.copy(everyDay = true)
            updateTicks()
        }
        binding.everyWeekday.setOnClickListener {
            model = ScheduleModel.NIL_SCHEDULED.copy(everyWeekday = true)
            updateTicks()
        }
        // Toggling a single day clears the unscheduled and preset options.
        binding.monday.setOnClickListener {
            // For example, with everyDay set, tapping Monday gives everyDay false and monday true.
            // Tapping it again clears monday, which can leave no tick visible. The listeners read
            // model only on click, which comes after model is assigned below.
            model = model.copy(unscheduled = false, everyDay = false, everyWeekday = false, monday = !model.monday)
            updateTicks()
        }
        binding.tuesday.setOnClickListener {
            model = model.copy(unscheduled = false, everyDay = false, everyWeekday = false, tuesday = !model.tuesday)
            updateTicks()
        }
        binding.wednesday.setOnClickListener {
            model = model.copy(unscheduled = false, everyDay = false, everyWeekday = false, wednesday = !model.wednesday)
            updateTicks()
        }
        binding.thursday.setOnClickListener {
            model = model.copy(unscheduled = false, everyDay = false, everyWeekday = false, thursday = !model.thursday)
            updateTicks()
        }
        binding.friday.setOnClickListener {
            model = model.copy(unscheduled = false, everyDay = false, everyWeekday = false, friday = !model.friday)
            updateTicks()
        }
        binding.saturday.setOnClickListener {
            model = model.copy(unscheduled = false, everyDay = false, everyWeekday = false, saturday = !model.saturday)
            updateTicks()
        }
        binding.sunday.setOnClickListener {
            model = model.copy(unscheduled = false, everyDay = false, everyWeekday = false, sunday = !model.sunday)
            updateTicks()
        }

        // The model is kept across view recreation and restored from saved state, falling back to
        // the arguments. It must be set before updateTicks reads the
        // lateinit field, and a fragment built without newInstance throws here.
        model = if (::model.isInitialized) model
            else savedInstanceState?.getParcelable("Schedule") ?: requireArguments().getParcelable("Schedule")!!
        // Draws the ticks for the restored or initial model.
        updateTicks()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so the destroyed view is not kept alive.
        _binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The guard avoids reading the lateinit field when state is saved before onViewCreated has
        // assigned it.
        if (::model.isInitialized) outState.putParcelable("Schedule", model)
    }

    /**
     * Each tick is visible exactly when its flag is set, so the ticks show the stored model as it
     * is.
     */
    fun updateTicks() {
        binding.noScheduleTick.visibility = if(model.unscheduled) View.VISIBLE else View.GONE;

        binding.everyDayTick.visibility = if(model.everyDay) View.VISIBLE else View.GONE;
        binding.everyWeekdayTick.visibility = if(model.everyWeekday) View.VISIBLE else View.GONE;
        binding.mondayTick.visibility = if(model.monday) View.VISIBLE else View.GONE;
        binding.tuesdayTick.visibility = if(model.tuesday) View.VISIBLE else View.GONE;
        binding.wednesdayTick.visibility = if(model.wednesday) View.VISIBLE else View.GONE;
        binding.thursdayTick.visibility = if(model.thursday) View.VISIBLE else View.GONE;
        binding.fridayTick.visibility = if(model.friday) View.VISIBLE else View.GONE;
        binding.saturdayTick.visibility = if(model.saturday) View.VISIBLE else View.GONE;
        binding.sundayTick.visibility = if(model.sunday) View.VISIBLE else View.GONE;
    }

    private fun initializeToolbar() {
        // The callback casts targetFragment to IScheduleChangeListener. The fragment that opens
        // this dialog must set itself as the target and implement that interface, or the cast
        // throws.
        showHomeAsUp(true, false) {
            (targetFragment as IScheduleChangeListener).scheduleChanged(model)
            dialog?.dismiss()
        }
        // Sets the dialog's toolbar title.
        toolbarManager.setTitle(R.string.reading_plan_schedule)
    }

}
