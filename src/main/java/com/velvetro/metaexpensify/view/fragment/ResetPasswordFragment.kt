/*
 * Shows the password reset screen, passes its clicks to the activity-scoped AuthorizationVM, and
 * renders that view model's state. Click listeners are wired in onViewCreated. Observers are
 * attached in onActivityCreated against viewLifecycleOwner, so they stop when the view is
 * destroyed. Validation failures and success messages arrive as Event wrappers read through
 * getContentIfNotHandled, so that method decides which deliveries update the screen.
 */
package com.velvetro.metaexpensify.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.velvetro.metaexpensify.R
import com.velvetro.metaexpensify.data.model.ui.ResetPasswordUiModel
import com.velvetro.metaexpensify.util.Event
import com.velvetro.metaexpensify.util.ext.hideKeyboard
import com.velvetro.metaexpensify.util.ext.openWebBrowserForUrl
import com.velvetro.metaexpensify.util.ext.setupSnackbar
import com.velvetro.metaexpensify.util.ext.showErrors
import com.velvetro.metaexpensify.util.ext.showSnackbar
import com.velvetro.metaexpensify.viewmodel.AuthorizationVM
import kotlinx.android.synthetic.main.fragment_reset_password.*

class ResetPasswordFragment : Fragment() {

    private val logTag = javaClass.simpleName

    // Scoped to the activity, so this state is shared with any other fragment of the same activity
    // that asks for AuthorizationVM.
    private val authorizationVM by activityViewModels<AuthorizationVM>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_reset_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupViews()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        setupObservations()
        super.onActivityCreated(savedInstanceState)
    }

    private fun setupViews() {
        pass_recovery_app_logo_iv?.setOnClickListener {
            openWebBrowserForUrl(logTag, "https://app-homepage.example/")
        }
        pass_recovery_reset_b?.setOnClickListener {
            hideKeyboard()
            // The model is built when the button is clicked, so it holds the email text as it
            // stands at that moment.
            authorizationVM.resetPasswordConfirmationClicked(
                constructResetPasswordModel()
            )
        }
        pass_recovery_log_in_b?.setOnClickListener {
            authorizationVM.resetPasswordBackToLoginClicked()
        }
    }

    private fun setupObservations() {
        // The general-error snackbar needs a view to attach to, so it is set up only while one
        // exists.
        view?.also {
            it.setupSnackbar(viewLifecycleOwner, authorizationVM.resetPasswordGeneralValidationError)
        }
        authorizationVM.resetPasswordValidationFailure.observe(viewLifecycleOwner, Observer<Event<Unit>> { event ->
            if (event.getContentIfNotHandled() != null) {
                pass_recovery_email_et?.showErrors(authorizationVM.resetPasswordEmailErrorIds)
            }
        })
        authorizationVM.resetPasswordOperationLoading.observe(viewLifecycleOwner, Observer {
            // The loading card follows the boolean directly: true shows it and false hides it.
            pass_recovery_loading_cv?.isVisible = it
        })
        authorizationVM.resetPasswordSuccess.observe(viewLifecycleOwner, Observer<Event<String>> { event ->
            val content = event.getContentIfNotHandled() ?: return@Observer
            // An empty server message falls back to the default success text
            val resetPasswordResultMessage = if (content.isEmpty()) {
                // For example, an empty message shows the pass_recovery_success string, while a
                // non-empty server message is shown exactly as received.
                getString(R.string.pass_recovery_success)
            } else {
                content
            }
            view?.showSnackbar(resetPasswordResultMessage)
        })
    }

    private fun constructResetPasswordModel(): ResetPasswordUiModel {
        // Only the email field feeds the model, and its text is passed as typed, with no trimming.
        return ResetPasswordUiModel(email = pass_recovery_email_et?.text.toString())
    }
}
