/*
 * Hosts the sign-in flow in a child container and hands off to the expense list once the user is
 * authenticated. On a fresh start it shows sign-up or login, then swaps child screens as the
 * shared AuthorizationVM emits requests. Login success, welcome success or an already logged-in
 * user all lead to navigateToExpenseList. That method injects and loads the category, currency and
 * user view models, requests push registration and navigates away. All four view models are
 * activity-scoped, so child fragments obtaining the same types share these instances.
 */
package com.velvetro.metaexpensify.view.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.velvetro.metaexpensify.R
import com.velvetro.metaexpensify.util.ext.getAuthorizationComponent
import com.velvetro.metaexpensify.util.ext.getCategoryComponent
import com.velvetro.metaexpensify.util.ext.getCurrencyComponent
import com.velvetro.metaexpensify.util.ext.getUserComponent
import com.velvetro.metaexpensify.util.ext.navigateTo
import com.velvetro.metaexpensify.util.ext.replaceChildFragment
import com.velvetro.metaexpensify.util.ext.setupSnackbar
import com.velvetro.metaexpensify.util.ext.setupStrSnackbar
import com.velvetro.metaexpensify.viewmodel.AuthorizationVM
import com.velvetro.metaexpensify.viewmodel.CategoryVM
import com.velvetro.metaexpensify.viewmodel.CurrencyVM
import com.velvetro.metaexpensify.viewmodel.UserVM
import io.intercom.android.sdk.Intercom

class AuthorizationFragment : Fragment() {

    @Suppress("unused")
    private val logTag: String = this::class.java.simpleName

    /**
     * Obtained through activityViewModels, so screen requests raised by child fragments arrive on
     * this same instance.
     */
    private val authorizationVM: AuthorizationVM by activityViewModels()
    private val categoryVM: CategoryVM by activityViewModels()
    private val currencyVM: CurrencyVM by activityViewModels()
    private val userVM: UserVM by activityViewModels()

    /*
     * Store the ID of child container which
     * will be used to set children fragments.
     */
    private val childContainer = R.id.authorization_fragment_container

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injecting in onAttach gives authorizationVM its dependencies before onViewCreated calls
        // isFirstAuthorization.
        getAuthorizationComponent().inject(authorizationVM)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_authorization, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // After recreation the fragment manager restores the child fragment itself, and replacing
        // it again would reset the screen the user was on.
        if (savedInstanceState == null) {
            // A first authorization starts on sign-up; any later one starts on login.
            if (authorizationVM.isFirstAuthorization()) {
                replaceChildFragment(this, childContainer, SignUpFragment())
            } else {
                replaceChildFragment(this, childContainer, LoginFragment())
            }
        }

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // An already logged-in user skips the auth screens, but observers are still set up
        // afterwards.
        if (authorizationVM.isUserLoggedIn()) {
            navigateToExpenseList()
        } else {
            // The Intercom launcher is shown only while the user is logged out.
            Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE)
        }

        setupObservations()
    }

    private fun setupObservations() {
        // Failure events from the view model appear as snackbars on this view, and
        // operationFailure uses the string-based variant.
        view?.setupStrSnackbar(viewLifecycleOwner, authorizationVM.operationFailure)
        view?.setupSnackbar(viewLifecycleOwner, authorizationVM.generalNetworkingError)
        authorizationVM.loginScreenRequested.observe(viewLifecycleOwner, Observer {
            // Each handler acts only when getContentIfNotHandled yields content, and a null result
            // leaves the current child screen in place.
            it.getContentIfNotHandled()?.let {
                replaceChildFragment(this@AuthorizationFragment, childContainer, LoginFragment())
            }
        })
        authorizationVM.signUpScreenRequested.observe(viewLifecycleOwner, Observer {
            it.getContentIfNotHandled()?.let {
                replaceChildFragment(this@AuthorizationFragment, childContainer, SignUpFragment())
            }
        })
        authorizationVM.resetPasswordScreenRequested.observe(viewLifecycleOwner, Observer {
            it.getContentIfNotHandled()?.let {
                replaceChildFragment(
                    this@AuthorizationFragment,
                    childContainer,
                    ResetPasswordFragment()
                )
            }
        })
        authorizationVM.welcomeScreenRequested.observe(viewLifecycleOwner, Observer {
            it.getContentIfNotHandled()?.let {
                replaceChildFragment(this@AuthorizationFragment, childContainer, WelcomeFragment())
            }
        })
        // A successful sign-up shows the welcome screen, and only welcomeSuccess then leads on to
        // the expense list.
        authorizationVM.signUpSuccess.observe(viewLifecycleOwner, Observer {
            it.getContentIfNotHandled()?.let {
                replaceChildFragment(this@AuthorizationFragment, childContainer, WelcomeFragment())
            }
        })
        authorizationVM.loginSuccess.observe(viewLifecycleOwner, Observer {
            it.getContentIfNotHandled()?.let {
                navigateToExpenseList()
            }
        })
        authorizationVM.welcomeSuccess.observe(viewLifecycleOwner, Observer {
            it.getContentIfNotHandled()?.let {
                navigateToExpenseList()
            }
        })
        // When a view model signals reinjectionNeeded, its component injects it again; currency
        // and user below follow the same pattern.
        categoryVM.reinjectionNeeded.observe(viewLifecycleOwner, Observer {
            it.getContentIfNotHandled()?.let {
                injectCategoryVM()
            }
        })
        currencyVM.reinjectionNeeded.observe(viewLifecycleOwner, Observer {
            it.getContentIfNotHandled()?.let {
                injectCurrencyVM()
            }
        })
        userVM.reinjectionNeeded.observe(viewLifecycleOwner, Observer {
            it.getContentIfNotHandled()?.let {
                injectUserVM()
            }
        })
    }

    private fun navigateToExpenseList() {
        // The launcher is hidden once the logged-out flow is left.
        Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE)
        // Each view model is injected before its fetch call, so the fetch runs with freshly
        // injected dependencies.
        injectCategoryVM()
        categoryVM.fetchCategoryList()
        injectCurrencyVM()
        currencyVM.fetchCurrencyList()
        injectUserVM()
        userVM.fetchUserInfo()
        registerDeviceForPushes()
        // Navigation is issued last, after every load and the push registration have been
        // requested.
        navigateTo(AuthorizationFragmentDirections.actionAuthorizationFragmentToExpenseListFragment())
    }

    private fun registerDeviceForPushes() {
        // The instance ID arrives asynchronously; only a success listener is attached, and it
        // passes the token with a context to userVM.
        FirebaseInstanceId.getInstance().instanceId
            .addOnSuccessListener { instance: InstanceIdResult ->
                val token = instance.token
                userVM.registerDeviceForPushes(requireContext(), token)
            }
    }

    private fun injectCategoryVM() {
        // The component getter may return null, and the safe call then skips injection without any
        // error.
        getCategoryComponent()?.inject(categoryVM)
    }

    private fun injectCurrencyVM() {
        getCurrencyComponent()?.inject(currencyVM)
    }

    private fun injectUserVM() {
        getUserComponent()?.inject(userVM)
    }
}
