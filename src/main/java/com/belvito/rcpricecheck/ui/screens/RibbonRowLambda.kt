package com.belvito.rcpricecheck.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class RibbonRowLambda(
    private val backgroundColor: Color,
    private val textColor: Color,
    private val leftText: String,
    private val middleText: String,
    private val rightText: String,
) {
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
