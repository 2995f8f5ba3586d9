/*
 * Pairs an observable sort state, which may be null, with a plain and a Desc comparator for each
 * of three columns.
 */
package com.velvetro.metaexpensify.data.model.other

import androidx.lifecycle.MutableLiveData
import java.util.Comparator

data class ThreeColumnSortWrapper<T>(
    val sortValue: MutableLiveData<ThreeColumnSortValue?>,
    val firstComparator: Comparator<T>,
    val firstComparatorDesc: Comparator<T>,
    val secondComparator: Comparator<T>,
    val secondComparatorDesc: Comparator<T>,
    val thirdComparator: Comparator<T>,
    val thirdComparatorDesc: Comparator<T>
)
