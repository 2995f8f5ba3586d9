/*
 * Returns the hosting activity's default ViewModel factory, looked up again on each call.
 */
package com.velvetro.metaexpensify.view.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryProvider
constructor(
    private val fragment: Fragment,
) : Function0<ViewModelProvider.Factory> {
    // Throws IllegalStateException while the fragment is not attached.
    override fun invoke(): ViewModelProvider.Factory = fragment.requireActivity().defaultViewModelProviderFactory
}
