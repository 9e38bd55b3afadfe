/*
 * Binds a prayer detail screen to a Prayer and a Schedule, and reads the user's edits back for
 * saving. initialisation must run first: it looks up every view into the lateinit fields, and the
 * other methods use them. After that, loadPrayer or setPrayerList fills the views. The current
 * schedule and prayer list id are held here, and every schedule change passes through
 * updateScheduleText so the frequency text matches the stored schedule.
 */
package com.solvolio.commonlogos.prayers.view

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.DebouncedOnClickListener
import com.solvolio.commonlogos.app.ifChanges
import com.solvolio.commonlogos.prayers.model.Prayer
import com.solvolio.commonlogos.prayers.model.Schedule

@Suppress("LeakingThis")
class PrayerViewController(
    val fragment : Fragment
) {

    private val scheduleTextProvider = ScheduleTextProvider()
    private lateinit var prayerTitleView : EditText
    private lateinit var prayerNotesView : EditText
    private lateinit var ownerAvaterImageView : ImageView
    private lateinit var creationDetailsView : TextView
    private lateinit var scheduleView : TextView
    private lateinit var prayerListNameView : TextView
    private lateinit var prayerListClickTarget : View
    private lateinit var answerView : EditText

    private var schedule = Schedule.DEFAULT
    /**
     * Reading this through getPrayerListId before loadPrayer or setPrayerList has set it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var prayerListId : String

    /**
     * Call this before any other method, since it is the only place the view fields are assigned.
     */
    fun initialisation(
        view : View,
        newPrayer : Boolean
    ) {

        ownerAvaterImageView = view.findViewById(R.id.owner_avatar)
        creationDetailsView = view.findViewById(R.id.creation_details)
        prayerTitleView = view.findViewById(R.id.prayer_title)
        prayerNotesView = view.findViewById(R.id.prayer_notes)
        scheduleView = view.findViewById(R.id.frequency)
        prayerListNameView = view.findViewById(R.id.prayer_list_name)
        prayerListClickTarget = view.findViewById(R.id.prayer_list_click_target)
        answerView = view.findViewById(R.id.answer)

        // New prayer UI
        if (newPrayer) {
            // A new prayer hides its answer field, and its schedule text is drawn from
            // Schedule.DEFAULT, because nothing else has set the schedule yet.
            answerView.setVisibility(View.GONE)

            updateScheduleText()
        }

        view.findViewById<View>(R.id.schedule_click_target).setOnClickListener(
            DebouncedOnClickListener {
                // The dialog opens with the schedule held here, so it starts from the current
                // choice.
                val dialog: ScheduleDialog =
                    ScheduleDialog.newInstance(schedule, fragment)
                dialog.show(fragment.parentFragmentManager, "ScheduleFragment")
            }
        )

    }

    fun loadPrayer(
        prayer : Prayer,
        schedule : Schedule
    ) {
        // The avatar shows only on someone else's prayer with a usable URL. For example,
        // prayerOwner false with avatarUrl " " or null gives false, so the avatar is hidden.
        val showOwner = !prayer.prayerOwner && prayer.avatarUrl?.isNotBlank() ?: false
        ownerAvaterImageView.setVisibility(if (showOwner) View.VISIBLE else View.GONE)
        creationDetailsView.setVisibility(if (prayer.prayerOwner) View.GONE else View.VISIBLE)
        if (!prayer.prayerOwner) {
            creationDetailsView.setText(
                HtmlCompat.fromHtml(prayer.creationDetails ?: "",
                    HtmlCompat.FROM_HTML_MODE_LEGACY)
            )
            // The image loads only while the fragment has a context and the URL is non-null.
            fragment.context?.let { context ->
                prayer.avatarUrl?.let { url ->
                    Glide.with(context).load(url).into(ownerAvaterImageView)
                }
            }
        }
        prayerTitleView.setText(prayer.title)
        prayerNotesView.setText(prayer.notes)
        prayerListId = prayer.prayerListId
        prayerListNameView.setText(prayer.prayerListTitle)
        answerView.setText(prayer.answer)

        // The schedule comes from the caller, not from the prayer, and getSchedule returns it
        // afterwards.
        this.schedule = schedule
        updateScheduleText()
    }

    fun setPrayerList(
        prayerListId : String,
        prayerListName : String
    ) {
        this.prayerListId = prayerListId
        prayerListNameView.setText(prayerListName)

    }

    fun setEditable(
        editable : Boolean
    ) {
        prayerTitleView.setEnabled(editable)
        prayerNotesView.setEnabled(editable)
        answerView.setEnabled(editable)
    }


    /**
     * Only the title is checked, so a title made only of spaces makes the prayer invalid.
     */
    fun isValid(): Boolean {
        return getPrayerTitleText().isNotBlank()
    }

    fun monitorViewChanges(
        onChange : () -> Unit
    ) {
        // Answer edits also trigger onChange, even when the answer field is hidden.
        prayerTitleView.ifChanges { onChange() }
        prayerNotesView.ifChanges { onChange() }
        answerView.ifChanges { onChange() }
    }

    /**
     * An unscheduled schedule always shows the same string resource, whatever its limiterKind is.
     */
    private fun updateScheduleText() {
        scheduleView.setText(
            if (schedule.isScheduled) {
                scheduleTextProvider.getRepeatKindText(schedule.limiterKind)
            } else  {
                R.string.prayers_schedule_unscheduled
            }
        )
    }

    fun handleScheduleUpdate(schedule : Schedule) {
        this.schedule = schedule
        updateScheduleText()
    }

    fun getPrayerListId() = prayerListId

    fun getPrayerTitleText() = prayerTitleView.getText().toString()

    fun getPrayerNotesText() = prayerNotesView.getText().toString()

    fun getAnswerText() = answerView.getText().toString()

    fun getSchedule() = schedule

    fun enablePrayerListSelection(
        requestHandler : () -> Unit
    ) {
        // This replaces any earlier listener and, unlike the schedule target, is not debounced.
        prayerListClickTarget.setOnClickListener { requestHandler() }
    }
}
