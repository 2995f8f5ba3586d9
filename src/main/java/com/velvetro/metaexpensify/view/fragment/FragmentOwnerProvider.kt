/*
 * Wraps a fragment as a zero-argument function that returns that same fragment.
 */
package com.velvetro.metaexpensify.view.fragment

import androidx.fragment.app.Fragment

class FragmentOwnerProvider
constructor(
    private val fragment: Fragment,
) : Function0<Fragment> {
    override fun invoke(): Fragment = fragment
}
