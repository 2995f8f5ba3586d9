package com.velvetro.metaexpensify.data.source

import com.velvetro.metaexpensify.data.model.room.ReportRoom

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single

/**
 * Interface, which defines event, which could be obtained from DB for report
 * Can be used for receiving, inserting and replacing operations, by filtering data by user token
 */
interface ReportLocalSource {

    fun getReportListForToken(token: String): Single<List<ReportRoom>>

    fun getReportForId(token: String, id: Long): Maybe<ReportRoom>

    /**
     * Returns null when no id has been saved for this token.
     */
    fun getLastPendingReportId(authToken: String): Long?

    fun saveLastPendingReportId(authToken: String, idToSave: Long)

    /**
     * Replaces every stored report for this token; an empty list leaves the token with no reports.
     */
    fun replaceLocalReportListForToken(authToken: String, list: List<ReportRoom>): Completable
}
