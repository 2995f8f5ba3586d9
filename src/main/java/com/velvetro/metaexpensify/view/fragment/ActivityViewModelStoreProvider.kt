/*
 * Returns the ViewModelStore of the activity hosting the fragment, read on each call.
 */
package com.velvetro.metaexpensify.view.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProvider
constructor(
    private val fragment: Fragment,
) : Function0<ViewModelStore> {
    // Throws IllegalStateException while the fragment is not attached.
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
