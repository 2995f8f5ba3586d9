/*
 * Holds a report name and status, with the state property serialized under the JSON key status.
 */
package com.velvetro.metaexpensify.data.model.retrofit

import com.google.gson.annotations.SerializedName

data class BodyReportUpdate(
    @SerializedName("name")
    val name: String,
    @SerializedName("status")
    val state: String
)
