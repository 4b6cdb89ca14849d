/*
 * Runs one of two composable actions, picked by the kind byte that each constructor sets:
 * redrawing the brand pill tabs with a selected index, or drawing one lazy list item by finding
 * its interval. The suppressions let the file use Compose's internal lazy list types.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.belvito.rcpricecheck.ui.screens

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.foundation.lazy.LazyListItemProviderImpl
import androidx.compose.runtime.Composable

// Either recomposes the brand pill tabs (kind 0) or renders one lazy list item (kind 1).
class BrandPillOrItemLambda {
    private val kind: Byte

    private val index: Int

    /**
     * Holds the select callback for kind 0 or the item provider for kind 1, and invoke casts it
     * back according to kind.
     */
    private val target: Any

    constructor(
        selectedIndex: Int,
        onSelect: Function1<Int, Unit>
    ) {
        this.kind = 0
        this.index = selectedIndex
        this.target = onSelect
    }

    constructor(
        itemProvider: LazyListItemProviderImpl,
        index: Int
    ) {
        this.kind = 1
        this.target = itemProvider
        this.index = index
    }

    @Composable
    operator fun invoke() {
        when (kind.toInt()) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val onSelect = target as Function1<Int, Unit>
                BrandPillTabs(index, onSelect)
            }
            else -> {
                val itemProvider = target as LazyListItemProviderImpl
                    // The provider keeps its interval content private, so it is read reflectively.
                    val intervalContent = LazyListItemProviderImpl::class.java.getDeclaredField("intervalContent")
                        .apply { isAccessible = true }.get(itemProvider) as LazyListIntervalContent
                    // Finds the interval whose range contains the global index.
                    val interval = intervalContent.intervals.get(index)
                    // Converts to a position within that interval; for example, an interval
                    // starting at 5 and index 7 give local index 2.
                    val localIndex = index - interval.startIndex
                    interval.value.item.invoke(itemProvider.itemScope, localIndex)
            }
        }
    }
}
