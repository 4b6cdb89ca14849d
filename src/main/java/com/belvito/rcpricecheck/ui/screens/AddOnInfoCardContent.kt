package com.belvito.rcpricecheck.ui.screens

import androidx.compose.runtime.Composable
import com.belvito.rcpricecheck.data.model.DebugPriceItem

/** Shows [AddOnInfoCard] for the given item; both kinds render the same card. */
fun addOnInfoCardContent(item: DebugPriceItem, addOns: List<PriceHistoryPoint>, kind: Byte): @Composable () -> Unit = {
    when (kind.toInt()) {
        // Kind 0 and every other kind call the same card with the same arguments, so the kind
        // never changes the output.
        0 -> AddOnInfoCard(item, addOns)
        else -> AddOnInfoCard(item, addOns)
    }
}
