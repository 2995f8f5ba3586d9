/*
 * Builds the navigation action from the report viewer to the expense add/edit screen. The
 * companion factory wraps an expense id in a private NavDirections whose bundle carries it under
 * "expenseId".
 */
package com.velvetro.metaexpensify.view.fragment

import android.os.Bundle
import androidx.navigation.NavDirections
import com.velvetro.metaexpensify.R

class ReportViewerFragmentDirections private constructor() {
  private data class ActionReportViewerFragmentToExpenseAddEditFragment(
    public val expenseId: Long
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_reportViewerFragment_to_expenseAddEditFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        // A new Bundle is built on each call, so separate navigations never share argument state.
        result.putLong("expenseId", this.expenseId)
        return result
      }
  }

  public companion object {
    public
        fun actionReportViewerFragmentToExpenseAddEditFragment(expenseId: Long): NavDirections =
        ActionReportViewerFragmentToExpenseAddEditFragment(expenseId)
  }
}
