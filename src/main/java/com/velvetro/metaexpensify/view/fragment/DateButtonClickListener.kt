/*
 * On click, opens a date picker preset to the given year, month and day. It passes itself to the
 * picker listener so the chosen date reaches the fragment.
 */
package com.velvetro.metaexpensify.view.fragment

import android.app.DatePickerDialog
import android.view.View

class DateButtonClickListener(
    internal val fragment: ExpenseAddEditFragment,
    private val year: Int,
    private val month: Int,
    private val day: Int
): View.OnClickListener {

    override fun onClick(view: View?) {
        DatePickerDialog(
                fragment.requireContext(),
                DatePickerListener(this),
                year,
                month,
                day
            ).show()
    }
}
