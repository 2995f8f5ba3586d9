/*
 * Turns AppBarLayout offset callbacks into one of three states and passes each one to the subclass
 * through onStateChanged.
 */
package com.velvetro.metaexpensify.view.recycler

import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

abstract class AppBarStateChangedListener : AppBarLayout.OnOffsetChangedListener {

    enum class State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * An offset of 0 is EXPANDED. With totalScrollRange 200, an offset of -200 is COLLAPSED and
     * -80 is IDLE. Every callback reports a state, so the same state can repeat.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        if (verticalOffset == 0) {
            onStateChanged(appBarLayout, State.EXPANDED)
        } else if (abs(verticalOffset) >= appBarLayout.totalScrollRange) {
            onStateChanged(appBarLayout, State.COLLAPSED)
        } else {
            onStateChanged(appBarLayout, State.IDLE)
        }
    }

    abstract fun onStateChanged(appBarLayout: AppBarLayout, state: State)
}
