package com.ixdatia.browser.commonViews

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker

import com.ixdatia.browser.R

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Bottom dialog with wheels for year, month, day and (if shown) hour and minute, limited to the
 * range startDate..endDate. Times go in and come out as "yyyy-MM-dd HH:mm"; confirming hands the
 * picked time to the handler.
 */
class CustomDatePicker(activity: Activity, private val handler: ResultHandler, startDate: String, endDate: String) {

    interface ResultHandler {
        fun handle(time: String)
    }

    private val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
    private val fields = intArrayOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE)
    private val start = parse(startDate)
    private val end = parse(endDate)
    private val selected = parse(endDate)
    private val dialog = Dialog(activity, R.style.dialog_custom)
    private val wheels: List<NumberPicker>
    private var isLoop = false

    init {
        dialog.setContentView(R.layout.dialog_date_picker)
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        wheels = intArrayOf(R.id.year_pv, R.id.month_pv, R.id.day_pv, R.id.hour_pv, R.id.minute_pv)
                .map { dialog.findViewById<NumberPicker>(it) }
        wheels.forEachIndexed { index, wheel ->
            wheel.setOnValueChangedListener { _, _, value -> pick(index, value) }
        }
        dialog.findViewById<View>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.tv_select).setOnClickListener {
            handler.handle(format.format(selected.time))
            dialog.dismiss()
        }
    }

    /** Shows or hides the hour and minute wheels. */
    fun showSpecificTime(show: Boolean) {
        wheels[3].visibility = if (show) View.VISIBLE else View.GONE
        wheels[4].visibility = if (show) View.VISIBLE else View.GONE
    }

    /** Whether the wheels wrap around from their last value to their first. */
    fun setIsLoop(loop: Boolean) {
        isLoop = loop
        refresh()
    }

    /** Opens on time ("yyyy-MM-dd HH:mm"), moved into the range; unreadable text opens on the end. */
    fun show(time: String) {
        try {
            selected.time = format.parse(time)
        } catch (e: ParseException) {
            selected.time = end.time
        }
        clamp()
        refresh()
        dialog.show()
    }

    private fun parse(time: String): Calendar {
        val calendar = Calendar.getInstance()
        calendar.time = format.parse(time)
        return calendar
    }

    /** Months show as 1..12; a day past the end of the new month moves to its last day. */
    private fun pick(index: Int, value: Int) {
        val day = selected.get(Calendar.DAY_OF_MONTH)
        selected.set(Calendar.DAY_OF_MONTH, 1)
        selected.set(fields[index], if (fields[index] == Calendar.MONTH) value - 1 else value)
        if (fields[index] != Calendar.DAY_OF_MONTH) {
            selected.set(Calendar.DAY_OF_MONTH, Math.min(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)))
        }
        clamp()
        refresh()
    }

    private fun clamp() {
        if (selected.before(start)) selected.time = start.time
        if (selected.after(end)) selected.time = end.time
    }

    /** Each wheel runs over its whole field, narrowed at the start and end of the range. */
    private fun refresh() {
        for (index in fields.indices) {
            val field = fields[index]
            val atStart = (0 until index).all { selected.get(fields[it]) == start.get(fields[it]) }
            val atEnd = (0 until index).all { selected.get(fields[it]) == end.get(fields[it]) }
            val offset = if (field == Calendar.MONTH) 1 else 0
            val low = if (atStart) start.get(field) else selected.getActualMinimum(field)
            val high = if (atEnd) end.get(field) else selected.getActualMaximum(field)
            wheels[index].minValue = low + offset
            wheels[index].maxValue = high + offset
            wheels[index].value = selected.get(field) + offset
            wheels[index].wrapSelectorWheel = isLoop
        }
    }
}
