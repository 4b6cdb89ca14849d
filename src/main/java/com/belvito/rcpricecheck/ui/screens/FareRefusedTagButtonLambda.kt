package com.belvito.rcpricecheck.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class FareRefusedTagButtonLambda(val state: MutableState<Boolean>, val classId: Byte) {

    @Composable
    operator fun invoke() {
        val mutableState = state
        when (classId.toInt()) {
            0 -> {
                    // Keyed on the state so a new state object yields a handler that writes to it.
                val onDismiss = remember(mutableState) { { mutableState.value = false } }
                TextButton(onDismiss) { Text("OK") }
            }
            else -> {
                    // Remembered once with no key, so a later different state object keeps the
                    // handler built for the first one.
                val onDismiss = remember { { mutableState.value = false } }
                TextButton(onDismiss) { Text("Got it") }
            }
        }
    }
}
