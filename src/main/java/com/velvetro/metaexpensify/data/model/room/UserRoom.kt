package com.velvetro.metaexpensify.data.model.room

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room table "user". The id is supplied by the caller because autoGenerate is false. Only id and
 * token are non-null.
 */
@Entity(tableName = "user")
data class UserRoom(
    @PrimaryKey(autoGenerate = false) val id: Long,
    val token: String,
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
