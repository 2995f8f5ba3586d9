/*
 * Drives the expense screens end to end against the stub server. It covers form validation; saving
 * into a new, existing or no report; refresh, offline cache and paging of the list; column
 * sorting; read-only expenses; attachments from the file picker and the camera through the crop
 * screen; the category, currency and date pickers; the discard prompt; and deletion. Tests prepare
 * data with seedExpense or by editing server.ledger directly, act through AppTestSupport's
 * helpers, and check both the shown rows and what the ledger stored. The private helpers answer
 * the activities the app starts, so a test must register a handler with deviceHandles before the
 * app asks for one.
 */
package com.velvetro.metaexpensify

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import com.google.gson.JsonObject
import com.velvetro.metaexpensify.data.source.AppDatabase
import com.velvetro.metaexpensify.viewmodel.CategoryVM
import com.yalantis.ucrop.UCropActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class ExpenseTest : AppTestSupport() {
    /**
     * Fixed bytes used as image content; tests compare the server's stored attachment with them
     * byte for byte.
     */
    private val image = byteArrayOf(-1, -40, -1, -32, 0, 16, 74, 70, 73, 70, 0, 1)

    /**
     * Titles of the list's laid-out rows, from top to bottom.
     */
    private fun rows() = rowTexts(R.id.expense_list_rv, R.id.item_expense_title_tv)

    private fun refresh() = refreshByAppBar(R.id.expense_list_abl)

    private fun openForm() {
        click(R.id.expense_list_fab)
        waitUntil("the form") { destination() == R.id.expenseAddEditFragment }
        // The elvis binds before the comparison, so a missing adapter counts as 0. The form is
        // ready once the category spinner has more than one item.
        waitUntil("the categories") { view<Spinner>(R.id.expense_add_edit_category_s).adapter?.count ?: 0 > 1 }
    }

    /**
     * Leaves currency and date at their defaults.
     */
    private fun fillForm(title: String, amount: String) {
        type(R.id.expense_add_edit_title_et, title)
        type(R.id.expense_add_edit_amount_et, amount)
        select(R.id.expense_add_edit_category_s, "Travel")
    }

    /**
     * New expenses use action_add_done; edits pass action_edit_done.
     */
    private fun save(menuId: Int = R.id.action_add_done) {
        clickMenu(menuId)
        waitUntil("my expenses") { destination() == R.id.expenseListFragment }
    }

    private fun openRow(title: String) {
        clickRow(R.id.expense_list_rv, R.id.item_expense_title_tv, title)
        waitUntil("the form") { destination() == R.id.expenseAddEditFragment }
        // The form counts as loaded once the title field shows the row's title.
        waitUntil("the loaded expense") { view<EditText>(R.id.expense_add_edit_title_et).text.toString() == title }
    }

    private fun fileUri(name: String, bytes: ByteArray): Uri {
        val file = File(activity.filesDir, name).apply { writeBytes(bytes) }
        // The URI comes from the app's FileProvider authority, which relies on the cache being
        // cleared in AppTestSupport before each test.
        return FileProvider.getUriForFile(activity, "com.velvetro.metaexpensify.fileprovider", file)
    }

    /** Plays the device's part for an activity the app asked to start; the file picker comes in a chooser. */
    private fun answer(action: String, result: (Intent) -> Intent) {
        val started = shadowOf(activity).nextStartedActivityForResult
        val request = if (action == Intent.ACTION_OPEN_DOCUMENT) {
            // The picker arrives wrapped in a chooser, so the real request is its EXTRA_INTENT.
            assertEquals(Intent.ACTION_CHOOSER, started.intent.action)
            started.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        } else started.intent
        assertEquals(action, request.action)
        // The result is delivered against the outer intent that was started. It is built from the
        // inner request, so the camera answer can read its output URI.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result(request))
        idle()
    }

    /** Runs the crop stand-in on the request the app made and hands its answer back. */
    private fun cropLast() {
        val started = shadowOf(activity).nextStartedActivityForResult
        // Runs the crop activity on the exact intent the app sent, then hands back its result code
        // and data as the answer to that intent.
        val crop = Robolectric.buildActivity(UCropActivity::class.java, started.intent).setup().get()
        shadowOf(activity).receiveResult(started.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        idle()
    }

    private fun deviceHandles(action: String) {
        shadowOf(activity.packageManager).addActivityIfNotPresent(ComponentName("device", action))
        shadowOf(activity.packageManager).addIntentFilterForActivity(ComponentName("device", action), IntentFilter(action).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            if (action == Intent.ACTION_OPEN_DOCUMENT) {
                addCategory(Intent.CATEGORY_OPENABLE)
                addDataType("*/*")
            }
        })
    }

    @Test
    fun addExpenseValidatesThenGoesIntoANewReport() {
        loggedIn()
        // A fresh account starts with the empty label shown.
        waitUntil("the empty label") { view<View>(R.id.expense_list_empty_tv).visibility == View.VISIBLE }
        openForm()
        // Only a three-decimal amount is typed, so title and amount both show errors and nothing
        // is sent.
        type(R.id.expense_add_edit_amount_et, "0.123")
        clickMenu(R.id.action_add_done)
        assertEquals("Title is required", errorOf(R.id.expense_add_edit_title_et))
        assertEquals("Amount can have at most 2 decimal places", errorOf(R.id.expense_add_edit_amount_et))
        assertTrue(server.ledger.expenses.isEmpty())
        fillForm("Taxi", "12.50")
        save()
        waitUntil("the new row") { rows() == listOf("Taxi") }
        val expense = server.ledger.expenses.values.single()
        assertEquals("12.50", expense.amount.toPlainString())
        // The new expense gets an automatically created report whose name starts with the user's
        // full name.
        assertTrue(expense.report.name.startsWith("Jane Doe "))
    }

    @Test
    fun addExpenseIntoAnExistingDraftReportOrNone() {
        loggedIn()
        // The seeded expense goes into a report named Trip, which then becomes selectable.
        seedExpense("Hotel", "80", "03/05/2024", "-1", "Trip")
        openForm()
        fillForm("Train", "20")
        // More than two entries means the server's reports have loaded into the spinner.
        waitUntil("the editable reports") { view<Spinner>(R.id.expense_add_edit_report_s).adapter?.count ?: 0 > 2 }
        select(R.id.expense_add_edit_report_s, "Trip")
        save()
        waitUntil("the stored expense") { server.ledger.expenses.size == 2 }
        // Ledger ids follow creation order: the seed is 1, this expense is 2 and the next one is
        // 3.
        assertEquals("Trip", server.ledger.expenses[2]!!.report.name)
        openForm()
        fillForm("Coffee", "3")
        waitUntil("the editable reports") { view<Spinner>(R.id.expense_add_edit_report_s).adapter?.count ?: 0 > 2 }
        select(R.id.expense_add_edit_report_s, "None")
        save()
        waitUntil("the stored expense") { server.ledger.expenses.size == 3 }
        // Choosing None stores the expense with no report.
        assertNull(server.ledger.expenses[3]!!.report)
    }

    @Test
    fun listRefreshesByAppBarAndShowsCachedRowsWhenServerIsDown() {
        loggedIn()
        seedExpense("Hotel", "80", "03/05/2024")
        seedExpense("Taxi", "15", "03/06/2024")
        refresh()
        // The newest date comes first: Taxi on 03/06 sits above Hotel on 03/05.
        waitUntil("the server's page") { rows() == listOf("Taxi", "Hotel") }
        val db = Room.databaseBuilder(activity, AppDatabase::class.java, "app_database").allowMainThreadQueries().build()
        // Waits until both rows are cached in Room before the server goes away.
        waitUntil("the cache") { db.expenseDao().getExpenseListForToken(token()).blockingGet().size == 2 }
        // A new activity started with the server stopped must show the cached rows and the
        // networking error.
        controller.pause().stop().destroy()
        server.stop()
        launch()
        waitUntil("the cached rows") { destination() == R.id.expenseListFragment && rows() == listOf("Taxi", "Hotel") }
        waitForText("Networking error.")
    }

    @Test
    fun nextPageLoadsOnceWhenScrolledToTheEnd() {
        loggedIn()
        // Seeds 28 expenses on days 1 to 28, with dates such as 03/01/2024.
        for (day in 1..28) seedExpense("Expense $day", "$day", "03/%02d/2024".format(day))
        refresh()
        // The first page holds 25 rows; scrolling to the end loads the other 3, making 28.
        waitUntil("the first page") { rows().size == 25 }
        scrollToEndUntil(R.id.expense_list_nsv, "the second page") { rows().size == 28 }
        // The extra time lets any repeated page load arrive. 28 distinct titles and 28 rows show
        // that the second page loaded only once.
        Thread.sleep(200)
        idle()
        assertEquals(28, rows().toSet().size)
        assertEquals(28, rows().size)
    }

    @Test
    fun headerTapSortsAndSecondTapReverses() {
        loggedIn()
        seedExpense("Bravo", "30", "03/01/2024")
        seedExpense("Alpha", "10", "03/03/2024")
        seedExpense("Charlie", "20", "03/02/2024")
        refresh()
        // The default order is newest date first: Alpha 03/03, Charlie 03/02, Bravo 03/01.
        waitUntil("the rows by date") { rows() == listOf("Alpha", "Charlie", "Bravo") }
        val categories = ViewModelProvider(activity)[CategoryVM::class.java].liveCategoryList
        // Counts observers before sorting, since sorting rebinds the rows.
        val observers = observerCount(categories)
        // Child 0 is the header row that holds the column buttons.
        val header = view<RecyclerView>(R.id.expense_list_rv).getChildAt(0)
        header.findViewById<View>(R.id.second_column_tv).performClick()
        // The first tap sorts by title from Z to A; the second tap reverses it.
        waitUntil("the rows by title") { rows() == listOf("Charlie", "Bravo", "Alpha") }
        header.findViewById<View>(R.id.second_column_tv).performClick()
        waitUntil("the reversed rows") { rows() == listOf("Alpha", "Bravo", "Charlie") }
        header.findViewById<View>(R.id.third_column_tv).performClick()
        // The third column sorts by amount, highest first: 30, 20, 10.
        waitUntil("the rows by amount") { rows() == listOf("Bravo", "Charlie", "Alpha") }
        assertEquals("rebound rows keep one category observer each", observers, observerCount(categories))
    }

    @Test
    fun expenseInASubmittedReportOpensReadOnly() {
        loggedIn()
        seedExpense("Hotel", "80", "03/05/2024", "-1", "Trip")
        // Marks the seeded report as pending directly on the server before the list reloads.
        server.ledger.reports[1]!!.status = "pending"
        refresh()
        openRow("Hotel")
        waitUntil("the report name") { view<EditText>(R.id.expense_add_edit_non_pending_report_et).text.toString() == "Trip" }
        // An expense in a submitted report shows the read-only card and a disabled title, with no
        // edit or delete actions.
        assertEquals(View.VISIBLE, view<View>(R.id.expense_add_edit_read_only_cv).visibility)
        assertFalse(view<View>(R.id.expense_add_edit_title_et).isEnabled)
        val menu = shadowOf(activity).optionsMenu
        assertFalse(menu.findItem(R.id.action_edit_done).isVisible)
        assertFalse(menu.findItem(R.id.action_edit_delete).isVisible)
    }

    @Test
    fun openedExpenseShowsItsCategoryWhenANamelessOneIsListed() {
        // A category with only an id is listed before login; the opened expense must still select
        // its own category.
        server.ledger.categories.add(JsonObject().apply { addProperty("id", 5) })
        loggedIn()
        seedExpense("Hotel", "80", "03/05/2024")
        refresh()
        openRow("Hotel")
        waitUntil("the expense's category") { view<Spinner>(R.id.expense_add_edit_category_s).selectedItem == "Travel" }
    }

    @Test
    fun pickedFileIsCroppedAttachedThenReplacedAndCleared() {
        loggedIn()
        deviceHandles(Intent.ACTION_OPEN_DOCUMENT)
        openForm()
        fillForm("Receipt", "9.99")
        click(R.id.expense_add_edit_file_b)
        // The picker answers with a FileProvider URI, and the picked image goes through crop
        // before it is shown.
        answer(Intent.ACTION_OPEN_DOCUMENT) { Intent().setData(fileUri("receipt.jpg", image)) }
        cropLast()
        assertEquals(View.VISIBLE, view<View>(R.id.expense_add_edit_photo_iv).visibility)
        save()
        waitUntil("the stored expense") { server.ledger.expenses.isNotEmpty() }
        assertArrayEquals(image, server.ledger.expenses[1]!!.attachment)

        openRow("Receipt")
        click(R.id.expense_add_edit_file_b)
        // The PDF is sent without a crop step and replaces the stored image.
        val pdf = "%PDF-1.4 receipt".toByteArray()
        // Several picked files come only as clip data.
        answer(Intent.ACTION_OPEN_DOCUMENT) { Intent().apply { clipData = ClipData.newRawUri("", fileUri("receipt.pdf", pdf)) } }
        save(R.id.action_edit_done)
        waitUntil("the replaced attachment") { server.ledger.expenses[1]!!.attachment.contentEquals(pdf) }

        openRow("Receipt")
        // Clearing the attachment and renaming in a single save removes the file on the server and
        // updates the name.
        click(R.id.expense_add_edit_clear_iv)
        type(R.id.expense_add_edit_title_et, "Receipt 2")
        save(R.id.action_edit_done)
        waitUntil("the cleared attachment") { server.ledger.expenses[1]!!.attachment == null }
        assertEquals("Receipt 2", server.ledger.expenses[1]!!.name)
    }

    @Test
    fun photoFromTheCameraIsCroppedAndAttached() {
        loggedIn()
        deviceHandles(MediaStore.ACTION_IMAGE_CAPTURE)
        openForm()
        fillForm("Lunch", "14")
        click(R.id.expense_add_edit_take_photo_b)
        // Writes the image where the app asked the camera to save it and returns an empty result
        // intent, so the photo arrives only through that URI.
        answer(MediaStore.ACTION_IMAGE_CAPTURE) { request ->
            val output = request.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            activity.contentResolver.openOutputStream(output)!!.use { it.write(image) }
            Intent()
        }
        cropLast()
        save()
        waitUntil("the stored expense") { server.ledger.expenses.isNotEmpty() }
        assertArrayEquals(image, server.ledger.expenses[1]!!.attachment)
    }

    @Test
    fun pickedCategoryCurrencyAndDateAreSaved() {
        loggedIn()
        openForm()
        fillForm("Dinner", "40")
        select(R.id.expense_add_edit_category_s, "Meals")
        select(R.id.expense_add_edit_amount_s, "EUR")
        click(R.id.expense_add_edit_date_et)
        val picker = ShadowDialog.getLatestDialog() as android.app.DatePickerDialog
        // Months are zero-based, so 2 is March: the field shows 03/05/2024 and the server stores
        // 2024-03-05.
        picker.updateDate(2024, 2, 5)
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("03/05/2024", view<EditText>(R.id.expense_add_edit_date_et).text.toString())
        save()
        waitUntil("the stored expense") { server.ledger.expenses.isNotEmpty() }
        val expense = server.ledger.expenses[1]!!
        assertEquals(2L, expense.categoryId)
        assertEquals("EUR", expense.currency)
        assertEquals("2024-03-05", expense.date)
    }

    @Test
    fun leavingWithChangesAsksToDiscard() {
        loggedIn()
        openForm()
        type(R.id.expense_add_edit_title_et, "Snacks")
        // Going back with an unsaved title opens the discard prompt; confirming returns to the
        // list without saving.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Discard your changes?", shadowOf(dialog).message.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(R.id.expenseListFragment, destination())
        assertTrue(server.ledger.expenses.isEmpty())
    }

    @Test
    fun deleteAfterConfirmation() {
        loggedIn()
        seedExpense("Hotel", "80", "03/05/2024")
        refresh()
        openRow("Hotel")
        // Delete asks for confirmation, and only the positive button removes the expense on the
        // server.
        clickMenu(R.id.action_edit_delete)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        waitUntil("my expenses") { destination() == R.id.expenseListFragment }
        waitUntil("the deletion") { server.ledger.expenses.isEmpty() }
    }
}
