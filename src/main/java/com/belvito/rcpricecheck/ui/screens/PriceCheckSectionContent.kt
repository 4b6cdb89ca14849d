/*
 * Holds the price check section's inputs and, when invoked, builds a BookingDetailColumnContent
 * from them and invokes it at once.
 */
package com.belvito.rcpricecheck.ui.screens

import androidx.compose.runtime.Composable

import com.belvito.rcpricecheck.data.api.Reservation
import com.belvito.rcpricecheck.data.model.DebugPriceItem
import com.belvito.rcpricecheck.data.model.PriceCheckResult

/** Re-invokes the price check section with its captured arguments when its scope recomposes. */
class PriceCheckSectionContent(
    val reservation: Reservation?,
    val isChecking: Boolean,
    val debugItems: List<DebugPriceItem>,
    val priceDrops: List<PriceCheckResult>?,
    val notFoundCount: Int,
    val errorMessage: String?,
    val onCheckClick: () -> Unit,
    val pricesByProductCode: Map<String, List<PriceHistoryPoint>>,
    val changed: Int,
) {
    @Composable
    operator fun invoke() {
        // The arguments are positional, so they are reordered to match
        // BookingDetailColumnContent's constructor, where onCheckClick and errorMessage come
        // before debugItems.
        BookingDetailColumnContent(
            this.reservation,
            this.isChecking,
            this.onCheckClick,
            this.errorMessage,
            this.debugItems,
            this.priceDrops,
            this.notFoundCount,
            this.pricesByProductCode,
        )()
    }
}
