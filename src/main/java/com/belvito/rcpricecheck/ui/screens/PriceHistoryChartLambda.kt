package com.belvito.rcpricecheck.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

// Restart lambda for [PriceHistoryChart]; both variants call it the same way.
class PriceHistoryChartLambda(
    private val prices: List<PriceHistoryEntry>,
    private val currentPrice: Double?,
    private val label: String,
    private val modifier: Modifier,
    private val setting: Int,
    private val variant: Byte
) :
    Function2<Composer?, Int?, Unit> {
    /**
     * Only the low 8 bits of setting survive. toInt() then sign-extends them, so 0x80 becomes
     * -128.
     */
    private val flags = setting.toByte()

    override fun invoke(p1: Composer?, p2: Int?): Unit = when (variant.toInt()) {
        // p2 is ignored, and bit 0 is always set in the flags passed on.
        0 -> PriceHistoryChart(
            prices,
            currentPrice,
            label,
            modifier,
            p1!!,
            updateChangedFlags(flags.toInt() or 0b0001)
        )

        else -> PriceHistoryChart(
            prices,
            currentPrice,
            label,
            modifier,
            p1!!,
            updateChangedFlags(flags.toInt() or 0b0001)
        )
    }
}
