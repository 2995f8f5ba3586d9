/*
 * Maps one expense report from JSON: its owner, name, report and submission dates, status, totals
 * and currency.
 */
package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

/**
 * Dates and status arrive as plain strings, and both totals are Float, so amounts carry binary
 * floating-point rounding.
 */
data class ResponseReportItem(
    @SerializedName("id")
    val id: Long?,
    @SerializedName("user_id")
    val userId: Long?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("report_date")
    val reportDate: String?,
    @SerializedName("submitted_at")
    val submittedAt: String?,
    @SerializedName("status")
    val status: String?,
    @SerializedName("total_to_reimburse")
    val totalToReimburse: Float?,
    @SerializedName("total_amount")
    val totalAmount: Float?,
    @SerializedName("currency")
    val currency: String?
)
