package com.belvito.rcpricecheck.ui.screens

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.compose.ui.graphics.Color

class RibbonRowLambda(
    private val backgroundColor: Color,
    private val textColor: Color,
    private val leftText: String,
    private val middleText: String,
    private val rightText: String,
    parentChanged: Int,
) : Function2<ComposerImpl, Int, Unit> {
    /**
     * Stored as Short to hold the parent's changed mask; only the low 16 bits survive the
     * conversion.
     */
    private val parentChanged: Short = parentChanged.toShort()

    override operator fun invoke(composer: ComposerImpl, changed: Int) {
        // Carries the parent's changed flags forward with bit 0 set so the restart always
        // recomposes.
        RibbonRow(
            backgroundColor,
            textColor,
            leftText,
            middleText,
            rightText,
            composer,
            Updater.updateChangedFlags(parentChanged.toInt() or 1)
        )
    }
}
