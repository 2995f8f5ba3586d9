/*
 * Maps one expense record from JSON, each field bound to its snake_case key through
 * SerializedName. Every field is nullable, so a key missing from the reply yields null and callers
 * must check before use. Dates and timestamps stay raw strings with no parsing here. Money values
 * and the rate are Float, so they are parsed as single-precision numbers.
 */
package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

/**
 * Shared by both the single-expense reply and the per-report expense list.
 */
data class ResponseExpenseItem(
    @SerializedName("id")
    val id: Long?,
    @SerializedName("report_id")
    val reportId: Long?,
    @SerializedName("user_id")
    val userId: Long?,
    @SerializedName("category_id")
    val categoryId: Long?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("description")
    val description: String?,
    @SerializedName("expense_date")
    val expenseDate: String?,
    @SerializedName("amount")
    val amount: Float?,
    @SerializedName("currency")
    val currency: String?,
    @SerializedName("base_amount")
    val baseAmount: Float?,
    @SerializedName("base_currency")
    val baseCurrency: String?,
    @SerializedName("created_at")
    val createdAt: String?,
    @SerializedName("updated_at")
    val updatedAt: String?,
    @SerializedName("attachment_url")
    val attachmentUrl: String?,
    @SerializedName("expense_rate")
    val expenseRate: Float?,
    @SerializedName("read_only")
    val readOnly: Boolean?
)
