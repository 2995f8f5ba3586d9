/*
 * Carries the reportId navigation argument to and from a Bundle under the key "reportId".
 */
package com.velvetro.metaexpensify.view.fragment

import android.os.Bundle

import androidx.navigation.NavArgs

data class ReportViewerFragmentArgs(
    val reportId: Long
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("reportId", this.reportId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ReportViewerFragmentArgs {
            // Makes the Bundle unparcel with this class's loader.
            bundle.setClassLoader(ReportViewerFragmentArgs::class.java.classLoader)
            val __reportId : Long
            // containsKey is checked because getLong returns 0 for a missing key. Without it, an
            // absent report id would pass silently as 0 instead of throwing.
            if (bundle.containsKey("reportId")) {
                __reportId = bundle.getLong("reportId")
            } else {
                throw IllegalArgumentException("Required argument \"reportId\" is missing and does not have an android:defaultValue")
            }
            return ReportViewerFragmentArgs(__reportId)
        }
    }
}
