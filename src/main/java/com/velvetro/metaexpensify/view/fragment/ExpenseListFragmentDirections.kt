/*
 * Builds the navigation action from the expense list to the add/edit screen. It packs expenseId
 * under the key that ExpenseAddEditFragmentArgs.fromBundle reads.
 */
package com.velvetro.metaexpensify.view.fragment

import android.os.Bundle

import androidx.navigation.NavDirections

import com.velvetro.metaexpensify.R

/**
 * Cannot be instantiated; callers use only the companion factory.
 */
class ExpenseListFragmentDirections private constructor() {
    companion object {
        fun actionExpenseListFragmentToExpenseAddEditFragment(expenseId: Long):
                NavDirections = ActionExpenseListFragmentToExpenseAddEditFragment(expenseId)
    }

    private data class ActionExpenseListFragmentToExpenseAddEditFragment(
        val expenseId: Long
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_expenseListFragment_to_expenseAddEditFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            // This key must match the one fromBundle reads, or the receiving fragment throws on a
            // missing argument.
            result.putLong("expenseId", this.expenseId)
            return result
        }
    }
}
