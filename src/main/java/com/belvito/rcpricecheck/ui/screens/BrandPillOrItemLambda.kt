package com.belvito.rcpricecheck.ui.screens

import androidx.compose.foundation.lazy.LazyListItemProviderImpl
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl

// Either recomposes the brand pill tabs (kind 0) or renders one lazy list item (kind 1).
class BrandPillOrItemLambda : Function2<ComposerImpl, Int, Unit> {
    /**
     * Selects which branch invoke takes; 0 means target is the select callback, 1 means target is
     * a lazy list item provider.
     */
    private val kind: Byte

    private val index: Int

    /**
     * Holds either a Function1<Int, Unit> or a LazyListItemProviderImpl depending on kind, so its
     * cast in invoke must match kind.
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

    override operator fun invoke(composer: ComposerImpl, changed: Int) {
        when (kind.toInt()) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val onSelect = target as Function1<Int, Unit>
                BrandPillTabs(index, onSelect, composer, Updater.updateChangedFlags(1))
            }
            else -> {
                val itemProvider = target as LazyListItemProviderImpl
                // Skips when bit 0 is clear and the low two bits equal 2, meaning no inputs
                // changed and nothing is forced.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val interval = itemProvider.intervalContent.intervals.get(index)
                    // Intervals are looked up by global index; the content lambda expects an index
                    // relative to its interval, e.g. global 7 in an interval starting at 5 gives
                    // 2.
                    val localIndex = index - interval.startIndex
                    (interval.value.mLegacyBackupName as ComposableLambdaImpl)
                        .invoke(itemProvider.itemScope, localIndex, composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
