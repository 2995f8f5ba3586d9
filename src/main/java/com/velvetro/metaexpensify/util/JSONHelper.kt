/*
 * Builds a JSONObject from name/value pairs. A pair with a null value is logged and left out, so
 * it adds no key.
 */
package com.velvetro.metaexpensify.util

import org.json.JSONException
import org.json.JSONObject

object JSONHelper {

    fun createJsonObjectWithFields(vararg fields: Pair<String, String?>): JSONObject {
        val jsonObject = JSONObject()

        fields.forEach {
            if (it.second != null) {
                try {
                    jsonObject.put(it.first, it.second)
                } catch (e: JSONException) {
                    LogUtils.logError("JSON", "$e ${e.localizedMessage}")
                }
            } else {
                LogUtils.logInfo("JSON", "value for field ${it.first} is null")
            }
        }

        return jsonObject
    }
}
