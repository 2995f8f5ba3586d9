/*
 * Declares the Room queries for reports, each scoped by user token; ReportLocalSourceImpl chains
 * clear and insert to replace a token's list.
 */
package com.velvetro.metaexpensify.data.source

import com.velvetro.metaexpensify.data.model.room.ReportRoom

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single

/**
 * DB interface to query report data
 */
interface ReportDao {

    fun getReportListForToken(token: String): Single<List<ReportRoom>>

    fun getReportForId(token: String, id: Long): Maybe<ReportRoom>

    fun clearReportListForToken(token: String): Completable

    fun insertReportList(list: List<ReportRoom>): Completable
}
