/*
 * Draws a Pill whose two colors are kept as Long and reinterpreted as packed Compose Color values
 * on each call.
 */
package com.belvito.rcpricecheck.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class PillContent(
    private val label: String,
    private val fillColor: Long,
    private val textColor: Long,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Pill(
            label,
            Color(fillColor.toULong()),
            Color(textColor.toULong()),
        )
    }
}
