/*
 * Edits a copy of a Schedule, read from the fragment arguments, and returns it to the target
 * fragment only when Done is pressed; Cancel discards every change. Each picker (repeat kind,
 * interval, weekdays, monthly day through a separate dialog, from and until dates) replaces the
 * model with a copy holding the new value. It then calls updateView, which redraws every text view
 * and both visibility groups from the model. The model field is the only shared state, and
 * onCreateDialog must bind all views before updateView or any click listener runs. Create it
 * through newInstance so the arguments and target fragment exist.
 */
package com.solvolio.commonlogos.prayers.view

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import com.lansavio.prayersapi.models.PrayerFrequencyDayOfWeek
import com.lansavio.prayersapi.models.PrayerFrequencyLimiterKind
import com.google.common.base.Preconditions
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.prayers.model.Schedule
import com.solvolio.utility.DateUtility
import java.util.Calendar
import java.util.Date

internal class ScheduleDialog : AppCompatDialogFragment(), IScheduleMonthlyChangeListener {

    /**
     * Never mutated, only replaced through copy() on each change; lateinit, so onCreateDialog must
     * load it before any view code reads it.
     */
    private lateinit var model: Schedule

    private val textProvider: ScheduleTextProvider = ScheduleTextProvider()

    private lateinit var scheduledSwitchView: Switch
    private lateinit var repeatView: TextView
    private lateinit var intervalView: TextView
    private lateinit var onView: TextView
    private lateinit var fromView: TextView
    private lateinit var untilView: TextView
    private lateinit var allControlsGroup: Group
    private lateinit var onGroup: Group

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The !! throws if the fragment was created without the SCHEDULE_KEY argument, which
        // newInstance always supplies.
        model = requireArguments().getParcelable(SCHEDULE_KEY)!!

        val builder = AlertDialog.Builder(requireContext())
                .setCancelable(true)
                .setPositiveButton(R.string.done) { _, _ ->
                    val changeListener = targetFragment as IScheduleChangeListener
                    // The cast above relies on newInstance having checked that the target
                    // implements IScheduleChangeListener; a missing target would make the cast
                    // throw.
                    changeListener.handleScheduleUpdates(model)

                    dialog?.dismiss()
                }
                .setNegativeButton(R.string.cancel) { _, _ ->
                    dialog?.dismiss()
                }

        val activity = requireActivity()
        val inflater = activity.layoutInflater
        val dialogView = inflater.inflate(R.layout.prayers2_schedule, null)
        scheduledSwitchView = dialogView.findViewById(R.id.scheduled_switch)
        repeatView = dialogView.findViewById(R.id.repeat)
        intervalView = dialogView.findViewById(R.id.interval)
        onView = dialogView.findViewById(R.id.on)
        fromView = dialogView.findViewById(R.id.from)
        untilView = dialogView.findViewById(R.id.until)
        allControlsGroup = dialogView.findViewById(R.id.all_group)
        onGroup = dialogView.findViewById(R.id.on_group)

        // Must come after every findViewById above, because updateView touches each lateinit view
        // field.
        updateView()

        scheduledSwitchView.setOnClickListener { scheduledChanged() }
        repeatView.setOnClickListener { showRepeatKindSelector(model.limiterKind) }
        intervalView.setOnClickListener { showIntervalSelector(model.interval) }
        onView.setOnClickListener { showOnSelector() }
        fromView.setOnClickListener { showFromDateSelector(model.from) }
        untilView.setOnClickListener {
            // A null until means no end date, so the picker opens on today in that case.
            val date: Date = model.until ?: DateUtility.getToday()
            showUntilDateSelector(date)
        }

        builder.setView(dialogView)

