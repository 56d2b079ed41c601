// Stand-in for com.tsongkha:spinnerdatepicker (SpinnerDatePickerDialogBuilder, DatePicker,
// DatePickerDialog), which no registry here serves. A small working replacement on Android's own
// DatePicker: a dialog with a date spinner whose OK button calls the caller's onDateSet
// (month 0-based, as in the library). Only the members the app uses.
package com.tsongkha.spinnerdatepicker

import android.app.AlertDialog
import android.content.Context
import android.view.ContextThemeWrapper
import java.util.Calendar

class DatePicker(context: Context) : android.widget.DatePicker(context)

class DatePickerDialog(
    context: Context,
    spinnerTheme: Int,
    private val callback: OnDateSetListener?,
    year: Int, monthOfYear: Int, dayOfMonth: Int,
    minDate: Long?
) : AlertDialog(context) {

    interface OnDateSetListener {
        fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int)
    }

    val datePicker = DatePicker(if (spinnerTheme != 0) ContextThemeWrapper(context, spinnerTheme) else context)

    init {
        if (minDate != null) datePicker.minDate = minDate
        datePicker.updateDate(year, monthOfYear, dayOfMonth)
        setView(datePicker)
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok)) { _, _ ->
            datePicker.clearFocus()
            callback?.onDateSet(datePicker, datePicker.year, datePicker.month, datePicker.dayOfMonth)
        }
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel)) { _, _ -> }
    }
}

class SpinnerDatePickerDialogBuilder {
    private var context: Context? = null
    private var callback: DatePickerDialog.OnDateSetListener? = null
    private var spinnerTheme = 0
    private val default = Calendar.getInstance()
    private var minDate: Long? = null

    fun context(context: Context?) = apply { this.context = context }
    fun callback(callback: DatePickerDialog.OnDateSetListener?) = apply { this.callback = callback }
    fun spinnerTheme(spinnerTheme: Int) = apply { this.spinnerTheme = spinnerTheme }
    fun defaultDate(year: Int, monthOfYear: Int, dayOfMonth: Int) = apply { default.set(year, monthOfYear, dayOfMonth) }
    fun minDate(year: Int, monthOfYear: Int, dayOfMonth: Int) = apply {
        minDate = Calendar.getInstance().apply { clear(); set(year, monthOfYear, dayOfMonth) }.timeInMillis
    }

    fun build() = DatePickerDialog(
        context!!, spinnerTheme, callback,
        default.get(Calendar.YEAR), default.get(Calendar.MONTH), default.get(Calendar.DAY_OF_MONTH), minDate
    )
}
