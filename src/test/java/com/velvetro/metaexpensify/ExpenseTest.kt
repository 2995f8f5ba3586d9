package com.velvetro.metaexpensify

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test

class ExpenseTest : AppTestSupport() {
    private fun rows(): List<String> {
        val rv = view<RecyclerView>(R.id.expense_list_rv)
        return (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<android.widget.TextView>(R.id.item_expense_title_tv)?.text?.toString() }
    }

    @Test
    fun addExpenseIntoANewReport() {
        loggedIn()
        waitUntil("the empty label") { view<View>(R.id.expense_list_empty_tv).visibility == View.VISIBLE }
        click(R.id.expense_list_fab)
        waitUntil("the form") { destination() == R.id.expenseAddEditFragment }
        type(R.id.expense_add_edit_title_et, "Taxi")
        type(R.id.expense_add_edit_amount_et, "12.50")
        waitUntil("the categories") { view<android.widget.Spinner>(R.id.expense_add_edit_category_s).adapter?.count ?: 0 > 1 }
        select(R.id.expense_add_edit_category_s, "Travel")
        clickMenu(R.id.action_add_done)
        waitUntil("my expenses") { destination() == R.id.expenseListFragment }
        waitUntil("the new row") { rows() == listOf("Taxi") }
        val expense = server.ledger.expenses.values.single()
        assertEquals("Taxi", expense.name)
        assertEquals("Jane Doe", expense.report?.name?.substring(0, 8))
    }
}
