/*
 * Draws one of four small text layouts from the same three strings, picked by a kind byte, and
 * only the first string may be null.
 */
package com.belvito.rcpricecheck.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belvito.rcpricecheck.ui.theme.LocalRcColors

// Kind 0: a row of three labels; 1: group booking disclaimer; 2: itinerary day row; else: booking title header.
class RowTextLambda(
    private val primary: String?,
    private val secondary: String,
    private val tertiary: String,
    private val kind: Byte
) {

    @Composable
    operator fun invoke() {
        val companion = Modifier.Companion
        when (kind.toInt()) {
            0 -> {
                val modifier = companion.padding(16.dp, 11.dp)
                    val vertical = Alignment.Companion.CenterVertically
                // Children spaced 8 apart and centred vertically.
                Row(modifier, Arrangement.spacedBy(8.dp), vertical) {
                    // A null first label shows as empty text.
                    Text(primary ?: "", style = MaterialTheme.typography.labelLarge)
                    // Weight 1 with fill lets the middle label take all the leftover width,
                    // pushing the third label to the row's end.
                    Text(secondary, companion.weight(1.0f, true), style = MaterialTheme.typography.labelLarge)
                    Text(tertiary, style = MaterialTheme.typography.labelMedium)
                }
            }
            1 -> {
                // The possibly null first string is passed straight through here and in the
                // itinerary branch.
                GroupBookingDisclaimer(primary, secondary, tertiary)
            }
            2 -> {
                ItineraryDayRow(primary, secondary, tertiary)
            }
            else -> {
                Column {
                    // Falls back to the booking number; for example, null and "4821" give "Booking
                    // #4821".
                    val title = primary ?: ("Booking #" + secondary)
                    Text(title, maxLines = 1, style = MaterialTheme.typography.titleLarge)
                    // Joins the booking number and the third string with a middle dot; for
                    // example, "4821" and "X" give "Booking #4821 · X".
                    val subtitle = "Booking #" + secondary + " \u00b7 " + tertiary
                    // The faint colour is read from the app's RcColors composition local.
                    Text(subtitle, color = LocalRcColors.current.faint, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}
