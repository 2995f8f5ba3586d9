/*
 * Bundles OkHttp request bodies, one per multipart field, with an optional file part.
 */
package com.velvetro.metaexpensify.data.model.other

import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Report name, attachment and description are nullable; the other six parts are required.
 */
data class MultipartExpenseAddModel(
    val namePart: RequestBody,
    val amountPart: RequestBody,
    val currencyPart: RequestBody,
    val datePart: RequestBody,
    val categoryIdPart: RequestBody,
    val reportIdPart: RequestBody,
    val reportNamePart: RequestBody?,
    val attachmentPart: MultipartBody.Part?,
    val description: RequestBody?
)
