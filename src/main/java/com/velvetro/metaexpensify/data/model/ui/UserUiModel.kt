/*
 * Flat immutable snapshot of a user together with organization, role, counts and subscription
 * fields; only id is non-null, and every other field may be null.
 */
package com.velvetro.metaexpensify.data.model.ui

data class UserUiModel(
    val id: Long,
    val email: String?,
    val name: String?,
    val lastName: String?,
    val isStaff: Boolean?,
    val profilePhotoUrl: String?,
    val organizationId: Long?,
    val organizationName: String?,
    val organizationLogoUrl: String?,
    val baseCurrency: String?,
    val roleId: Long?,
    val roleSlug: String?,
    val roleName: String?,
    val totalExpenses: Int?,
    val totalReports: Int?,
    val subscriptionPlan: String?
)
