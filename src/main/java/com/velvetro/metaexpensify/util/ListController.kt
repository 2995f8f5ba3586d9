/*
 * Keeps an unfiltered raw list and publishes a filtered, then sorted, copy through liveList. Every
 * change reruns both stages over the whole raw list: new or appended data, a header click or a
 * filter change. Filters are named LiveData predicates that callers update themselves. Sorting
 * reads and writes the wrapper's sort value. Instances come from the nested Builder, where a
 * missing sorting or filter setup leaves that stage a pass-through.
 */
package com.velvetro.metaexpensify.util

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.velvetro.metaexpensify.data.model.other.ThreeColumnSortValue
import com.velvetro.metaexpensify.data.model.other.ThreeColumnSortWrapper

class ListController<T> private constructor(
    private val logTag: String,
    private val sorting: ThreeColumnSortWrapper<T>?,
    private val filters: Map<String, MutableLiveData<(T) -> Boolean>>?
) {
    /**
     * Only replaced or extended, never exposed directly.
     */
    private var rawList: List<T> = listOf()
    private val _liveList = MutableLiveData<List<T>?>()
    val liveList: LiveData<List<T>?> = _liveList

    /**
     * column is 1-based and maps to sort index (column-1)*2, the first of two adjacent indexes for
     * that column. Example: current 2, click column 2 gives 2; it is in the same pair (2/2 == 1)
     * and even, so it becomes 3. Clicking column 3 gives 4. Without a current sort value this only
     * logs.
     */
    fun headerColumnClicked(column: Int) {
        val currentSorting = sorting?.sortValue?.value?.value
        if (currentSorting == null) {
            LogUtils.logWarning(logTag, "Can't reply to header click event, sorting is not set up.")
            return
        }
        val firstColumnValueForRequestedColumn = (column - 1) * 2

        //same column requested: switch between descending and ascending
        val newSortingValue = if (currentSorting / 2 == firstColumnValueForRequestedColumn / 2) {
            //here flip the last bit
            if (currentSorting % 2 == 1) currentSorting - 1 else currentSorting + 1
        } else {
            firstColumnValueForRequestedColumn
        }
        // The sort value is stored before recomputing because applySorting reads it back from the
        // wrapper.
        sorting?.sortValue?.value = ThreeColumnSortValue.values()[newSortingValue]
        reflectChanges()
    }

    /**
     * Only logs and recomputes, so the matching LiveData must already hold the new predicate.
     */
    fun filterChanged(filterTag: String) {
        LogUtils.logInfo(logTag, "$filterTag changed, new predicate: ${filters?.get(filterTag)?.value}")
        reflectChanges()
    }

    fun setNewList(list: List<T>) {
        rawList = list
        reflectChanges()
    }

    /**
     * Appended items are filtered and sorted together with the existing ones, not kept at the end.
     */
    fun appendList(list: List<T>) {
        rawList = rawList + list
        reflectChanges()
    }

    /**
     * The LiveData value is set synchronously, so callers must be on the main thread.
     */
    private fun reflectChanges() {
        _liveList.value = rawList
                .let { applyFilters(it) }
                .let { applySorting(it) }
    }

    private fun applyFilters(list: List<T>): List<T> {
        if (filters == null) {
            LogUtils.logWarning(logTag, "Can't apply filters, filters are not set up.")
            return list
        }
        // Filters run in map iteration order and combine as AND. A null predicate is skipped with
        // an error log, so it removes no items.
        var currentList = list.toList()
        filters
                .forEach { (tag, filter) ->
                    val predicate = filter.value
                    if (predicate == null) {
                        LogUtils.logError(logTag, "Can't apply $tag predicated. null value.")
                        return@forEach
                    }
                    currentList = currentList.filter { predicate(it) }
                }
        return currentList
    }

    /**
     * Without a sort value, the filtered list passes through unchanged.
     */
    private fun applySorting(list: List<T>): List<T> {
        val value = sorting?.sortValue?.value
        if (sorting == null || value == null) {
            LogUtils.logWarning(logTag, "Can't apply sorting, sort value is null.")
            return list
        }
        return when (value) {
            ThreeColumnSortValue.FIRST_COLUMN -> list.sortedWith(sorting.firstComparatorDesc)
            ThreeColumnSortValue.FIRST_COLUMN_ASC -> list.sortedWith(sorting.firstComparator)
            ThreeColumnSortValue.SECOND_COLUMN -> list.sortedWith(sorting.secondComparatorDesc)
            ThreeColumnSortValue.SECOND_COLUMN_ASC -> list.sortedWith(sorting.secondComparator)
            ThreeColumnSortValue.THIRD_COLUMN -> list.sortedWith(sorting.thirdComparatorDesc)
            ThreeColumnSortValue.THIRD_COLUMN_ASC -> list.sortedWith(sorting.thirdComparator)
        }
    }

    data class Builder<T>(
        val logTag: String,
        var sorting: ThreeColumnSortWrapper<T>? = null,
        var filters: Map<String, MutableLiveData<(T) -> Boolean>>? = null
    ) {
        fun addSorting(sorting: ThreeColumnSortWrapper<T>?) =
                apply { this.sorting = sorting }

        fun addFilters(filters: Map<String, MutableLiveData<(T) -> Boolean>>) =
                apply { this.filters = filters }

        fun build() = ListController(logTag, sorting, filters)
    }
}
