package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

/**
 * Unwraps the "data" envelope of the category list.
 */
data class ResponseCategoryListSuccess(
    @SerializedName("data")
    val data: List<ResponseCategoryItem>?
)
