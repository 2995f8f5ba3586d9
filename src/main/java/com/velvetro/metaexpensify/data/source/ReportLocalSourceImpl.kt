/*
 * Reads and replaces cached reports through the DAO and remembers, per auth token, the id of the
 * last pending report in private shared preferences. Replacement clears the token's rows before
 * inserting the new list, so stale reports for that token do not survive.
 */
package com.velvetro.metaexpensify.data.source

import android.content.Context
import android.content.SharedPreferences

import com.velvetro.metaexpensify.data.model.room.ReportRoom
import com.velvetro.metaexpensify.util.FormatHelper

import io.reactivex.Completable

import javax.inject.Inject

/**
 * Implementation of [ReportLocalSource] using Room as underlying data source
 */
class ReportLocalSourceImpl @Inject constructor(
    private val context: Context,
    private val reportDao: ReportDao
) : ReportLocalSource {

    private val logTag = this::class.java.simpleName

    override fun getReportListForToken(token: String) = reportDao.getReportListForToken(token)

    override fun getReportForId(token: String, id: Long) = reportDao.getReportForId(token, id)

    override fun getLastPendingReportId(authToken: String): Long? {
        // -1 marks that no pending report id was saved
        val pendingId = getReportPrefs().getLong(
            FormatHelper.constructAuthorizedKey(authToken, "last_pending_rep_id"),
            -1L
        )

        // Maps the -1 default back to null. For example, a fresh token with nothing saved yields
        // null, while a saved 42 yields 42. A saved -1 would also read back as null.
        return when(pendingId) {
            -1L -> null
            else -> pendingId
        }
    }

    /**
     * apply writes to disk asynchronously, but later reads from the same preferences see the new
     * value at once.
     */
    override fun saveLastPendingReportId(authToken: String, idToSave: Long) =
        getReportPrefs().edit().putLong(
            FormatHelper.constructAuthorizedKey(authToken, "last_pending_rep_id"),
            idToSave
        )
        .apply()

    /**
     * andThen starts the insert only after the clear completes, and a failed clear skips the
     * insert.
     */
    override fun replaceLocalReportListForToken(authToken: String, list: List<ReportRoom>): Completable =
        reportDao.clearReportListForToken(authToken).andThen(reportDao.insertReportList(list))

    private fun getReportPrefs(): SharedPreferences = context.getSharedPreferences("report_prefs", Context.MODE_PRIVATE)
}
