/*
 * Shows the login form wired to an AuthorizationVM scoped to the activity. Taps on the logo,
 * forgot-password text and buttons become browser or VM calls. VM LiveData drives the field
 * errors, a snackbar and a loading card. Views are wired in onViewCreated and observations begin
 * in onActivityCreated, so both need the view to exist. Email and password are read only when the
 * log-in button is tapped.
 */
package com.velvetro.metaexpensify.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer

import com.velvetro.metaexpensify.R
import com.velvetro.metaexpensify.data.model.ui.LoginUiModel
import com.velvetro.metaexpensify.util.Event
import com.velvetro.metaexpensify.util.ext.hideKeyboard
import com.velvetro.metaexpensify.util.ext.openWebBrowserForUrl
import com.velvetro.metaexpensify.util.ext.setupSnackbar
import com.velvetro.metaexpensify.util.ext.showErrors
import com.velvetro.metaexpensify.viewmodel.AuthorizationVM

@Suppress("RedundantOverride")
class LoginFragment : Fragment() {

    /**
     * Taken from the runtime class name and passed to openWebBrowserForUrl.
     */
    private val logTag = this::class.java.simpleName

    /**
     * Shared with the activity, so other users of AuthorizationVM in that activity see the same
     * instance and state.
     */
    private val authorizationVM by activityViewModels<AuthorizationVM>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupViews()
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Observations use viewLifecycleOwner, so they are dropped with the view and re-added when a
     * new view is created.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        setupObservations()
        super.onActivityCreated(savedInstanceState)
    }

    private fun setupViews() {

        // The !! throws if run before the view exists, while ?. skips the wiring when the layout
        // lacks the id.
        view!!.findViewById<ImageView>(R.id.log_in_app_logo_iv)?.setOnClickListener {
            openWebBrowserForUrl(
                logTag,
                "https://ledger-app.example/"
            )
        }

        view!!.findViewById<TextView>(R.id.log_in_forgot_tv)?.setOnClickListener {
            authorizationVM.loginForgotPasswordClicked()
        }

        view!!.findViewById<Button>(R.id.log_in_log_in_b)?.setOnClickListener {
            hideKeyboard()
            // The model is built at tap time, so the text currently in the fields is what gets
            // submitted.
            authorizationVM.loginConfirmationClicked(constructLoginModel())
    }

        view!!.findViewById<Button>(R.id.log_in_sign_up_b)?.setOnClickListener {
            authorizationVM.loginSignUpClicked()
    }
    }

    private fun setupObservations() {

        view?.setupSnackbar(
            viewLifecycleOwner,
            authorizationVM.loginGeneralValidationError
        )

        authorizationVM.loginValidationFailure.observe(viewLifecycleOwner, Observer<Event<Unit>> {
            // Errors are applied only when contentIfNotHandled yields a value. The error lists
            // shown come from the VM's id fields, not from the event's content.
            it.contentIfNotHandled?.let {
                view!!.findViewById<EditText>(R.id.log_in_email_et)?.showErrors(authorizationVM.loginEmailErrorIds)
                view!!.findViewById<EditText>(R.id.log_in_password_et)?.showErrors(authorizationVM.loginPasswordErrorIds)
            }
        })

        authorizationVM.loginOperationLoading.observe(viewLifecycleOwner, Observer {
            // Uses GONE rather than INVISIBLE, so the hidden card takes no layout space.
            view!!.findViewById<CardView>(R.id.log_in_loading_cv)?.visibility =
                if (it) View.VISIBLE else View.GONE
        })

    }

    /**
     * If an EditText is missing, its text is null, and toString() on null gives the string "null"
     * rather than throwing.
     */
    private fun constructLoginModel(): LoginUiModel =
        LoginUiModel(
            email = view!!.findViewById<EditText>(R.id.log_in_email_et)?.text.toString(),
            password = view!!.findViewById<EditText>(R.id.log_in_password_et)?.text.toString()
        )

}
