/*
 * Extension helpers that fragments use for navigation, hiding the keyboard, reaching
 * dependency-injection components and opening links. Navigation goes through the fragment's
 * NavController, and closeFragment hides the keyboard before popping back. The component getters
 * all require an attached fragment, since requireActivity throws otherwise. They cast the
 * application to MainApplication to reach its appComponent.
 */
package com.velvetro.metaexpensify.util.ext

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import com.velvetro.metaexpensify.MainApplication
import com.velvetro.metaexpensify.di.component.AuthorizationComponent
import com.velvetro.metaexpensify.di.component.CategoryComponent
import com.velvetro.metaexpensify.di.component.CurrencyComponent
import com.velvetro.metaexpensify.di.component.ExpenseReportComponent
import com.velvetro.metaexpensify.di.component.UserComponent
import com.velvetro.metaexpensify.util.InputHelper
import com.velvetro.metaexpensify.util.LogUtils

fun Fragment.navigateTo(directions: NavDirections) {
    findNavController().navigate(directions)
}

/**
 * Not an extension, unlike its neighbours: the fragment is passed in. The keyboard is hidden
 * before the swap, and commit only schedules the transaction, so the new child is not yet in place
 * when this returns.
 */
fun replaceChildFragment(fragment: Fragment, containerId: Int, newFragment: Fragment) {
    InputHelper.hideKeyboard(fragment.activity)
    fragment.childFragmentManager.beginTransaction()
        .replace(containerId, newFragment)
        .commit()
}

fun Fragment.closeFragment() {
    // Hidden first, while the current destination's focused view still exists.
    hideKeyboard()
    findNavController().navigateUp()
}

fun Fragment.hideKeyboard() {
    // Does nothing if the fragment is detached or no view has focus; focus is cleared after the
    // keyboard is hidden.
    activity?.let { activity ->
        activity.currentFocus?.let { view ->
            val imm: InputMethodManager? =
                activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
        activity.currentFocus?.clearFocus()
    }
}

fun Fragment.getAuthorizationComponent(): AuthorizationComponent {
    return requireActivity().let { activity ->
        val app = activity.application as MainApplication
        // Builds a new authorization component on every call through its factory's create. The
        // getters below instead return whatever userManager holds, which may be null.
        app.appComponent.authorizationComponent().create()
    }
}
fun Fragment.getExpensesComponent(): ExpenseReportComponent? {
    return requireActivity().let { activity ->
        val app = activity.application as MainApplication
        // Same type as getReportsComponent, but read from a different userManager property.
        app.appComponent.userManager().expensesComponent
    }
}
fun Fragment.getReportsComponent(): ExpenseReportComponent? {
    return requireActivity().let { activity ->
        val app = activity.application as MainApplication
        app.appComponent.userManager().reportsComponent
    }
}
fun Fragment.getCategoryComponent(): CategoryComponent? {
    return requireActivity().let { activity ->
        val app = activity.application as MainApplication
        app.appComponent.userManager().categoryComponent
    }
}
fun Fragment.getCurrencyComponent(): CurrencyComponent? {
    return requireActivity().let { activity ->
        val app = activity.application as MainApplication
        app.appComponent.userManager().currencyComponent
    }
}
fun Fragment.getUserComponent(): UserComponent? {
    return requireActivity().let { activity ->
        val app = activity.application as MainApplication
        app.appComponent.userManager().userComponent
    }
}

fun Fragment.openWebBrowserForUrl(logTag: String, url: String) {
    val activity = activity
    if (activity == null) {
        LogUtils.logError(logTag, "Can't open browser, activity is null.")
        return
    }
    val uri = Uri.parse(url)
    val browserIntent = Intent(Intent.ACTION_VIEW, uri)
    // Checking for a handling activity first avoids the exception startActivity throws when no app
    // can open the URI; in that case only an error is logged.
    if (browserIntent.resolveActivity(activity.packageManager) != null) {
        startActivity(browserIntent)
    } else {
        LogUtils.logError(logTag, "Can't resolve activity.")
    }
}
