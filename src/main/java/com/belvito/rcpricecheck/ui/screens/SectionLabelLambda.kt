package com.belvito.rcpricecheck.ui.screens

import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.runtime.ComposerImpl

class SectionLabelLambda(
    private val items: ArrayList<*>,
    private val kind: Byte,
) : Function3<LazyItemScopeImpl, ComposerImpl, Int, Unit> {
    override operator fun invoke(
        scope: LazyItemScopeImpl,
        composer: ComposerImpl,
        changed: Int
    ) {
        // Keeps only bit 0 (force) and bit 4 (items unchanged marker); value 16 alone means
        // skippable.
        val dirty = changed and 0x11
        when (kind.toInt()) {
            0 -> {
                if (composer.shouldExecute(changed and 1, dirty != 16)) {
                    // Header form shows the total, e.g. "Your Cruises (3)".
                    SectionLabel("Your Cruises (" + items.size + ")", composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                if (composer.shouldExecute(changed and 1, dirty != 16)) {
                    // Pluralises by count: 1 gives "1 cruise", 0 or 2 give "0 cruises" or "2
                    // cruises".
                    SectionLabel(items.size.toString() + " cruise" + (if (items.size == 1) "" else "s"), composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
