/*
 * Pins the mappings in FormatHelper from the report screen's spinner positions and sort states to
 * query parameters. It also checks the token-scoped behaviour of the report DAO on an in-memory
 * Room database. Time filters are computed from today, so expected values are derived from
 * LocalDate.now() rather than fixed.
 */
package com.velvetro.metaexpensify

import androidx.room.Room
import com.velvetro.metaexpensify.data.model.other.ThreeColumnSortValue
import com.velvetro.metaexpensify.data.model.room.ReportRoom
import com.velvetro.metaexpensify.data.source.AppDatabase
import com.velvetro.metaexpensify.util.FormatHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class ReportRulesTest {
    @Test
    fun statusAndTimeFilterQueryValues() {
        assertEquals(listOf("all", "draft", "pending", "approved", "reimbursed", "rejected"), (0..5).map { FormatHelper.getReportStatusFilter(it) })
        assertEquals("in review", FormatHelper.getUiStatusName("pending"))
        assertEquals("draft", FormatHelper.getUiStatusName("draft"))
        val today = LocalDate.now()
        // Position 0 means no time bound. Position 1 spans from the first day of this year to the
        // first day of next year, and 2 from the first of this month to the first of next month;
        // each end is given as the next period's start.
        assertNull(FormatHelper.getReportTimeFilterFrom(0))
        assertNull(FormatHelper.getReportTimeFilterTo(0))
        assertEquals(today.withDayOfYear(1).toString(), FormatHelper.getReportTimeFilterFrom(1))
        assertEquals(today.withDayOfYear(1).plusYears(1).toString(), FormatHelper.getReportTimeFilterTo(1))
        assertEquals(today.withDayOfMonth(1).toString(), FormatHelper.getReportTimeFilterFrom(2))
        assertEquals(today.withDayOfMonth(1).plusMonths(1).toString(), FormatHelper.getReportTimeFilterTo(2))
    }

    @Test
    fun sortQueryValues() {
        // A plain column value sorts descending and its _ASC variant ascending. For reports, the
        // second column orders by submission time and the third by the amount to reimburse; for
        // expenses, the third column orders by amount.
        assertEquals("name" to "desc", FormatHelper.getReportOrderBy(ThreeColumnSortValue.FIRST_COLUMN) to FormatHelper.getReportDirection(ThreeColumnSortValue.FIRST_COLUMN))
        assertEquals("submitted_at" to "asc", FormatHelper.getReportOrderBy(ThreeColumnSortValue.SECOND_COLUMN_ASC) to FormatHelper.getReportDirection(ThreeColumnSortValue.SECOND_COLUMN_ASC))
        assertEquals("total_to_reimburse", FormatHelper.getReportOrderBy(ThreeColumnSortValue.THIRD_COLUMN))
        assertEquals(listOf("name", "date", "amount"), listOf(ThreeColumnSortValue.FIRST_COLUMN, ThreeColumnSortValue.SECOND_COLUMN, ThreeColumnSortValue.THIRD_COLUMN).map { FormatHelper.getReportColumnBySortValue(it) })
        assertEquals("amount" to "asc", FormatHelper.getExpenseOrderBy(ThreeColumnSortValue.THIRD_COLUMN_ASC) to FormatHelper.getExpenseDirection(ThreeColumnSortValue.THIRD_COLUMN_ASC))
    }

    @Test
    fun reportDao() {
        // allowMainThreadQueries lets the blocking calls below run on the test thread.
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java).allowMainThreadQueries().build()
        fun report(id: Long, token: String, name: String) = ReportRoom(id, token, name, "2024-03-05", null, "draft", 12.5f, null, "USD")
        val reports = db.reportDao()
        reports.insertReportList(listOf(report(1, "a", "Trip"), report(2, "b", "Fair"))).blockingAwait()
        // Inserting an existing id replaces the row, so only Journey remains for token a.
        reports.insertReportList(listOf(report(1, "a", "Journey"))).blockingAwait()
        assertEquals(listOf(report(1, "a", "Journey")), reports.getReportListForToken("a").blockingGet())
        assertEquals(report(2, "b", "Fair"), reports.getReportForId("b", 2).blockingGet())
        // Lookups are scoped by token: id 2 belongs to token b, so asking with a yields null.
        assertNull(reports.getReportForId("a", 2).blockingGet())
        // Clearing removes only token a's rows, and b's single report stays.
        reports.clearReportListForToken("a").blockingAwait()
        assertEquals(emptyList<ReportRoom>(), reports.getReportListForToken("a").blockingGet())
        assertEquals(1, reports.getReportListForToken("b").blockingGet().size)
        db.close()
    }
}
