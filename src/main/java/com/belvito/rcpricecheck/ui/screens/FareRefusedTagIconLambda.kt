package com.belvito.rcpricecheck.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class FareRefusedTagIconLambda(val tint: Long) {

    @Composable
    operator fun invoke() {
        // Size modifier is left out so Icon applies its default size.
        Icon(Icons.Default.Warning, null, tint = Color(tint.toULong()))
    }
}
