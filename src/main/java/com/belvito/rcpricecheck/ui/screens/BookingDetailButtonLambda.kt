/*
 * Draws one of two text buttons, chosen by kind. Both share the same onClick and take their
 * enabled state from the alpha flag.
 */
package com.belvito.rcpricecheck.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun BookingDetailButtonLambda(
    onClick: () -> Unit,
    alpha: MutableState<Boolean>,
    kind: Byte,
) {
    // Kind 0 gives the refresh icon with the check-prices label. Any other value, negatives
    // included, gives the next-room-class button.
    when (kind.toInt()) {
        0 -> {
            // alpha.value is read during composition, so flipping it recomposes the button as
            // enabled or disabled.
            TextButton(onClick = onClick, enabled = alpha.value) {
                Icon(Icons.Default.Refresh, null, Modifier.size(18.dp))
                Spacer(Modifier.width(6.dp))
                Text(RCPriceCheckStrings.CHECK_PRICES)
            }
        }
        else -> {
            TextButton(onClick = onClick, enabled = alpha.value) {
                Text(CabinRepriceStrings.TRY_NEXT_ROOM_CLASS)
            }
        }
    }
}
