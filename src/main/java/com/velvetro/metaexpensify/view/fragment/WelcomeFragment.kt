/*
 * Shows the screen where a user enters a code sent to their mailbox, and passes confirm, resend
 * and log-out taps to the activity-scoped AuthorizationVM. Click listeners are set in
 * onViewCreated. LiveData observations are attached later, in onActivityCreated, and are tied to
 * the view lifecycle so they end when the view does. Results arrive only through those
 * observations: validation failures mark the code field with errors, a loading flag shows or hides
 * a progress card, and a successful resend shows a snackbar.
 */
package com.velvetro.metaexpensify.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.velvetro.metaexpensify.R
import com.velvetro.metaexpensify.data.model.ui.WelcomeUiModel
import com.velvetro.metaexpensify.util.ext.hideKeyboard
import com.velvetro.metaexpensify.util.ext.openWebBrowserForUrl
import com.velvetro.metaexpensify.util.ext.setupSnackbar
import com.velvetro.metaexpensify.util.ext.showErrors
import com.velvetro.metaexpensify.util.ext.showSnackbar
import com.velvetro.metaexpensify.viewmodel.AuthorizationVM
import kotlinx.android.synthetic.main.fragment_welcome.*

class WelcomeFragment : Fragment() {

    private val logTag = javaClass.simpleName

    // Scoped to the host activity, so welcomeEmail, the error ids and the events are shared with
    // any other fragment that gets the view model through the same activity.
    private val authorizationVM: AuthorizationVM by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_welcome, container, false)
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
        welcome_app_logo_iv?.setOnClickListener { openWebBrowserForUrl(logTag, "https://www.product-site.example/") }
        // The email is read once during setup, so a later change to welcomeEmail in the view model
        // does not update this text.
        welcome_mailbox_tv?.text = getString(R.string.welcome_check_mailbox, authorizationVM.welcomeEmail)

        welcome_confirm_b?.setOnClickListener {
            // The typed code is wrapped in a WelcomeUiModel and handed to the view model; the
            // outcome comes back through welcomeValidationFailure and welcomeOperationLoading.
            hideKeyboard()
            authorizationVM.welcomeConfirmationClicked(constructWelcomeModel())
        }

        welcome_resend_b?.setOnClickListener {
            authorizationVM.welcomeResendClicked()
        }

        welcome_log_out_b?.setOnClickListener {
            authorizationVM.welcomeLogOutClicked()
        }
    }

    private fun setupObservations() {
        view?.setupSnackbar(viewLifecycleOwner, authorizationVM.welcomeGeneralValidationError)

        authorizationVM.welcomeValidationFailure.observe(viewLifecycleOwner, Observer {
            // Errors are applied only when contentIfNotHandled is non-null, and the error ids are
            // read from welcomeCodeErrorIds rather than from the event itself.
            if (it.contentIfNotHandled != null) {
                welcome_code_et.showErrors(authorizationVM.welcomeCodeErrorIds)
            }
        })

        authorizationVM.welcomeOperationLoading.observe(viewLifecycleOwner, Observer {
            // GONE rather than INVISIBLE, so the card takes no layout space once loading ends.
            welcome_loading_cv?.visibility = if (it) View.VISIBLE else View.GONE
        })

        authorizationVM.resendCodeSuccess.observe(viewLifecycleOwner, Observer {
            if (it.contentIfNotHandled != null) {
                view?.showSnackbar(getString(R.string.welcome_code_resent))
            }
        })
    }

    private fun constructWelcomeModel(): WelcomeUiModel {
        // The result is never null: if the field is missing, the safe call gives null and toString
        // turns it into the text "null".
        return WelcomeUiModel(welcome_code_et?.text.toString())
    }
}
