/*
 * Carries the expenseId navigation argument to and from a Bundle under the key "expenseId". The
 * key is shared with the list screen's directions.
 */
package com.velvetro.metaexpensify.view.fragment

import android.os.Bundle

import androidx.navigation.NavArgs

data class ExpenseAddEditFragmentArgs(
    val expenseId: Long
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("expenseId", this.expenseId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ExpenseAddEditFragmentArgs {
            // Makes the Bundle unparcel with this class's loader.
            bundle.setClassLoader(ExpenseAddEditFragmentArgs::class.java.classLoader)
            val __expenseId : Long
            // containsKey is checked because getLong returns 0 for a missing key. Without it, an
            // absent id would pass silently as 0 instead of throwing.
            if (bundle.containsKey("expenseId")) {
                __expenseId = bundle.getLong("expenseId")
            } else {
                throw IllegalArgumentException("Required argument \"expenseId\" is missing and does not have an android:defaultValue")
            }
            return ExpenseAddEditFragmentArgs(__expenseId)
        }
    }
}
