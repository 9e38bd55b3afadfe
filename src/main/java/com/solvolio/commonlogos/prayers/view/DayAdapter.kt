/*
 * Provides a 31-cell grid of toggle buttons labelled 1 to 31 and keeps exactly one of them
 * checked. The public monthDay field follows the user's choice, so the owner reads the selected
 * day from it.
 */
package com.solvolio.commonlogos.prayers.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CompoundButton
import android.widget.ToggleButton
import com.solvolio.commonlogos.R

class DayAdapter(private val context: Context, var monthDay: Int) : BaseAdapter() {

    private        val inflater        = LayoutInflater.from(context)
    private var    checkedView: CompoundButton? = null

    /**
     * The count is fixed at 31 whatever the month.
     */
    override    fun getCount    () = 31
    override    fun getItem     (position: Int): Any     =  position + 1
    override    fun getItemId   (position: Int): Long    =  position.toLong()



    /**
     * Each call inflates a new view. The day is position plus one, so position 0 shows 1 and
     * position 30 shows 31.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val buttonView = inflater.inflate(R.layout.prayers2_schedule_monthly_tab1_item, parent, false)
        val toggleButton = buttonView as ToggleButton
        val day = position + 1

        toggleButton.text = day.toString()
        toggleButton.textOn = day.toString()
        toggleButton.textOff = day.toString()

        // The preset check happens before the listener is attached, so it fires no callback.
        if (day == monthDay) {
            toggleButton.isChecked = true
            checkedView = toggleButton
        }

        // Checking another button makes it current, sets monthDay and unchecks the previous
        // button, whose callback then does nothing because it is no longer current. Trying to
        // uncheck the current button checks it again.
        toggleButton.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                if (buttonView !== this.checkedView) {
                    val previous = this.checkedView
                    monthDay = position + 1
                    this.checkedView = buttonView
                    if (previous != null)
                        previous.isChecked = false
                }
            } else if (buttonView === this.checkedView) {
                buttonView.isChecked = true
            }
        }

        return toggleButton
    }
}
