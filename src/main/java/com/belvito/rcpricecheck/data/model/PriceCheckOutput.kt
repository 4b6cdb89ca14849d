/*
 * Bundles price drops, all checked items and order counts from one check.
 */
package com.belvito.rcpricecheck.data.model

data class PriceCheckOutput(
    val drops: List<PriceCheckResult>,
    val allItems: List<DebugPriceItem>,
    val ordersFound: Int,
    val ordersOwned: Int,
    val ordersForMe: Int,
    val ordersFailed: Int = 0,
    val itemsFailed: Int = 0
) {
    /**
     * True only if no order or item failed.
     */
    val isComplete: Boolean get() = ordersFailed == 0 && itemsFailed == 0
}
