/*
 * Warns that the booking's fare type is unconfirmed, so today's prices are not compared with the
 * price paid. The primary constructor draws the notice inline: a warning icon beside a title and
 * body text. The secondary constructor instead hands both flags to `FareTypeUnverifiedNotice`.
 * `hideHistory` and `showRefreshHint` each add an optional clause to the body.
 */
package com.belvito.rcpricecheck.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Variant 0 draws the "Fare type not confirmed yet" notice; variant 1 restarts
// [FareTypeUnverifiedNotice] with the same two flags.
class FareTypeNoticeLambda(
    private val hideHistory: Boolean,
    private val showRefreshHint: Boolean
) {

    /**
     * This stays 0 for the primary constructor. Only the secondary constructor changes it, after
     * the primary constructor has run.
     */
    private var variant: Int = 0

    // The leading Int only selects this variant; its value is not used.
    constructor(changed: Int, hideHistory: Boolean, showRefreshHint: Boolean) :
        this(hideHistory, showRefreshHint) {
        variant = 1
    }

    @Composable
    operator fun invoke() {
        when (variant) {
            0 -> {
                    // Top alignment pins the icon to the title line while the body text wraps
                    // below it.
                    Row(
                        modifier = Modifier.padding(12.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // A null description makes screen readers skip the icon, so the title text
                        // alone carries the warning.
                        Icon(
                            imageVector = Icons.Default.Warning,
                            contentDescription = null,
                            tint = Color(0xFFB58105),
                            modifier = Modifier.size(18.dp)
                        )
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(
                                text = "Fare type not confirmed yet",
                                style = MaterialTheme.typography.labelLarge
                            )
                            Text(
                                text = buildString {
                                    // The body is built in pieces so the optional history clause
                                    // joins the first sentence before its full stop. With
                                    // `hideHistory` true and `showRefreshHint` false, the text
                                    // reads "...compared with what you paid, and its fare history
                                    // is hidden for now. Against the wrong fare type...".
                                    append(
                                        "The app couldn't confirm which fare type this booking is," +
                                            " so today's prices aren't compared with what you paid"
                                    )
                                    if (hideHistory) append(", and its fare history is hidden for now")
                                    // This piece starts with the full stop that closes the first
                                    // sentence, so it must follow the optional history clause.
                                    append(
                                        ". Against the wrong fare type, a saving can appear that isn't real."
                                    )
                                    // The refresh hint comes last as a separate sentence. When
                                    // `showRefreshHint` is false, the body ends with the warning
                                    // about false savings.
                                    if (showRefreshHint) {
                                        append(" Tap the refresh arrow beside \"You paid\" to try again.")
                                    }
                                },
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
            }

            else -> FareTypeUnverifiedNotice(hideHistory, showRefreshHint)
        }
    }
}
