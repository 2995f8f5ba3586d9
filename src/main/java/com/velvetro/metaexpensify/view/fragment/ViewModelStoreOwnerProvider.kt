/*
 * Supplies a ViewModelStore on demand by calling the wrapped producer each time and reading the
 * store of the owner it returns.
 */
package com.velvetro.metaexpensify.view.fragment

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreOwnerProvider
constructor(
    private val ownerProducer: Function0<Any>,
) : Function0<ViewModelStore> {
    // Throws ClassCastException if the producer returns a non-ViewModelStoreOwner.
    override fun invoke(): ViewModelStore = (ownerProducer() as ViewModelStoreOwner).viewModelStore
}
