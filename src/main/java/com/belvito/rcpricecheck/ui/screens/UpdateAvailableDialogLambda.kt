@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.belvito.rcpricecheck.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.selection.TextFieldSelectionHandle
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.style.ResolvedTextDirection
import androidx.compose.ui.unit.dp

/**
 * Composable content shared by two call sites, chosen by {@code lambdaId}:
 * 0 draws a row of two text buttons unless {@code condition} is set,
 * 1 draws a text field selection handle.
 */
class UpdateAvailableDialogLambda {
    /**
     * Selects which body invoke runs; each constructor fixes it, 0 for the button row and 1 for
     * the selection handle.
     */
    val lambdaId: Byte
    /**
     * For the button row this hides both buttons when true. For the handle it is passed on
     * unchanged.
     */
    val condition: Boolean
    /**
     * Holds the release-page action for the button row, or the text direction for the handle.
     */
    val first: Any
    /**
     * Holds the skip action for the button row, or the selection manager for the handle.
     */
    val second: Any

    /**
     * flags is not stored.
     */
    constructor(condition: Boolean, direction: ResolvedTextDirection,
            manager: TextFieldSelectionManager, flags: Int) {
        lambdaId = 1
        this.condition = condition
        first = direction
        second = manager
    }

    @Composable
    operator fun invoke() {
        // Any value other than 0 takes the handle branch. Only the two constructors set lambdaId,
        // so only 0 and 1 occur.
        when (lambdaId.toInt()) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val firstAction = first as () -> Unit
                @Suppress("UNCHECKED_CAST")
                val secondAction = second as () -> Unit
                // When condition is true nothing is drawn at all. The update dialog passes
                // "downloading with no error", so both buttons hide during a running download.
                if (!condition) {
                    // Buttons are spaced 4 dp apart and aligned to the top.
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                        // The order matters: first is the release page and second is skip,
                        // matching the constructor's argument order.
                        TextButton(firstAction) { Text("Release page") }
                        TextButton(secondAction) { Text("Skip this version") }
                    }
                }
            }
            else -> {
                // Only the constructor that sets lambdaId to 1 stores these two types, so the
                // casts match what was stored.
                val direction = first as ResolvedTextDirection
                val manager = second as TextFieldSelectionManager
                // condition is passed to the handle as its first argument.
                TextFieldSelectionHandle(condition, direction, manager)
            }
        }
    }

    /**
     * The two actions are cast to () -> Unit on each invoke, so both must be functions.
     */
    constructor(condition: Boolean, firstAction: () -> Unit, secondAction: () -> Unit) {
        lambdaId = 0
        this.condition = condition
        first = firstAction
        second = secondAction
    }
}
