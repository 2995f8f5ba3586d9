package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

/**
 * A category as the server lists it; color is a "#RRGGBB" string.
 */
data class ResponseCategoryItem(
    @SerializedName("id")
    val id: Long?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("slug")
    val slug: String?,
    @SerializedName("color")
    val color: String?,
    @SerializedName("icon_class")
    val iconClass: String?
)
