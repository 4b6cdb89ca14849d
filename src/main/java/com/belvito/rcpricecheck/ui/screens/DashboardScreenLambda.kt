/*
 * Draws the dashboard body as one of three states: a centred spinner during a first load with no
 * bookings, a centred error or empty message with Retry and Reload buttons, or the booking list.
 * The list view adds progress bars and, optionally, brand pill tabs. The constructor takes the
 * state, callbacks and flags, and each composition reads them again through invoke. The selected
 * tab is held in shared MutableIntState: the pill tabs write it, and the same pass reads it to
 * choose between Celebrity and RC bookings. Non-linked and linked bookings then go to BookingList
 * as separate lists.
 */
package com.belvito.rcpricecheck.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.belvito.rcpricecheck.data.api.Reservation
import com.belvito.rcpricecheck.ui.viewmodel.DashboardState
import com.belvito.rcpricecheck.ui.viewmodel.DashboardViewModel

class DashboardScreenLambda(
    private val state: State<DashboardState>,
    private val onRetry: () -> Unit,
    private val viewModel: DashboardViewModel,
    private val showBrandPills: Boolean,
    private val selectedTab: MutableIntState,
    private val showCelebBookings: Boolean,
    private val showRcBookings: Boolean,
    private val onBookingAction: (Reservation, Boolean) -> Unit
) {

    /**
     * Declared as an operator so an instance can be called like a composable lambda that takes
     * padding. The outer Box applies that padding, and all three states are laid out inside it.
     */
    @Composable
    operator fun invoke(
        padding: PaddingValues,
    ) {
        // The state is read once into a local, so every branch below checks the same snapshot, and
        // a change to state triggers recomposition.
        val currentState = state.value
        androidx.compose.foundation.layout.Box(
                modifier = androidx.compose.ui.Modifier.fillMaxSize()
                    .padding(padding)
            )
        {
            // The full-screen spinner appears only when a load runs and both brand lists are
            // empty. If either list has items, the flow falls through to the list branch, which
            // shows a thin bar over the existing bookings instead.
            if (currentState.isLoading && currentState.rcBookings.isEmpty() && currentState.celebBookings.isEmpty()) {
                androidx.compose.foundation.layout.Column(
                        modifier = androidx.compose.ui.Modifier.align(Alignment.Center),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(16.dp)
                    )
                {
                    androidx.compose.material3.CircularProgressIndicator()
                    androidx.compose.material3.Text(
                            text = "Loading your cruises…",
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                }
            } else if (currentState.rcBookings.isEmpty() && currentState.celebBookings.isEmpty()) {
                // Reached when neither list has bookings and no load is running. An error, if
                // present, takes the place of the empty message, so an error is shown here only
                // while there is nothing to list.
                androidx.compose.foundation.layout.Column(
                        modifier = androidx.compose.ui.Modifier.align(Alignment.Center)
                            .padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    )
                {
                    if (currentState.error != null) {
                        androidx.compose.material3.Text(
                                text = currentState.error,
                                color = MaterialTheme.colorScheme.error,
                                style = MaterialTheme.typography.bodyMedium,
                                textAlign = TextAlign.Center
                            )
                    } else {
                        androidx.compose.material3.Text(
                                text = "No upcoming bookings found",
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                textAlign = TextAlign.Center
                            )
                    }
                    androidx.compose.foundation.layout.Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        )
                    {
                        // Retry hands off to the caller's callback, while Reload calls
                        // loadBookings on the view model directly.
                        androidx.compose.material3.OutlinedButton(
                                onClick = onRetry
                            )
                            {
                                androidx.compose.material3.Text("Retry")
                            }
                        androidx.compose.material3.Button(
                                onClick = viewModel::loadBookings
                            )
                            {
                                androidx.compose.material3.Text("Reload")
                            }
                    }
                }
            } else {
                androidx.compose.foundation.layout.Column(
                        modifier = androidx.compose.ui.Modifier,
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    )
                {
                    // During a refresh the bookings already loaded stay on screen, and this bar
                    // runs above them.
                    if (currentState.isLoading) {
                        androidx.compose.material3.LinearProgressIndicator(
                                modifier = androidx.compose.ui.Modifier.fillMaxWidth()
                            )
                    }
                    // A price check has its own tertiary-coloured bar and label, so it can show
                    // alongside the loading bar when both flags are set.
                    if (currentState.isCheckingPrices) {
                        androidx.compose.material3.LinearProgressIndicator(
                                modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                                color = MaterialTheme.colorScheme.tertiary
                            )
                        // The bottom padding drops to 0dp when a status note follows, so the note
                        // sits close under this label and adds its own 4dp at the bottom.
                        androidx.compose.material3.Text(
                                text = "Checking prices…",
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                modifier = androidx.compose.ui.Modifier
                                    .padding(start = 16.dp, top = 4.dp, end = 16.dp, bottom = if (currentState.priceCheckStatusNote != null) 0.dp else 4.dp)
                            )
                        // Reading the note into a local lets the null check narrow it to a
                        // non-null String for Text.
                        val note = currentState.priceCheckStatusNote
                        if (note != null) {
                            androidx.compose.material3.Text(
                                    text = note,
                                    style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.tertiary,
                                    modifier = androidx.compose.ui.Modifier
                                        .padding(start = 16.dp, end = 16.dp, bottom = 4.dp)
                                )
                        }
                    }
                    if (showBrandPills) {
                        // The tab lambda writes the shared selectedTab, and this composition reads
                        // that same value below, so a tap recomposes the list with the other
                        // brand.
                        BrandPillTabs(selectedTab.intValue, { tab -> selectedTab.intValue = tab })
                    }
                    // Celebrity bookings show when their tab is picked, or when they are the only brand shown
                    val isCelebTab = showBrandPills && selectedTab.intValue == 1
                    // Example: with pills hidden, showCelebBookings true and showRcBookings false,
                    // this is true whatever selectedTab holds. With pills shown and tab 0, it is
                    // true only in that same celeb-only case. Any tab index other than 1 otherwise
                    // means RC.
                    val isCelebMode = isCelebTab || (showCelebBookings && !showRcBookings)
                    // The booking list, the linked IDs and the show-linked flag all come from the
                    // same brand, so IDs from one brand are never matched against the other
                    // brand's list.
                    val baseBookings = if (isCelebMode) currentState.celebBookings else currentState.rcBookings
                    val linkedIds = if (isCelebMode) currentState.celebLinkedBookingIds else currentState.rcLinkedBookingIds
                    val showLinked = if (isCelebMode) currentState.celebShowLinkedBookings else currentState.rcShowLinkedBookings
                    // Linked bookings are listed apart, and only when the brand shows them
                    val cruiseCards = baseBookings.filter { it.reservationId !in linkedIds }
                    // Example: bookings A, B, C with linked IDs {B} give cards A and C. B goes
                    // into linkedCruises only when showLinked is true; otherwise it is shown
                    // nowhere.
                    val linkedCruises = if (showLinked) baseBookings.filter { it.reservationId in linkedIds } else emptyList()
                    // isRcMode is the inverse of the celeb choice. The per-booking maps for price
                    // drops, cabins, onboard credit and check-in are passed whole, and
                    // resolveShipName is passed as a view model method reference.
                    BookingList(
                            cruises = cruiseCards,
                            linkedBookings = linkedCruises,
                            isRcMode = isCelebMode.not(),
                            onBookingAction = onBookingAction,
                            resolveShipName = viewModel::resolveShipName,
                            priceDropCounts = currentState.priceDropCounts,
                            cabinSummaries = currentState.cabinSummaries,
                            onboardCredits = currentState.onboardCredits,
                            checkInStatuses = currentState.checkInStatuses
                        )
                }
            }
        }
    }
}
