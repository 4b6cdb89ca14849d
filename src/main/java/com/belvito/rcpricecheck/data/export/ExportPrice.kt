/*
 * Holds a paid price and today's price, with a manual-paid flag, fare label and unavailability
 * reason.
 */
package com.belvito.rcpricecheck.data.export

import com.belvito.rcpricecheck.data.api.CabinUnavailableReason

data class ExportPrice(
    val paid: Double?,
    val today: Double?,
    val isManualPaid: Boolean,
    val unavailable: CabinUnavailableReason?,
    val fareTypeLabel: String?,
)
