/*
 * Lets the user pick loaded cruises and the fields to put in their summaries, then sends the
 * combined text to a share sheet, shares a calendar, or copies the text. The view model owns the
 * selection, the field set and the 24-hour setting. Each toggle is sent to it, and the collected
 * state flows back down. The export text is rebuilt from that state on every recomposition. All
 * three export buttons use one enabled rule, and the two suspending exports run in a scope tied to
 * this screen's composition.
 */
package com.belvito.rcpricecheck.ui.screens

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.gestures.shareCruiseCalendar
import androidx.compose.foundation.gestures.copyCruiseDetails
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.belvito.rcpricecheck.data.export.CruiseSummaryFunction
import com.belvito.rcpricecheck.data.export.ExportField
import com.belvito.rcpricecheck.data.export.formatSailDateRange
import com.belvito.rcpricecheck.ui.viewmodel.ExportCruisesViewModel
import kotlinx.coroutines.launch

/** The fields the user may include, in the order listed. */
private val fieldRows = listOf(
    FieldRow(ExportField.CABIN, "Cabin", "Cabin number and type"),
    FieldRow(ExportField.GUESTS, "Guests", "Guest names"),
    FieldRow(ExportField.RESERVATION_NUMBER, "Reservation number", "The booking number"),
    FieldRow(ExportField.FARE_TYPE, "Fare type", "Refundable, All Included, gratuities"),
    FieldRow(ExportField.CHECK_IN, "Check-in", "Online check-in status and boarding time"),
    FieldRow(ExportField.PRICE, "Price", "Cabin fare paid and today, add-on prices"),
    FieldRow(ExportField.OBC_BALANCE, "Onboard credit & balance", "Onboard credit and balance due"),
    FieldRow(ExportField.ITINERARY, "Itinerary", "Ports of call, day by day"),
    FieldRow(ExportField.ADD_ONS, "Add-ons", "Booked drinks, Wi-Fi, dining and excursions"),
)

/**
 * Export screen: choose cruises and the fields to include, then share them as plain text or as
 * a calendar (.ics) file, or copy the text to the clipboard.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExportCruisesScreen(
    onBack: () -> Unit,
    viewModel: ExportCruisesViewModel = viewModel(),
) {
    // Collected only while the lifecycle is at least started, so updates pause while the screen is
    // in the background.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val clipboard = LocalClipboard.current
    // Tied to this composition, so leaving the screen cancels a calendar share or a copy that is
    // still in progress.
    val scope = rememberCoroutineScope()
    // Remembered so that the calendar and copy actions post into the same host the scaffold shows,
    // across recompositions.
    val snackbar = remember { SnackbarHostState() }
    // The chosen cruises' summaries, a blank line apart.
    val text = state.selectedCruises.joinToString("\n\n", transform = CruiseSummaryFunction(state.fields, state.use24Hour))
    // Shared by all three buttons: nothing can be exported while loading or while no cruise is
    // chosen.
    val canExport = !state.isLoading && state.selectedCruises.isNotEmpty()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { ScreenPieces(14)() },
                navigationIcon = { IconButton(onClick = onBack) { ScreenPieces(15)() } },
            )
        },
        bottomBar = {
            Row(
                Modifier.fillMaxWidth().padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Sends the text built for this recomposition as plain text through a chooser,
                // which asks the user for the target app each time.
                Button(
                    onClick = {
                        val send = Intent(Intent.ACTION_SEND).apply {
                            type = "text/plain"
                            putExtra(Intent.EXTRA_TEXT, text)
                        }
                        context.startActivity(Intent.createChooser(send, "Share cruises"))
                    },
                    enabled = canExport,
                ) { Text("Share") }
                OutlinedButton(
                    onClick = { scope.launch { shareCruiseCalendar(viewModel, context, snackbar) } },
                    enabled = canExport,
                ) { Text("Calendar") }
                TextButton(
                    onClick = { scope.launch { copyCruiseDetails(clipboard, text, snackbar) } },
                    enabled = canExport,
                ) { Text("Copy") }
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        if (state.isLoading) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            // Returns early so the form is not drawn while loading. The bottom bar stays, with its
            // buttons disabled by canExport.
            return@Scaffold
        }
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp)) {
            Text("Cruises", style = MaterialTheme.typography.titleSmall)
            // With no cruises only this message replaces the list, and the field choices below are
            // still drawn.
            if (state.cruises.isEmpty()) {
                Text("No bookings loaded yet", style = MaterialTheme.typography.bodyMedium)
            }
            // A row is checked when its cruise's key is in the selected set. A tap asks the view
            // model to flip it, with no local state involved.
            state.cruises.forEach { cruise ->
                CheckRow(
                    checked = cruise.key in state.selectedIds,
                    label = "${cruise.shipName} — ${cruise.brandName}",
                    desc = formatSailDateRange(cruise.sailDateRaw, cruise.nights),
                ) { viewModel.toggleCruise(cruise.key) }
            }
            Text("Include", style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(top = 16.dp))
            fieldRows.forEach { row ->
                CheckRow(row.field in state.fields, row.label, row.desc) { viewModel.toggleField(row.field) }
            }
            Row(Modifier.fillMaxWidth().padding(top = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("24-hour times", Modifier.weight(1f))
                // The view model's setter is passed directly, so the switch's new value goes
                // straight into state.
                Switch(checked = state.use24Hour, onCheckedChange = viewModel::setUse24Hour)
            }
        }
    }
}

/**
 * A checkbox row in which the whole row takes the tap with the checkbox role. The checkbox has no
 * handler of its own, so one click toggles once. The new value is ignored and onToggle is called,
 * which leaves the flip to the caller. A null description draws no second line.
 */
@Composable
private fun CheckRow(checked: Boolean, label: String, desc: String?, onToggle: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().toggleable(value = checked, role = Role.Checkbox, onValueChange = { onToggle() }),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Checkbox(checked = checked, onCheckedChange = null)
        Column {
            Text(label, style = MaterialTheme.typography.bodyLarge)
            desc?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        }
    }
}
