/*
 * Lets the user pick a date, a time, or both, through dialog fragments. The result is stored in
 * value as a UTC ISO 8601 string and shown on a button, formatted with a pattern chosen by
 * datePickerType. A button click opens DatePickerFragment or TimePickerFragment. Both forward to
 * one shared listener whose Calendar collects the date part and then the time part, so for
 * "DATE_HOUR" the date dialog chains into the time dialog before value is written. datePickerType
 * and fragmentManager are lateinit and must be assigned before the view is attached or clicked.
 */
package com.jalrilio.openbleam.forest.components.editable

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.TimePicker

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.jalrilio.mdk.adele.Adele
import com.jalrilio.openbleam.forest.components.R
import com.jalrilio.openbleam.forest.components.utils.DateUtils

import java.util.Calendar
import java.util.Date

class DatePickerComponentView(context: Context) :
    BaseEditableComponentView(context) {


    companion object {
        private val LOG = Adele.getLogger(this.toString())
    }

    private var selectionButton: Button

    init {
        LOG.d()

        val v = LayoutInflater.from(context).inflate(R.layout.component_datepicker_layout, this, true)

        labelTextView = v.findViewById(R.id.component_datepicker_label_textView)
        selectionButton = v.findViewById(R.id.component_datepicker_button)

        // One Calendar lives across both callbacks, so the date chosen in onDateSet is still there
        // when onHourSet runs for "DATE_HOUR". For "HOUR", the date part is whatever the Calendar
        // held, starting from the moment this listener was created.
        val dateSetListener = object : OnDatePickerSetListener {

            private val cal = Calendar.getInstance()

            override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
                // Only year, month and day change here; hour and minute keep their earlier
                // Calendar values until onHourSet sets them. month is zero-based, as DatePicker
                // delivers it.
                cal.set(year, month, dayOfMonth)

                if (datePickerType == "DATE") {
                    onDatePicked(cal.time, "d/M/yyyy")
                }
                else if (datePickerType == "DATE_HOUR") {
                    // Passes this same listener so the picked time lands in the Calendar that
                    // already holds the date.
                    openTimePickerDialog(this)
                }
            }

            override fun onHourSet(view: TimePicker, hourOfDay: Int, minute: Int) {

                cal.set(Calendar.HOUR_OF_DAY, hourOfDay)
                cal.set(Calendar.MINUTE, minute)

                if (datePickerType == "HOUR"){
                    onDatePicked(cal.time, "H:mm")
                } else if (datePickerType == "DATE_HOUR"){
                    onDatePicked(cal.time, "d/M/yyyy H:mm")
                }
            }

        }

        selectionButton.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                // Any datePickerType other than these three makes the click do nothing.
                when (datePickerType) {
                    "DATE_HOUR" -> openDatePickerDialog(dateSetListener)
                    "DATE" -> openDatePickerDialog(dateSetListener)
                    "HOUR" -> openTimePickerDialog(dateSetListener)
                }
            }
        })

    }

    /**
     * Read in onAttachedToWindow and on every click, so it must be set before either happens.
     */
    lateinit var datePickerType: String

    lateinit var fragmentManager: FragmentManager


    /**
     * Always null, so this field never reports a validation error of its own.
     */
    override fun checkDataValidation(): String? {
        return null
    }

    /**
     * When form data holds a string that parses as a date, it replaces both the shown text and
     * value. An unparseable string changes nothing.
     */
    fun checkFormData() {

        formDataData?.stringValue
            ?.let {
                fromDateToTexView(it)
            }

    }


    /**
     * Acts only in read-only or preview mode. In preview mode without read-only, the button stays
     * enabled but its click listener is cleared, so taps do nothing.
     */
    fun toReadOnly() {
        if (isReadOnly || isPreviewMode) {
            inReadOnly()
            selectionButton.isEnabled = !isReadOnly
            selectionButton.setOnClickListener(null)
            setValueWithCurrentDate()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        labelTextView.text = labelLocalized()
        when (this.datePickerType) {
            "DATE_HOUR" -> {
               // The button text is set to the pattern first because fromDateToTexView reads it
               // back as the format pattern.
               selectionButton.text = "d/M/yyyy H:mm"
            }
            "DATE" -> {
                selectionButton.text = "d/M/yyyy"
            }
            "HOUR" -> {
                selectionButton.text = "H:mm"
            }

        }

        // Order matters: the stored value is applied first, form data then overrides it, and
        // toReadOnly fills in the current date only when there is no form data and no stored value.
        if (value != null) {
            fromDateToTexView(value as String)
        }
        checkFormData()
        toReadOnly()
    }

    // The button text holds the display pattern used to format the date
    private fun fromDateToTexView(dateAsString: String) {
        // A null parse result leaves text and value untouched. On success, value is re-serialized
        // to UTC ISO 8601.
        DateUtils.getUtcStringToDate(dateAsString)?.let {
            selectionButton.text = DateUtils.toString(it, selectionButton.text.toString())
            value = DateUtils.toUTCIso8601(it)
        }
    }

    private fun openDatePickerDialog(listener: OnDatePickerSetListener) {
        val newFragment = DatePickerFragment()

        // The listener is assigned right after show(). The fragments check isInitialized because a
        // recreated fragment comes back without it.
        newFragment.show(fragmentManager, "datePicker")
        newFragment.listener = listener

    }

    private fun openTimePickerDialog(listener: OnDatePickerSetListener) {
        val newFragment = TimePickerFragment()

        newFragment.show(fragmentManager, "timePicker")
        newFragment.listener = listener
    }

    private fun onDatePicked(date: Date, pattern: String) {
        value = DateUtils.toUTCIso8601(date)
        // Formats with the pattern for the current mode, e.g. hour 9 and minute 5 with "H:mm" give
        // "9:05". The error state is cleared because a pick counts as a valid entry.
        selectionButton.text = DateUtils.toString(date, pattern)
        removeErrorBehavior()
    }


    private fun setValueWithCurrentDate() {
        // Fills in the current moment only when there is neither a form data string nor a stored
        // value.
        if (formDataData?.stringValue.isNullOrEmpty() && value == null) {
            fromDateToTexView(DateUtils.toUTCIso8601(Date()))
        }
    }

    class DatePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

        lateinit var listener: OnDatePickerSetListener

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // Use the current date as the default date in the picker
            val c = Calendar.getInstance()
            // MONTH is zero-based, which is the form DatePickerDialog expects, so it is passed
            // through unchanged.
            val year = c.get(Calendar.YEAR)
            val month = c.get(Calendar.MONTH)
            val day = c.get(Calendar.DAY_OF_MONTH)

            // Create a new instance of DatePickerDialog and return it
            return DatePickerDialog(requireContext(), R.style.DatePickerStyle, this, year, month, day)
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }

        override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
            // Without a listener, the pick is silently dropped.
            if (::listener.isInitialized) listener.onDateSet(view, year, month, dayOfMonth)
        }
    }

    class TimePickerFragment : DialogFragment(), TimePickerDialog.OnTimeSetListener {

        lateinit var listener: OnDatePickerSetListener

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

            val c = Calendar.getInstance()
            val hour = c.get(Calendar.HOUR_OF_DAY)
            val minute = c.get(Calendar.MINUTE)

            // Create a new instance of TimePickerDialog and return it
            return TimePickerDialog(context, R.style.DatePickerStyle, this, hour, minute, true)
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }

        override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
            if (::listener.isInitialized) listener.onHourSet(view, hourOfDay, minute)
        }
    }

    interface OnDatePickerSetListener {
        fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int)
        fun onHourSet(view: TimePicker, hourOfDay: Int, minute: Int)
    }
}
