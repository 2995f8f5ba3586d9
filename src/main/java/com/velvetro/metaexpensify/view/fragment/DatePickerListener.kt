/*
 * Sends the picked date to the fragment as day, month, year. The picker's zero-based month becomes
 * one-based, so 0 becomes 1.
 */
package com.velvetro.metaexpensify.view.fragment

import android.app.DatePickerDialog
import android.widget.DatePicker

class DatePickerListener(
    private val owner: DateButtonClickListener
): DatePickerDialog.OnDateSetListener {

    override fun onDateSet(datePicker: DatePicker?, year: Int, month: Int, day: Int) {
        owner.fragment.setNewDate(day, month + 1, year)
    }
}