        return builder.create()
    }

    private fun showIntervalSelector(previous: Int) {
        val intervalList = textProvider.getIntervalTextValues(model.limiterKind)
        // Yields -1 when the current interval is not among the values offered for this limiter
        // kind, and -1 makes setSingleChoiceItems preselect nothing.
        val index = intervalList.indexOfFirst { it.second == previous }
        val options = intervalList.map { it.first }.toTypedArray()

        val dialog = AlertDialog.Builder(requireContext())
                .setSingleChoiceItems(options, index) { dlg, which ->
                    setInterval(intervalList[which].second)
                    dlg.dismiss()
                }
                .create()

        dialog.window?.attributes?.windowAnimations = R.style.SlideUpDownDialogAnimation
        dialog.show()
    }

    private fun showRepeatKindSelector(selectedRepeatKind: PrayerFrequencyLimiterKind) {
        val repeatOptionValues = textProvider.getRepeatKindTextValues()
        // As with intervals, -1 here leaves no repeat kind preselected.
        val selectedIndex = repeatOptionValues.indexOfFirst { it.second == selectedRepeatKind }
        val options = repeatOptionValues.map { it.first }.toTypedArray()

        val dialog = AlertDialog.Builder(requireContext())
                .setSingleChoiceItems(options, selectedIndex) { dlg, itemIndex ->
                    val item = repeatOptionValues[itemIndex].second
                    setRepeatKind(item)
                    dlg.dismiss()
                }
                .create()

        dialog.window?.attributes?.windowAnimations = R.style.SlideUpDownDialogAnimation
        dialog.show()
    }

    private fun showWeekOnSelector(weekOnValue: List<PrayerFrequencyDayOfWeek>) {
        val weekOptions = textProvider.getWeekOnTextValues()
        // Index-aligned with weekOptions; the multi-choice listener updates it in place and only
        // Done reads it, so Cancel leaves the model unchanged.
        val selectedDays = weekOptions.map { weekOnValue.contains(it.second) }.toBooleanArray()
        val instructions = weekOptions.map { it.first }.toTypedArray()

        val dialog = AlertDialog.Builder(requireContext())
                .setMultiChoiceItems(instructions, selectedDays) { _, which, isChecked ->
                    selectedDays[which] = isChecked
                }
                .setPositiveButton(R.string.done) { _, _ ->
                    val selected = selectedDays.mapIndexed { index, isSelected ->
                        if (isSelected) weekOptions[index].second else null
                    }.filterNotNull()
                    // Days keep weekOptions order: with rows 0 and 2 checked, the list is
                    // weekOptions[0].second then weekOptions[2].second.
                    setWeekOn(selected)
                }
                .setNegativeButton(android.R.string.cancel, null)
                .create()

        dialog.window?.attributes?.windowAnimations = R.style.SlideUpDownDialogAnimation
        dialog.show()
    }

    private fun scheduledChanged() {
        // A Switch flips its own checked state before the click listener runs, so isChecked
        // already holds the new value.
        model = model.copy(isScheduled = scheduledSwitchView.isChecked)
        showScheduleControls(model.isScheduled)
    }

    private fun updateView() {
        scheduledSwitchView.isChecked = model.isScheduled
        repeatView.setText(textProvider.getRepeatKindText(model.limiterKind))
        intervalView.text = textProvider.getIntervalText(model.interval, model.limiterKind)
        // The text depends on limiterKind, so this call gets both the weekly and the monthly
        // fields.
        onView.text = textProvider.getOnText(model.weekOn, model.isMonthOnMonthDayNumber, model.monthOnMonthDayNumber, model.monthOnWeekNo, model.monthOnWeekDay, model.limiterKind)
        fromView.text = textProvider.getFromText(model.from)
        untilView.text = textProvider.getUntilText(model.until)

        // Visibility is recomputed here because a new limiter kind can change whether the On row
        // applies.
        showScheduleControls(model.isScheduled)
    }

    private fun setRepeatKind(kind: PrayerFrequencyLimiterKind) {
        // Only the kind changes; interval, weekdays and monthly fields keep their earlier values.
        model = model.copy(limiterKind = kind)
        updateView()
    }

    private fun showOnSelector() {
        // Only WEEK and MONTH have an On choice; any other kind does nothing, matching isOnUsed,
        // which hides the row.
        when (model.limiterKind) {
            PrayerFrequencyLimiterKind.WEEK -> showWeekOnSelector(model.weekOn)
            PrayerFrequencyLimiterKind.MONTH -> showMonthOnSelector(model)
            else -> {
            }
        }
    }

    private fun setWeekOn(selectedDays: List<PrayerFrequencyDayOfWeek>) {
        // An empty selection is ignored, so the schedule keeps its earlier days, though the view
        // still refreshes.
        if (selectedDays.isNotEmpty()) {
            model = model.copy(weekOn = selectedDays)
        }
        updateView()
    }

    private fun showMonthOnSelector(model: Schedule) {
        // Passes this fragment as the listener; the result comes back through
        // handleScheduleMonthlyUpdates.
        val dialog = ScheduleMonthlyOnDialog.newInstance(this, model)
        dialog.show(parentFragmentManager, "ScheduleMonthlyOnFragment")
    }

    private fun showFromDateSelector(from: Date) {
        // The neutral button supplies today, so from is never null and the !! holds.
        selectdate(from, R.string.prayers_today, DateUtility.getToday()) { setFrom(it!!) }
    }

    private fun showUntilDateSelector(until: Date) {
        // The neutral button passes null, which clears until and means the schedule runs without
        // an end.
        selectdate(until, R.string.prayers_forever, null) { setUntil(it) }
    }

    private fun selectdate(initialDate: Date, altDateText: Int, altDate: Date?, onDateSelected: (Date?) -> Unit) {
        val c = Calendar.getInstance()
        c.time = initialDate

        // Returns without showing a picker if the fragment is no longer attached to a context.
        val context = context ?: return
        val dialog = DatePickerDialog(context, { _, year, month, dayOfMonth ->
            val d = Calendar.getInstance()
            // The month arrives zero-based, as Calendar expects; the time is set to midnight in
            // the default time zone, so picking the 5th gives the 5th at 00:00:00.000.
            d.set(year, month, dayOfMonth, 0, 0, 0)
            d[Calendar.MILLISECOND] = 0

            onDateSelected(d.time)
        }, c[Calendar.YEAR], c[Calendar.MONTH], c[Calendar.DAY_OF_MONTH])
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(altDateText)) { _, _ ->
            onDateSelected(altDate)
        }

        dialog.window?.attributes?.windowAnimations = R.style.SlideUpDownDialogAnimation
        dialog.show()
    }

    private fun setFrom(date: Date) {
        model = model.copy(from = date)
        updateView()
    }

    private fun setUntil(date: Date?) {
        model = model.copy(until = date)
        updateView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Gives this dialog's own window the same slide animation as its pickers.
        dialog?.window?.attributes?.windowAnimations = R.style.SlideUpDownDialogAnimation
    }

    private fun setInterval(interval: Int) {
        model = model.copy(interval = interval)
        updateView()
    }

    private fun showScheduleControls(showAll: Boolean) {
        // INVISIBLE rather than GONE keeps the controls' space, so the dialog's size stays the
        // same when the switch is toggled.
        allControlsGroup.visibility = if (showAll) View.VISIBLE else View.INVISIBLE
        allControlsGroup.requestLayout()

        // Order matters: when the kind has no On choice the row is GONE whatever the switch says;
        // otherwise it follows the switch like the other controls.
        onGroup.visibility = when {
            !isOnUsed() -> View.GONE
            showAll -> View.VISIBLE
            else -> View.INVISIBLE
        }
        onGroup.requestLayout()
    }

    override fun handleScheduleMonthlyUpdates(isMonthDayNumber: Boolean, monthDay: Int, weekNo: Int, weekDay: Int) {
        // All four monthly fields are replaced together, so the choice of day number or week and
        // weekday stays consistent.
        model = model.copy(isMonthOnMonthDayNumber = isMonthDayNumber, monthOnMonthDayNumber = monthDay, monthOnWeekNo = weekNo, monthOnWeekDay = weekDay)
        updateView()
    }

    private fun isOnUsed(): Boolean {
        val validLimiters = setOf(PrayerFrequencyLimiterKind.WEEK, PrayerFrequencyLimiterKind.MONTH)
        // The same two kinds that showOnSelector handles.
        return validLimiters.contains(model.limiterKind)
    }

    companion object {
        private const val SCHEDULE_KEY = "ScheduleData"

        fun newInstance(schedule: Schedule, changeListener: Fragment): ScheduleDialog {
            val fragment = ScheduleDialog()

            // Fail fast if the caller does not implement the listener interface.
            Preconditions.checkArgument(changeListener is IScheduleChangeListener, "Creating Fragment does not implement required interface")
            // Done later reads this target back as the listener; the request code is unused by
            // this class.
            fragment.setTargetFragment(changeListener, 0)

            val data = Bundle()
            // onCreateDialog reads the Schedule back under the same key.
            data.putParcelable(SCHEDULE_KEY, schedule)
            fragment.arguments = data

            return fragment
        }
    }
}
