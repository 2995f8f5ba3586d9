/*
 * Builds navigation actions from the authorization screen; its single factory wraps the
 * expense-list action ID in argument-free NavDirections.
 */
package com.velvetro.metaexpensify.view.fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.velvetro.metaexpensify.R

class AuthorizationFragmentDirections private constructor() {
  companion object {
    fun actionAuthorizationFragmentToExpenseListFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_authorizationFragment_to_expenseListFragment)
  }
}
