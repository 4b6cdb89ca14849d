/*
 * Shows one booking on a scaffold with the ship, reservation and sail dates in the top bar and
 * back and export buttons beside them. Opening the screen, or switching booking or line, starts a
 * load through the view model. The screen then reads the view model's state holder, so any later
 * write to it recomposes the header, the content and the chart dialog. Price records are sorted
 * and grouped once for each records list and handed down as categories. The two card composables
 * below take the same state holder and read the current booking from it.
 */
package com.belvito.rcpricecheck.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Redeem
import com.belvito.rcpricecheck.ui.viewmodel.LoadBookingDetail
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.belvito.rcpricecheck.data.export.formatMoney
import com.belvito.rcpricecheck.data.export.formatSailDateRange
import com.belvito.rcpricecheck.ui.viewmodel.BookingDetailState
import com.belvito.rcpricecheck.ui.viewmodel.BookingDetailViewModel

/**
 * One booking: its header, onboard credit, cabin price and add-on prices. The booking comes from
 * the lists the dashboard loaded; [onExport] opens the export screen with it preselected.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BookingDetailScreen(
    reservationId: String,
    isRC: Boolean,
    onBack: () -> Unit,
    onExport: () -> Unit,
    viewModel: BookingDetailViewModel = viewModel(),
) {
    // Keyed on both the id and the line flag, so the load runs once on entry and again only when
    // either changes, with the earlier run cancelled; plain recompositions do not repeat it. The
    // effect's own coroutine scope is passed in, so leaving the screen cancels a load that is
    // still running.
    LaunchedEffect(reservationId, isRC) { LoadBookingDetail(viewModel, reservationId, isRC).invoke(this) }
    val state = viewModel._state
    // Null until the booking has loaded. The title then gets no ship name, and the date falls back
    // from sail date to start date to an empty string.
    val res = state.value.reservation
    // Each product's price history, oldest first; the cabin's is under "__cabin__".
    val records = state.value.priceRecords
    // sortedBy is stable, and groupBy keeps both the order keys are first seen and the order of
    // elements, so each list comes out oldest first. Example: records (t=3, x), (t=1, __cabin__),
    // (t=2, x) give {__cabin__=[t1], x=[t2, t3]}. The result is remembered on the records list, so
    // sorting runs again only when a different list arrives.
    val categories = remember(records) { records.sortedBy { it.timestamp }.groupBy { it.productCode } }
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    RowTextLambda(
                        res?.let { viewModel.repository.resolveShipName(it.shipCode) }, reservationId,
                        formatSailDateRange(res?.sailDate ?: res?.startDate, res?.nights) ?: "", 3,
                    )()
                },
                navigationIcon = { IconButton(onClick = onBack) { ScreenPieces(1)() } },
                actions = { IconButton(onClick = onExport) { ScreenPieces(2)() } },
            )
        },
    ) { innerPadding ->
        BookingDetailContent(innerPadding, state, isRC, viewModel, categories)
    }
    // Asked when a saved fare no longer tracks the price the cabin chart follows.
    state.value.chartQuestion?.let { question ->
        val dismiss = remember(viewModel) { BookingDetailActionLambda(viewModel, 1) }
        // Shown only while the state holds a question. Tapping outside and Keep it share one
        // remembered action, and Start over uses another; each is remembered per view model. The
        // count is pluralised, so 1 gives "1 cabin price point" and 4 gives "4 cabin price
        // points", and the clearing flag picks which question is asked.
        AlertDialog(
            onDismissRequest = dismiss,
            title = { ScreenPieces(3)() },
            text = {
                val points = "${question.points} cabin price point${if (question.points == 1) "" else "s"}"
                Text(
                    if (question.clearing) "The chart holds $points charted while your entered fare applied. Start it over for the booking's own fare?"
                    else "The chart holds $points charted for another fare type. Start it over so it follows the fare you saved?"
                )
            },
            confirmButton = { TextButton(onClick = remember(viewModel) { BookingDetailActionLambda(viewModel, 0) }) { Text("Start over") } },
            dismissButton = { TextButton(onClick = dismiss) { Text("Keep it") } },
        )
    }
}

/** The booking's onboard credit. */
@Composable
fun BookingDetailOnboardCredit(credit: Double, state: MutableState<BookingDetailState>) {
    // The credit arrives as a parameter, but its currency is read from the shared state's
    // reservation at recomposition.
    Card(
        Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer),
    ) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Redeem, null, tint = MaterialTheme.colorScheme.onPrimaryContainer)
            Spacer(Modifier.width(12.dp))
            // Weight 1 gives the labels all the free width, which pushes the amount to the end of
            // the row.
            Column(Modifier.weight(1f)) {
                Text("Onboard credit", style = MaterialTheme.typography.labelLarge)
                Text("To spend on board", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            Text(formatMoney(state.value.reservation?.bookingCurrency, credit), style = MaterialTheme.typography.titleMedium)
        }
    }
}

/** The add-on prices card: its check button and the latest check's outcome. */
@Composable
internal fun AddOnPricesCard(
    state: MutableState<BookingDetailState>,
    viewModel: BookingDetailViewModel,
    categories: Map<String, List<PriceHistoryPoint>>,
) {
    val s = state.value
    // Remembered per view model, so the check button keeps one handler across recompositions.
    val onCheck = remember(viewModel) { BookingDetailActionLambda(viewModel, 5) }
    Card(Modifier.fillMaxWidth()) {
        // Builds the card body from one snapshot of the state's fields, and the trailing () runs
        // the returned composable here.
        BookingDetailColumnContent(
            s.reservation, s.isCheckingPrices, onCheck, s.priceCheckError, s.debugItems, s.priceDrops,
            s.priceCheckOrdersFailed, categories,
        )()
        // The orders and items the latest check went through.
        s.priceCheckSummary?.let {
            Text(it, Modifier.padding(start = 16.dp, end = 16.dp, bottom = 12.dp), style = MaterialTheme.typography.labelSmall)
        }
    }
}
