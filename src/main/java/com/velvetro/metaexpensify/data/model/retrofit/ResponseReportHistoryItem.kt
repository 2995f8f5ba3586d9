/*
 * Describes one entry in a report's history as Gson reads it: the action's type and message, who
 * performed it, a user email, and when the entry was updated.
 */
package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

/**
 * updatedAt stays a raw string, so any date parsing or ordering happens elsewhere.
 */
data class ResponseReportHistoryItem(
    @SerializedName("id")
    val id: Long?,
    @SerializedName("action_type")
    val actionType: String?,
    @SerializedName("action_message")
    val actionMessage: String?,
    @SerializedName("action_user_email")
    val actionUserEmail: String?,
    @SerializedName("action_user_full_name")
    val actionUserFullName: String?,
    @SerializedName("user_email")
    val userEmail: String?,
    @SerializedName("updated_at")
    val updatedAt: String?
)
