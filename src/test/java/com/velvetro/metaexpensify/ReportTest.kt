/*
 * Drives the report list and report viewer against the stub server. Each seedExpense call with a
 * report name puts the expense into that named report on the server. submitted edits the server's
 * ledger directly to mark a report pending with a given submission time. The helpers wait on the
 * nav destination and on row texts, since loading runs asynchronously.
 */
package com.velvetro.metaexpensify

import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import com.velvetro.metaexpensify.viewmodel.ReportViewerVM
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ReportTest : AppTestSupport() {
    /**
     * Names of the report rows currently bound in the list.
     */
    private fun reports() = rowTexts(R.id.report_list_rv, R.id.item_report_name_tv)

    private fun history() = rowTexts(R.id.report_viewer_history_rv, R.id.item_history_message_tv)

    private fun myReports() {
        drawer(R.id.reportListFragment)
        waitUntil("my reports") { destination() == R.id.reportListFragment }
    }

    private fun refresh() = refreshByAppBar(R.id.report_list_abl)

    private fun openReport(name: String) {
        clickRow(R.id.report_list_rv, R.id.item_report_name_tv, name)
        waitUntil("the report") { destination() == R.id.reportViewerFragment && history().isNotEmpty() }
    }

    /**
     * Changes the stub server's stored report in place, bypassing the app, so the app only sees
     * the change on its next load.
     */
    private fun submitted(name: String, at: String) = server.ledger.reports.values.first { it.name == name }.apply {
        status = "pending"
        submittedAt = at
    }

    @Test
    fun listShowsServerPagesThenCachedRows() {
        loggedIn()
        // 27 reports exceed one page. The first load shows 25, with the newest, Report 27, on top,
        // and scrolling to the end fetches the other 2.
        for (n in 1..27) seedExpense("Expense $n", "$n", "03/05/2024", "-1", "Report %02d".format(n))
        myReports()
        waitUntil("the first page") { reports().size == 25 }
        assertEquals("Report 27", reports().first())
        scrollToEndUntil(R.id.report_list_nsv, "the second page") { reports().size == 27 }
        seedExpense("Late", "1", "03/05/2024", "-1", "Report 28")
        refresh()
        // A pull refresh puts the report created afterwards in first place.
        waitUntil("the refreshed page") { reports().first() == "Report 28" }

        drawer(R.id.expenseListFragment)
        // With the server stopped, reopening the list falls back to the rows cached from the last
        // load and shows the networking error.
        server.stop()
        myReports()
        waitUntil("the cached rows") { reports().firstOrNull() == "Report 28" }
        waitForText("Networking error.")
    }

    @Test
    fun filtersByStatusAndTimeAndSorts() {
        loggedIn()
        seedExpense("Hotel", "80", "03/05/2024", "-1", "Alpha")
        seedExpense("Taxi", "20", "03/05/2024", "-1", "Bravo")
        seedExpense("Lunch", "30", "03/05/2024", "-1", "Charlie")
        // Bravo is submitted now and Charlie years ago. The In review filter therefore keeps both,
        // while This year keeps only Bravo.
        submitted("Bravo", java.time.Instant.now().toString())
        submitted("Charlie", "2020-06-01T10:00:00Z")
        myReports()
        // Before any header click, the newest report comes first.
        waitUntil("all reports") { reports() == listOf("Charlie", "Bravo", "Alpha") }
        select(R.id.report_list_status_s, "In review")
        waitUntil("the reports in review") { reports() == listOf("Charlie", "Bravo") }
        select(R.id.report_list_time_s, "This year")
        waitUntil("this year's reports in review") { reports() == listOf("Bravo") }
        select(R.id.report_list_status_s, "All")
        select(R.id.report_list_time_s, "All time")
        waitUntil("all reports") { reports().size == 3 }
        // Child 0 of the list is the column header, whose cells switch the sort.
        val header = view<androidx.recyclerview.widget.RecyclerView>(R.id.report_list_rv).getChildAt(0)
        header.findViewById<View>(R.id.first_column_tv).performClick()
        waitUntil("the names ascending") { reports() == listOf("Alpha", "Bravo", "Charlie") }
        header.findViewById<View>(R.id.second_column_tv).performClick()
        waitUntil("the newest submission first") { reports().take(2) == listOf("Bravo", "Charlie") }
        header.findViewById<View>(R.id.third_column_tv).performClick()
        // The amounts are 80, 30 and 20, so descending order is Alpha, Charlie, Bravo.
        waitUntil("the largest amount first") { reports() == listOf("Alpha", "Charlie", "Bravo") }
    }

    @Test
    fun reportShowsDetailsExpensesByCategoryAndHistory() {
        loggedIn()
        seedExpense("Hotel", "80", "03/05/2024", "-1", "Trip")
        seedExpense("Taxi", "20.50", "03/06/2024", "1")
        myReports()
        openReport("Trip")
        waitUntil("the expenses") { rowTexts(R.id.report_viewer_expense_rv, R.id.item_expense_title_tv).size == 2 }
        // 80 + 20.50 gives the total, and both expenses fall under one Travel category header.
        waitForText("Total: 100.50 USD")
        assertTrue(rowTexts(R.id.report_viewer_expense_rv, R.id.header_category_tv).single().startsWith("Travel"))
        assertEquals(listOf("Created the report"), history())
        assertEquals("Submit for review", view<Button>(R.id.report_viewer_submit_b).text.toString())
    }

    @Test
    fun commentIsValidatedAndPosted() {
        loggedIn()
        seedExpense("Hotel", "80", "03/05/2024", "-1", "Trip")
        myReports()
        openReport("Trip")
        click(R.id.report_viewer_add_comment_b)
        // An empty comment is rejected on the field and nothing is posted. A posted comment is
        // appended to the history, and the field is cleared.
        assertEquals("Comment can't be empty", errorOf(R.id.report_viewer_add_comment_et))
        type(R.id.report_viewer_add_comment_et, "Receipts attached")
        click(R.id.report_viewer_add_comment_b)
        waitForText("Your comment has been posted.")
        waitUntil("the comment in the history") { history() == listOf("Created the report", "Receipts attached") }
        assertEquals("", view<EditText>(R.id.report_viewer_add_comment_et).text.toString())
    }

    @Test
    fun openAnExpenseFromTheReportThenSubmitAndUndo() {
        loggedIn()
        seedExpense("Hotel", "80", "03/05/2024", "-1", "Trip")
        myReports()
        openReport("Trip")
        clickRow(R.id.report_viewer_expense_rv, R.id.item_expense_title_tv, "Hotel")
        waitUntil("the expense") { destination() == R.id.expenseAddEditFragment }
        waitUntil("the loaded expense") { view<EditText>(R.id.expense_add_edit_title_et).text.toString() == "Hotel" }
        activity.onBackPressedDispatcher.onBackPressed()
        waitUntil("the report") { destination() == R.id.reportViewerFragment }
        // The current report viewer is the nav host's primary navigation fragment. Asking the
        // provider with that fragment as owner returns the view model the screen already uses.
        val viewer = activity.supportFragmentManager.findFragmentById(R.id.activity_main_nav_host)!!.childFragmentManager.primaryNavigationFragment!!
        val report = ViewModelProvider(viewer)[ReportViewerVM::class.java].liveReportData
        waitForText("Travel · 80 USD")
        // The observer count on the report data is recorded first, to check that rebinding the
        // header does not stack extra observers.
        val observers = observerCount(report)
        // Lunch is seeded after the viewer shows 80 USD, so 89.50 can only appear after a reload.
        seedExpense("Lunch", "9.50", "03/07/2024", "1")

        click(R.id.report_viewer_submit_b)
        waitUntil("the submission") { view<Button>(R.id.report_viewer_submit_b).text.toString() == "Undo submit" }
        assertEquals("pending", server.ledger.reports[1]!!.status)
        // Pausing and resuming makes the viewer reload. The history then gains the submission
        // entry, and the category total includes Lunch.
        controller.pause().resume()
        waitUntil("the refreshed history") { history().lastOrNull() == "Submitted the report for review" }
        waitForText("Travel · 89.50 USD")
        assertEquals("a rebound header keeps one observer", observers, observerCount(report))
        // After the reload, the loading card must be gone and the button must still offer undo,
        // matching the pending status on the server.
        waitUntil("the server's state") {
            view<View>(R.id.report_viewer_loading_cv).visibility == View.GONE &&
                view<Button>(R.id.report_viewer_submit_b).text.toString() == "Undo submit"
        }

        click(R.id.report_viewer_submit_b)
        waitUntil("the undone submission") { view<Button>(R.id.report_viewer_submit_b).text.toString() == "Submit for review" }
        // Undoing returns the report to draft on the server.
        assertEquals("draft", server.ledger.reports[1]!!.status)
    }
}
