/*
 * Shows a section label whose text counts the items list: kind 0 gives "Your Cruises (n)", and any
 * other kind gives a plain count.
 */
package com.belvito.rcpricecheck.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class SectionLabelLambda(
    private val items: ArrayList<*>,
    private val kind: Byte,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        when (kind.toInt()) {
            0 -> {
                    SectionLabel("Your Cruises (" + items.size + ")")
            }
            else -> {
                    // The word is plural unless the size is 1, so 1 gives "1 cruise" and 0 gives
                    // "0 cruises".
                    SectionLabel(items.size.toString() + " cruise" + (if (items.size == 1) "" else "s"))
            }
        }
    }
}
