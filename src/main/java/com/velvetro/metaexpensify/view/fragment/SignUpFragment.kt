/*
 * Runs the sign-up screen and sends everything to an AuthorizationVM that it shares with the host
 * activity. onCreateView reports the first opening and inflates the layout. onViewCreated wires
 * the buttons and the terms-and-privacy links. onActivityCreated observes the view model's
 * LiveData for validation errors, snackbar messages and the loading state. Both setup steps call
 * view!!, so they must run after onCreateView has returned a view. The register button reads the
 * five text fields into a SignUpUiModel, and the view model answers through the observed streams.
 */
package com.velvetro.metaexpensify.view.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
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
import com.velvetro.metaexpensify.R
import com.velvetro.metaexpensify.data.model.ui.SignUpUiModel
import com.velvetro.metaexpensify.util.LogUtils
import com.velvetro.metaexpensify.util.ext.hideKeyboard
import com.velvetro.metaexpensify.util.ext.openWebBrowserForUrl
import com.velvetro.metaexpensify.util.ext.setupSnackbar
import com.velvetro.metaexpensify.util.ext.showErrors
import com.velvetro.metaexpensify.viewmodel.AuthorizationVM

class SignUpFragment : Fragment() {

    /**
     * The runtime class's simple name, passed to LogUtils and to openWebBrowserForUrl.
     */
    private val logTag: String = this::class.java.simpleName

    /**
     * activityViewModels scopes the instance to the host activity, so this fragment and others in
     * the same activity share one AuthorizationVM.
     */
    private val authorizationVM by activityViewModels<AuthorizationVM>()

    /*** BEGIN - Fragment lifecycle ***/

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // This runs before inflation. savedInstanceState is null only on a fresh creation, so the
        // screen-opened event is not sent again when the fragment is recreated.
        trackSignUpScreenOpening(savedInstanceState)

        return inflater.inflate(R.layout.fragment_sign_up, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupViews()

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        setupObservations()

        super.onActivityCreated(savedInstanceState)
    }

    /*** END - Fragment lifecycle ***/

    /*** BEGIN - Setups ***/

    private fun setupViews() {
        // view is non-null here because setupViews is called only from onViewCreated. The safe
        // calls just skip a listener whose id is absent from the layout.
        view!!.findViewById<ImageView>(R.id.sign_up_app_log_iv)?.setOnClickListener {
            openWebBrowserForUrl(logTag, "https://product-site.example/")
        }
        view!!.findViewById<Button>(R.id.sign_up_register_b)?.setOnClickListener {
            hideKeyboard()
            // constructSignUpModel reads the fields at click time. The view model decides whether
            // the input is valid and reports back through signUpValidationFailure.
            authorizationVM.signUpConfirmationClicked(constructSignUpModel())
        }
        view!!.findViewById<Button>(R.id.sign_up_log_in_b)?.setOnClickListener {
            // The view model gets the login-screen-opened event first and then the click event.
            authorizationVM.loginScreenOpened()
            authorizationVM.signUpLoginClicked()
        }
        setupTermsAndPrivacySpan()
    }

    private fun setupObservations() {
        view?.setupSnackbar(viewLifecycleOwner,
                authorizationVM.signUpGeneralValidationError)
        // The fields are refreshed only when getContentIfNotHandled returns non-null. Each field
        // then shows the error id list that the view model currently holds for it.
        authorizationVM.signUpValidationFailure.observe(viewLifecycleOwner, { isInvalid ->
            isInvalid.getContentIfNotHandled()?.let {
                view!!.findViewById<EditText>(R.id.sign_up_first_name_et)
                        ?.showErrors(authorizationVM.signUpFirstNameErrorIds)
                view!!.findViewById<EditText>(R.id.sign_up_last_name_et)
                        ?.showErrors(authorizationVM.signUpLastNameErrorIds)
                view!!.findViewById<EditText>(R.id.sign_up_email_et)
                        ?.showErrors(authorizationVM.signUpEmailErrorIds)
                view!!.findViewById<EditText>(R.id.sign_up_password_et)
                        ?.showErrors(authorizationVM.signUpPasswordErrorIds)
                view!!.findViewById<EditText>(R.id.sign_up_password_confirmation_et)
                        ?.showErrors(authorizationVM.signUpPasswordConfirmationErrorIds)
            }
        })
        // GONE, rather than INVISIBLE, makes the loading card take no layout space while nothing
        // is loading.
        authorizationVM.signUpOperationLoading.observe(viewLifecycleOwner, { isLoading ->
            view!!.findViewById<CardView>(R.id.sign_up_loading_cv)?.visibility =
                    if (isLoading) View.VISIBLE else View.GONE
        })
    }

