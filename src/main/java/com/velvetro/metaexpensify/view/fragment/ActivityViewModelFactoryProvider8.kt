package com.velvetro.metaexpensify.view.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryProvider8
constructor(
    private val fragment: Fragment,
) : Function0<ViewModelProvider.Factory> {
    // Default factory of the host activity; requireActivity() throws when detached.
    override fun invoke(): ViewModelProvider.Factory = fragment.requireActivity().defaultViewModelProviderFactory
}
