/*
 * Describes a user profile: identity, staff flag, photo, organization and its base currency, role,
 * expense and report totals, and subscription plan, each read from its snake_case JSON key.
 */
package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key absent from the JSON leaves its property null and callers
 * must check each value before use.
 */
data class ResponseUser(
    @SerializedName("id")
    val id: Long?,
    @SerializedName("email")
    val email: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("last_name")
    val lastName: String?,
    @SerializedName("is_staff")
    val isStaff: Boolean?,
    @SerializedName("profile_photo_url")
    val profilePhotoUrl: String?,
    @SerializedName("organization_id")
    val organizationId: Long?,
    @SerializedName("organization_name")
    val organizationName: String?,
    @SerializedName("organization_logo_url")
    val organizationLogoUrl: String?,
    @SerializedName("base_currency")
    val baseCurrency: String?,
    @SerializedName("role_id")
    val roleId: Long?,
    @SerializedName("role_slug")
    val roleSlug: String?,
    @SerializedName("role_name")
    val roleName: String?,
    @SerializedName("total_expenses")
    val totalExpenses: Int?,
    @SerializedName("total_reports")
    val totalReports: Int?,
    @SerializedName("subscription_plan")
    val subscriptionPlan: String?
)
