/*
 * Returns a composable lambda that draws one of the booking notices, chosen by the byte kind
 * converted to Int. Kinds 0 and 1 draw the same layout: a warning icon beside a column holding an
 * error-coloured title and two small paragraphs. In each, the first paragraph is assembled with a
 * StringBuilder from the optional first and second strings. Any other kind, including negative
 * bytes, passes both strings to GuaranteeBookingDisclaimer. The lambda only captures its
 * arguments, so each call builds its text again from those values.
 */
package com.belvito.rcpricecheck.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Content of the booking notices. Kind 0 is the group-booking notice (first = group name,
 * second = cruise line), kind 1 the guarantee-booking notice (first = guaranteed tier,
 * second = provisionally attached cabin); any other kind shows [GuaranteeBookingDisclaimer].
 */
fun bookingNoticeContent(kind: Byte, first: String?, second: String?): @Composable () -> Unit = {
    when (kind.toInt()) {
        // The group-booking notice, where first is an optional group name and second is the cruise
        // line.
        0 -> {
            // The positional arguments are the modifier, the horizontal arrangement and the
            // vertical alignment. Top alignment keeps the icon level with the title instead of
            // centring it on the taller text column.
            Row(
                Modifier.padding(12.dp),
                Arrangement.spacedBy(8.dp),
                Alignment.Top
            ) {
                // The content description is null, so accessibility services skip the icon and
                // rely on the title text that follows.
                Icon(
                    imageVector = Icons.Outlined.Warning,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.error
                )
                Column(
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = "Group booking \u2014 fare not published by the cruise line",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.labelLarge
                    )
                    // The group name appears only when first is non-null. For example, "Alumni
                    // Trip" yields "This is a group booking (Alumni Trip)." and null yields "This
                    // is a group booking.".
                    val builder = StringBuilder("This is a group booking")
                    if (first != null) {
                        builder.append(" (${first})")
                    }
                    // The cruise line from second begins the next sentence, and the fixed
                    // explanation is appended to it in a separate call.
                    builder.append(". ${second} doesn't expose the fare you paid for ")
                    builder.append("group bookings \u2014 it was set by your travel agent or group organizer. We can still look up today's retail price for this cabin type; enter what you paid below for a real comparison.")
                    Text(
                        text = builder.toString(),
                        color = MaterialTheme.colorScheme.onErrorContainer,
                        style = MaterialTheme.typography.bodySmall
                    )
                    // This paragraph is fixed text and does not depend on either argument.
                    Text(
                        text = "Note: group bookings usually can't be re-priced or rebooked directly \u2014 changes typically go through your group organizer.",
                        color = MaterialTheme.colorScheme.onErrorContainer,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }

        // The guarantee-booking notice, where first is the guaranteed tier and second is the cabin
        // attached for now.
        1 -> {
            Row(
                Modifier.padding(12.dp),
                Arrangement.spacedBy(8.dp),
                Alignment.Top
            ) {
                Icon(
                    imageVector = Icons.Outlined.Warning,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.error
                )
                Column(
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = "Guarantee booking \u2014 price below is unreliable",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.labelLarge
                    )
                    // The tier goes straight into the opening sentence, so "Suite" gives "This is
                    // a Suite Guarantee.".
                    val builder = StringBuilder("This is a ${first} Guarantee. The cruise line guarantees the ")
                    builder.append("category tier, but NOT a specific stateroom. ")
                    // A known provisional cabin is quoted and described as likely to change.
                    // Without one, a single sentence says the cabin will be known only near the
                    // sail date.
                    if (second != null) {
                        builder.append("The cabin provisionally attached right now is \"${second}\", ")
                        builder.append("but guarantee assignments are shuffled based on inventory right up until close to the sail date \u2014 the final cabin is typically the lowest subtype in the tier (e.g. a Junior Suite for a Suite Guarantee), and could be anything in the tier.")
                    } else {
                        builder.append("The specific cabin won't be known until close to the sail date.")
                    }
                    Text(
                        text = builder.toString(),
                        color = MaterialTheme.colorScheme.onErrorContainer,
                        style = MaterialTheme.typography.bodySmall
                    )
                    // This warns that the price shown further down follows the cabin attached
                    // today and not the guaranteed tier.
                    Text(
                        text = "The \"current price\" below reflects whatever cabin is provisionally attached today \u2014 treat it as a rough indicator only, not a reliable rebook comparison.",
                        color = MaterialTheme.colorScheme.onErrorContainer,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }

        else -> GuaranteeBookingDisclaimer(first, second)
    }
}
