/*
 * Supplies the two pages of the monthly schedule dialog: page 0 is a grid of month days backed by
 * DayAdapter, and page 1 has two NumberPickers for the week ordinal and the weekday. The picker
 * listeners update weekNo and weekDay as the user scrolls. monthDay is read through DayAdapter.
 * The dialog reads all three when Done is tapped.
 */
package com.solvolio.commonlogos.prayers.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.NumberPicker

import androidx.viewpager.widget.PagerAdapter

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString

class ScheduleMonthlyPagerAdapter(private val context: Context,
                                  private val initialMonthDay: Int,
                                  var weekNo: Int,
                                  var weekDay: Int) : PagerAdapter() {

    private val inflater = LayoutInflater.from(context)

    private lateinit var monthDayAdapter: DayAdapter

    /**
     * Reads from the DayAdapter created in createTab1Layout, so reading it before page 0 has been
     * instantiated throws UninitializedPropertyAccessException.
     */
    val monthDay: Int
        get() = monthDayAdapter.monthDay

    override fun getPageTitle(position: Int): CharSequence? {
        // Any position other than 0 gets the second title, matching getCount of 2.
        return getString(when(position) {
            0 -> R.string.prayers_schedule_monthly_by_month_day
            else -> R.string.prayers_schedule_monthly_by_day_of_month
        })
    }

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val view = when (position) {
            0 -> createTab1Layout(collection)
            else -> createTab2Layout(collection)
        }
        collection.addView(view)

        return view
    }

    private fun createTab1Layout(collection: ViewGroup): View {
        val view = inflater.inflate(R.layout.prayers2_schedule_monthly_tab1, collection, false)

        val gridView = view.findViewById<GridView>(R.id.grid_view)
        // If page 0 is created again, the new DayAdapter is seeded from initialMonthDay, not from
        // the last chosen day.
        monthDayAdapter = DayAdapter(context, initialMonthDay)
        gridView.adapter = monthDayAdapter

        return view
    }

    private fun createTab2Layout(collection: ViewGroup): View {
        val view = inflater.inflate(R.layout.prayers2_schedule_monthly_tab2, collection, false)

        val weekPicker = view.findViewById<NumberPicker>(R.id.week_picker)
        val dayPicker = view.findViewById<NumberPicker>(R.id.day_picker)

        // The five labels map to values 1 to 5, so weekNo is 1-based; the labels are set before
        // the range so their count covers it.
        weekPicker.displayedValues = ScheduleTextProvider.FIRST_TO_FIFTH
        weekPicker.minValue = 1
        weekPicker.maxValue = 5
        weekPicker.value = weekNo
        weekPicker.setOnValueChangedListener { _, _, newVal ->
            weekNo = newVal
        }

        dayPicker.displayedValues = ScheduleTextProvider.getDayNames()
        // weekDay is a zero-based index into getDayNames, so 0 selects the first name.
        dayPicker.minValue = 0
        dayPicker.maxValue = ScheduleTextProvider.getDayNames().size - 1
        dayPicker.value = weekDay
        dayPicker.setOnValueChangedListener { _, _, newVal ->
            weekDay = newVal
        }

        return view
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        // Removes the same view that instantiateItem returned, which isViewFromObject matches by
        // identity.
        collection.removeView(view as View)
    }

    override fun getCount(): Int {
        return 2
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }
}
