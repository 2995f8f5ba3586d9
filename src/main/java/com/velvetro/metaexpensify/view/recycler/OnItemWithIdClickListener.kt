/*
 * Click callback that reports the clicked item's id, which may be null.
 */
package com.velvetro.metaexpensify.view.recycler

interface OnItemWithIdClickListener {
    fun onItemClicked(id: Long?)
}
