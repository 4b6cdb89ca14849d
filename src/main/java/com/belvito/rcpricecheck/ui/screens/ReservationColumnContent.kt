/*
 * Lays out the body of a reservation card. The header shows nights, a display title, an optional
 * ship-code note and guest names, with a price badge beside it when the summary carries any data.
 * A wrapping row of detail tiles follows, and a savings ribbon sits below. All data comes in
 * through the constructor and invoke only reads it, so every recomposition rebuilds the layout
 * from those fields. The chosen title decides whether the ship-code line appears.
 */
package com.belvito.rcpricecheck.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DirectionsBoat
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.belvito.rcpricecheck.data.api.Reservation
import com.belvito.rcpricecheck.data.model.CheckInStatus
import com.belvito.rcpricecheck.ui.viewmodel.CabinDashboardSummary

/**
 * The summary goes to three places: the badge gets it only after the emptiness filter below, while
 * the tiles and the ribbon get it unfiltered.
 */
class ReservationColumnContent(
    private val summary: CabinDashboardSummary?,
    private val savingsCount: Int?,
    private val currency: String,
    private val shipName: String,
    private val reservation: Reservation,
    private val amount: Double?,
    private val checkInStatus: CheckInStatus?,
    private val isRC: Boolean
) {

    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // The outer column stacks the padded card body above the ribbon, so the ribbon sits
        // outside the 16 dp padding.
        Column {
            Column(
                modifier = Modifier.padding(all = 16.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Placeholder ship names fall back to the booking number
                val displayTitle = "Booking #${reservation.reservationId}".takeIf {
                    // The predicate ignores the receiver and tests only shipName. For example,
                    // "Ship 7" or "Unknown vessel" gives "Booking #" plus the id, while
                    // "Shipwright" keeps the ship name.
                    shipName.startsWith("Unknown") || shipName.startsWith("Ship ")
                } ?: shipName
                // The left column takes the remaining width through weight(1f), so the badge keeps
                // its own size at the right edge, top-aligned with the title block.
                Row(
                    modifier = Modifier.fillMaxWidth(1f),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The nights line is shown only when the count is known. A value of 1
                        // gives "1 night", and any other value, including 0, gives "N nights".
                        val nights = reservation.nights
                        if (nights != null) {
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(5.dp)
                            ) {
                                Icon(
                                    imageVector = Icons.Filled.DirectionsBoat,
                                    contentDescription = null,
                                    modifier = Modifier.size(13.dp),
                                    tint = MaterialTheme.colorScheme.primary
                                )
                                SectionLabel(
                                    nights.toString() + " night" + (if (nights == 1) "" else "s")
                                )
                            }
                        }
                        Text(
                            text = displayTitle,
                            style = MaterialTheme.typography.titleLarge
                        )
                        // This is true exactly when the fallback was taken, because a name
                        // starting with "Unknown" or "Ship " can never equal the booking text. A
                        // null ship code prints as "none".
                        if (displayTitle != shipName) {
                            Text(
                                text = "Ship TBD (code: ${reservation.shipCode ?: "none"})",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                        // An empty guest list is treated the same as a missing one.
                        val guestNames = reservation.guests
                            ?.takeIf { guests ->
                                guests.isNotEmpty()
                            }
                        if (guestNames != null) {
                            // Each guest contributes its non-null first and last names joined by a
                            // space, and blank results are dropped. For example, (Ann, null),
                            // (null, null) and (Bo, Li) give "Ann, Bo Li".
                            val guestLine = guestNames
                                .mapNotNull { guest ->
                                    listOfNotNull(
                                            guest.firstName,
                                            guest.lastName
                                        )
                                        .joinToString(separator = " ")
                                        .takeIf { name ->
                                            name.isNotBlank()
                                        }
                                }
                                .joinToString(separator = ", ")
                            // This check is still needed because every guest may be dropped, which
                            // leaves an empty string.
                            if (guestLine.isNotBlank()) {
                                Text(
                                    text = guestLine,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodyMedium
                                )
                            }
                        }
                    }
                    // A summary whose paid total, today's matched total and timestamp are all null
                    // counts as absent, so no badge is drawn for it.
                    val dashSummary = summary
                        ?.takeUnless {
                            it.paidTotal == null && it.todayMatchedTotal == null && it.timestampMillis == null
                        }

                    if (dashSummary != null) {
                        CabinPriceBadge(dashSummary, currency)
                    }
                }
                // Tiles wrap onto new lines when the width runs out, with 6 dp gaps in both
                // directions.
                FlowRow(
                    modifier =
                        Modifier.fillMaxWidth(1f)
                            .padding(top = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    ReservationTileContent(
                        reservation,
                        summary,
                        amount,
                        checkInStatus,
                        isRC,
                        currency
                    )
                }
            }
            // The ribbon receives the raw summary rather than dashSummary, so it still gets a
            // summary whose three checked fields are all null.
            SavingsRibbon(summary, savingsCount, currency)
        }
    }
}
