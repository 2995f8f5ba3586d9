/*
 * Supplies the fragment's arguments Bundle on demand, reading it at each call.
 */
package com.velvetro.metaexpensify.view.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment

class FragmentArgumentsProvider
constructor(
    private val fragment: Fragment,
) : Function0<Bundle> {
    // Throws IllegalStateException instead of returning null when no arguments were set.
    override fun invoke(): Bundle = fragment.arguments ?: throw IllegalStateException("Fragment " + fragment + " has null arguments")
}
