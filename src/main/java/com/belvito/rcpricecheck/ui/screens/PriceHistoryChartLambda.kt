/*
 * Keeps the price points, current price, label and modifier so `invoke` can redraw
 * `PriceHistoryChart` later.
 */
package com.belvito.rcpricecheck.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Restart lambda for [PriceHistoryChart]; both variants call it the same way.
class PriceHistoryChartLambda(
    private val prices: List<PriceHistoryPoint>,
    private val currentPrice: Double?,
    private val label: String,
    private val modifier: Modifier,
    private val setting: Int,
    private val variant: Byte
) {
    private val flags = setting.toByte()

    /**
     * Any `variant` other than 0 takes the `else` branch, and that branch makes the identical
     * call.
     */
    @Composable
    operator fun invoke(): Unit = when (variant.toInt()) {
        0 -> PriceHistoryChart(
            prices,
            currentPrice,
            label,
            modifier,
        )

        else -> PriceHistoryChart(
            prices,
            currentPrice,
            label,
            modifier,
        )
    }
}
