/*
 * Mirrors MultipartExpenseAddModel's OkHttp parts, adding one required deleteAttachmentPart.
 */
package com.velvetro.metaexpensify.data.model.other

import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Report name, attachment and description parts may be null; all seven others are required.
 */
data class MultipartExpenseEditModel(
    val namePart: RequestBody,
    val amountPart: RequestBody,
    val currencyPart: RequestBody,
    val datePart: RequestBody,
    val categoryIdPart: RequestBody,
    val reportIdPart: RequestBody,
    val reportNamePart: RequestBody?,
    val attachmentPart: MultipartBody.Part?,
    val descriptionPart: RequestBody?,
    val deleteAttachmentPart: RequestBody,
)
