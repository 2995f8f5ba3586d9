/*
 * Tests the expense rules that run without the UI: Validator codes for the add/edit form,
 * ListController sorting and appending, Converter's multipart parts, and the expense, category and
 * currency DAOs on an in-memory Room database. The helpers build a valid form model with named
 * overrides, so each assertion isolates the fields it changes.
 */
package com.velvetro.metaexpensify

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.room.Room
import com.velvetro.metaexpensify.data.model.other.ThreeColumnSortValue
import com.velvetro.metaexpensify.data.model.other.ThreeColumnSortWrapper
import com.velvetro.metaexpensify.data.model.room.CategoryRoom
import com.velvetro.metaexpensify.data.model.room.CurrencyRoom
import com.velvetro.metaexpensify.data.model.room.ExpenseRoom
import com.velvetro.metaexpensify.data.model.ui.ExpenseAddEditUiModel
import com.velvetro.metaexpensify.data.source.AppDatabase
import com.velvetro.metaexpensify.util.Converter
import com.velvetro.metaexpensify.util.ListController
import com.velvetro.metaexpensify.util.Validator
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ExpenseRulesTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * The defaults form a valid model with currency USD, a fixed date and report id -1; file, ext
     * and description start as null.
     */
    private fun model(title: String? = "Taxi", category: Long? = 1, amount: String? = "12.50", reportName: String? = "Trip",
                      file: String? = null, ext: String? = null, description: String? = null) =
        ExpenseAddEditUiModel(title, category, -1, reportName, amount, "USD", "03/05/2024", file, ext, description, false)

    /**
     * newReport defaults to true, so report-name rules apply unless a test passes false.
     */
    private fun validate(model: ExpenseAddEditUiModel, newReport: Boolean = true) = Validator.validateExpenseAddEditModel(context, model, newReport)

    /**
     * Serialises a request body into an okio Buffer and reads it back as UTF-8; a null body gives
     * null.
     */
    private fun text(body: okhttp3.RequestBody?) = body?.let { Buffer().also { b -> it.writeTo(b) }.readUtf8() }

    @Test
    fun expenseRules() {
        assertEquals(emptyList<Int>(), validate(model()))
        // Setting title, category and amount to null gives three codes.
        assertEquals(listOf(819, 820, 821), validate(model(title = null, category = null, amount = null)))
        assertEquals(listOf(827), validate(model(title = "T".repeat(51))))
        // Three decimal places, a zero amount and 100000 each give a single code.
        assertEquals(listOf(822), validate(model(amount = "12.345")))
        assertEquals(listOf(825), validate(model(amount = "0.00")))
        assertEquals(listOf(826), validate(model(amount = "100000")))
        // A blank report name fails only for a new report; with newReport false it passes.
        assertEquals(listOf(828), validate(model(reportName = " ")))
        assertEquals(listOf(829), validate(model(reportName = "R".repeat(51))))
        assertEquals(emptyList<Int>(), validate(model(reportName = " "), newReport = false))
        assertEquals(listOf(824), validate(model(description = "D".repeat(161))))
        // The file holds 10 * 1024 * 1024 + 1 = 10,485,761 bytes, one byte past 10 MiB. It is
        // passed as a file URI string with ext pdf.
        val big = File(context.filesDir, "big.pdf").apply { writeBytes(ByteArray(10 * 1024 * 1024 + 1)) }
        assertEquals(listOf(823), validate(model(file = Uri.fromFile(big).toString(), ext = "pdf")))
    }

    @Test
    fun listControllerSortsAppendsAndReverses() {
        // Sorting starts at FIRST_COLUMN. The wrapper gets an ascending and a descending
        // comparator for each of the three columns.
        val sortValue = MutableLiveData<ThreeColumnSortValue?>(ThreeColumnSortValue.FIRST_COLUMN)
        val controller = ListController.Builder<Pair<String, Int>>("test").addSorting(ThreeColumnSortWrapper(
            sortValue,
            compareBy { it.first }, compareByDescending { it.first },
            compareBy { it.second }, compareByDescending { it.second },
            compareBy { it.first.length }, compareByDescending { it.first.length })).build()
        // setNewList keeps the order b, a as given.
        controller.setNewList(listOf("b" to 2, "a" to 3))
        assertEquals(listOf("b" to 2, "a" to 3), controller.liveList.value)
        controller.appendList(listOf("c" to 1))
        // After the append the list reads c, b, a.
        assertEquals(listOf("c" to 1, "b" to 2, "a" to 3), controller.liveList.value)
        // Tapping column 2 selects SECOND_COLUMN and sorts by the number from high to low: 3, 2,
        // 1.
        controller.headerColumnClicked(2)
        assertEquals(ThreeColumnSortValue.SECOND_COLUMN, sortValue.value)
        assertEquals(listOf("a" to 3, "b" to 2, "c" to 1), controller.liveList.value)
        // A second tap on the same column flips to SECOND_COLUMN_ASC, giving 1, 2, 3.
        controller.headerColumnClicked(2)
        assertEquals(ThreeColumnSortValue.SECOND_COLUMN_ASC, sortValue.value)
        assertEquals(listOf("c" to 1, "b" to 2, "a" to 3), controller.liveList.value)
        // Tapping another column returns to FIRST_COLUMN; the list itself is not checked here.
        controller.headerColumnClicked(1)
        assertEquals(ThreeColumnSortValue.FIRST_COLUMN, sortValue.value)
    }

    @Test
    fun multipartParts() {
        // Three bytes in a file named 42, passed on as a file URI string.
        val file = File(context.filesDir, "42").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val uri = Uri.fromFile(file).toString()
        val add = Converter.convertExpenseUiModelToMultipartAdd(context, model(category = 7, file = uri, ext = "jpg"))
        assertEquals("Taxi", text(add.namePart))
        assertEquals("7", text(add.categoryIdPart))
        assertEquals("-1", text(add.reportIdPart))
        assertEquals("Trip", text(add.reportNamePart))
        assertNull(add.description)
        // The attachment's file name is the whole URI string with .jpg appended, and its body is
        // the file's bytes.
        assertEquals("form-data; name=\"attachment\"; filename=\"$uri.jpg\"", add.attachmentPart!!.headers!!["Content-Disposition"])
        assertArrayEquals(byteArrayOf(1, 2, 3), Buffer().also { add.attachmentPart!!.body.writeTo(it) }.readByteArray())

        // A null category becomes an empty part, a null report name drops its part, and no file
        // means no attachment part.
        val edit = Converter.convertExpenseUiModelToMultipartEdit(context, model(category = null, reportName = null), true)
        assertEquals("", text(edit.categoryIdPart))
        assertNull(edit.reportNamePart)
        assertNull(edit.attachmentPart)
        // The boolean argument sets the delete-attachment part: true gives 1, false gives 0.
        assertEquals("1", text(edit.deleteAttachmentPart))
        assertEquals("0", text(Converter.convertExpenseUiModelToMultipartEdit(context, model(), false).deleteAttachmentPart))
    }

    @Test
    fun expenseCategoryAndCurrencyDaos() {
        // An in-memory database, so nothing outlives the test. Main-thread queries are allowed
        // because the assertions block on the test thread.
        val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
        fun expense(id: Long, token: String, name: String) =
            ExpenseRoom(id, token, 3, 1, name, null, "2024-03-05", 12.5f, "EUR", 13.75f, "USD", null, null, null, 1.1f, 2, 1)
        val expenses = db.expenseDao()
        expenses.insertExpenseList(listOf(expense(1, "a", "Taxi"), expense(2, "a", "Hotel"), expense(3, "b", "Lunch"))).blockingAwait()
        // Inserting id 2 again replaces Hotel with Motel, which keeps its place in token a's list.
        expenses.insertExpenseList(listOf(expense(2, "a", "Motel"))).blockingAwait()
        assertEquals(listOf("Taxi", "Motel"), expenses.getExpenseListForToken("a").blockingGet().map { it.name })
        // Lookups are scoped by token: id 3 belongs to token b, so token a gets null.
        assertEquals(expense(3, "b", "Lunch"), expenses.getExpenseForId("b", 3).blockingGet())
        assertNull(expenses.getExpenseForId("a", 3).blockingGet())
        // Clearing token a leaves token b's row in place.
        expenses.clearExpenseListForToken("a").blockingAwait()
        assertEquals(emptyList<ExpenseRoom>(), expenses.getExpenseListForToken("a").blockingGet())
        assertEquals(1, expenses.getExpenseListForToken("b").blockingGet().size)

        db.categoryDao().insertCategoryList(listOf(CategoryRoom(1, "Travel", "travel", "#123456", null))).blockingAwait()
        db.categoryDao().insertCategoryList(listOf(CategoryRoom(2, "Meals", null, null, "icon"))).blockingAwait()
        // Rows from both insert calls add up, and the list holds Travel then Meals.
        assertEquals(listOf("Travel", "Meals"), db.categoryDao().getCategoryList().blockingGet().map { it.name })

        val currencies = listOf(CurrencyRoom(1, "USD", "$", "US Dollar", true), CurrencyRoom(2, "EUR", "€", null, false), CurrencyRoom(3, "PLN", null, null, null))
        db.currencyDao().insertCurrencyList(currencies).blockingAwait()
        // Currencies come back unchanged, null fields included.
        assertEquals(currencies, db.currencyDao().getCurrencyList().blockingGet())
        db.close()
    }
}