    /**
     * Makes two parts of one string clickable, each opening its own web page.
     */
    private fun setupTermsAndPrivacySpan() {
        val fullTermsAndPrivacyText = getString(R.string.sign_up_privacy_and_terms)
        val fullSpannableText = SpannableString(fullTermsAndPrivacyText)

        val privacyClickableSpan = CustomClickableSpan {
            openWebBrowserForUrl(logTag, "https://product-site.example/privacy-policy")
        }
        val privacyText = getString(R.string.sign_up_privacy_part)
        val privacyStartIndex = fullTermsAndPrivacyText.indexOf(privacyText)
        val privacyEndIndex = privacyStartIndex + privacyText.length

        val termsClickableSpan = CustomClickableSpan {
            openWebBrowserForUrl(logTag, "https://product-site.example/terms-of-service")
        }
        val termsText = getString(R.string.sign_up_terms_part)
        val termsStartIndex = fullTermsAndPrivacyText.indexOf(termsText)
        val termsEndIndex = termsStartIndex + termsText.length

        // With EXCLUSIVE_EXCLUSIVE, text inserted at either edge does not extend the span.
        fullSpannableText.setSpan(privacyClickableSpan, privacyStartIndex, privacyEndIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        fullSpannableText.setSpan(termsClickableSpan, termsStartIndex, termsEndIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        view!!.findViewById<TextView>(R.id.sign_up_privacy_and_terms_tv)?.apply {
            text = fullSpannableText
            // Without LinkMovementMethod the TextView would not pass touches to the
            // ClickableSpans. The transparent highlight removes the tint drawn on press.
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = Color.TRANSPARENT
        }
    }

    /*** END - Setups ***/

    /*** BEGIN - Trackers ***/

    private fun trackSignUpScreenOpening(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            LogUtils.logInfo(logTag, "Inform about sign up screen opening")
            authorizationVM.signUpScreenOpened()
        } else {
            LogUtils.logInfo(logTag, "No need to inform about login screen opening, its a config change")
        }
    }

    /*** END - Trackers ***/

    /*** BEGIN - Utils ***/

    private fun constructSignUpModel() = SignUpUiModel(
            view!!.findViewById<EditText>(R.id.sign_up_first_name_et)?.text.toString(),
            view!!.findViewById<EditText>(R.id.sign_up_last_name_et)?.text.toString(),
            view!!.findViewById<EditText>(R.id.sign_up_email_et)?.text.toString(),
            view!!.findViewById<EditText>(R.id.sign_up_password_et)?.text.toString(),
            view!!.findViewById<EditText>(R.id.sign_up_password_confirmation_et)?.text.toString())

    /*** END - Utils ***/

    private class CustomClickableSpan(private val onClickAction: () -> Unit) : ClickableSpan() {
        // Runs the action supplied when the span was built.
        override fun onClick(widget: View) {
            onClickAction()
        }

        override fun updateDrawState(ds: TextPaint) {
            // super applies the default link color and underline, and the next line then removes
            // the underline.
            super.updateDrawState(ds)
            ds.isUnderlineText = false
        }
    }
}
