package com.belvito.rcpricecheck.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Re-runs a history statistic with the given arguments. */
internal fun historyStatContent(label: String, value: String, color: Color): @Composable () -> Unit = {
    HistoryStat(label, value, color)
}
