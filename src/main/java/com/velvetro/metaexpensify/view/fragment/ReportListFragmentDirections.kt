/*
 * Builds the navigation action from the report list to the report viewer. It packs reportId under
 * the key that ReportViewerFragmentArgs.fromBundle reads.
 */
package com.velvetro.metaexpensify.view.fragment

import android.os.Bundle

import androidx.navigation.NavDirections

import com.velvetro.metaexpensify.R

/**
 * Cannot be instantiated; callers use only the companion factory.
 */
class ReportListFragmentDirections private constructor() {
    companion object {
        fun actionReportListFragmentToReportViewerFragment(reportId: Long):
                NavDirections = ActionReportListFragmentToReportViewerFragment(reportId)
    }

    private data class ActionReportListFragmentToReportViewerFragment(
        val reportId: Long
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_reportListFragment_to_reportViewerFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            // This key must match the one fromBundle reads, or the viewer fails on a missing
            // argument.
            result.putLong("reportId", this.reportId)
            return result
        }
    }
}
