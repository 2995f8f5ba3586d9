package com.velvetro.metaexpensify.view.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/**
 * Store comes from the host activity, read lazily; throws if detached.
 */
class ActivityViewModelStoreProvider11
constructor(
    private val fragment: Fragment,
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
