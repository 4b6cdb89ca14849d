/*
 * Stores a ribbon row's two colours and three texts and, when invoked during composition, draws
 * RibbonRow with them.
 */
package com.belvito.rcpricecheck.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class RibbonRowLambda(
    private val backgroundColor: Color,
    private val textColor: Color,
    private val leftText: String,
    private val middleText: String,
    private val rightText: String,
    parentChanged: Int,
) {
    /**
     * The incoming Int is narrowed to a Short, so only its low 16 bits are kept.
     */
    private val parentChanged: Short = parentChanged.toShort()

    @Composable
    operator fun invoke() {
        RibbonRow(
            backgroundColor,
            textColor,
            leftText,
            middleText,
            rightText
        )
    }
}
