/*
 * Sealed result saying whether categories came as local CategoryRoom rows or as a remote success
 * response, so callers can match both cases.
 */
package com.velvetro.metaexpensify.data.model.result

import com.velvetro.metaexpensify.data.model.retrofit.ResponseCategoryListSuccess
import com.velvetro.metaexpensify.data.model.room.CategoryRoom

sealed class CategoryListResult {
    data class Local(val result: List<CategoryRoom>) : CategoryListResult()
    data class Remote(val result: ResponseCategoryListSuccess) : CategoryListResult()
}
