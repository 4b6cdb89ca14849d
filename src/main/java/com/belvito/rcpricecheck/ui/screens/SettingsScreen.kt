/*
 * Shows the settings from the view model's state flow and sends every edit and button press back
 * to the view model as a call. The same section is drawn twice, once per line, and a flag picks
 * which of the paired state fields and setters it uses. The update check appears only when the
 * state says self-update is supported, and a pending update opens a dialog wired to four view
 * model actions. Clearing all data first goes through a confirmation flag held only by this
 * screen.
 */
package com.belvito.rcpricecheck.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.belvito.rcpricecheck.ui.viewmodel.SettingsState
import com.belvito.rcpricecheck.ui.viewmodel.SettingsViewModel
import com.belvito.rcpricecheck.util.localizedDate
import java.text.DateFormat
import java.util.Date

/**
 * Sign-in for both lines, their per-line settings and loyalty details, the debug switch, the
 * update check and "log out and clear all data".
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    viewModel: SettingsViewModel = viewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Plain remember, so an open confirmation is lost if the activity is recreated.
    var confirmClear by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { ScreenPieces(20)() },
                navigationIcon = { IconButton(onClick = onBack) { ScreenPieces(28)() } },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // true selects the Royal Caribbean fields and false the Celebrity ones. Both sections
            // read the same state snapshot.
            LineSettings(state, true, viewModel)
            HorizontalDivider()
            LineSettings(state, false, viewModel)
            HorizontalDivider()
            SwitchRow("Show debug details", state.showDebugUI, viewModel::setShowDebugUI)
            // An app installed from a store is updated by the store.
            if (state.selfUpdateSupported) {
                // Disabled while a check runs, so only one check at a time is started from here.
                OutlinedButton(onClick = viewModel::checkForUpdates, enabled = !state.updateChecking) {
                    Text(if (state.updateChecking) "Checking…" else "Check for updates")
                }
                state.updateCheckResult?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            }
            // Shown whenever update info is present. It gets the notify-only flag, the download
            // progress and the error to draw, plus one callback for each of its four actions.
            state.updateInfo?.let { info ->
                UpdateAvailableDialog(info, state.updateNotifyOnly, state.updateDownloadProgress, state.updateError,
                    viewModel::onUpdateNow, viewModel::onOpenReleasePage, viewModel::onSkipUpdate, viewModel::onDismissUpdate)
            }
            OutlinedButton(
                onClick = { confirmClear = true },
                colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error),
            ) {
                Text("Log out and clear all data")
            }
        }
    }

    // Confirming closes the dialog before asking the view model to clear everything. Cancel and
    // tapping outside only close it.
    if (confirmClear) {
        AlertDialog(
            onDismissRequest = { confirmClear = false },
            title = { ScreenPieces(24)() },
            text = { ScreenPieces(25)() },
            confirmButton = {
                TextButton(onClick = { confirmClear = false; viewModel.logOutAndClearAllData() }) { Text("Clear") }
            },
            dismissButton = { TextButton(onClick = { confirmClear = false }) { Text("Cancel") } },
        )
    }
}

/** One line's sign-in, switches, minimum savings and loyalty details. */
@Composable
private fun LineSettings(state: SettingsState, isRC: Boolean, viewModel: SettingsViewModel) {
    // Every field below picks the Royal Caribbean or Celebrity value and passes the same flag to
    // its setter, so one section never mixes the two lines.
    Text(if (isRC) "Royal Caribbean" else "Celebrity", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
    OutlinedTextField(
        value = if (isRC) state.rcEmail else state.celebEmail,
        onValueChange = { viewModel.setEmail(isRC, it) },
        label = { ScreenPieces(21)() },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
        modifier = Modifier.fillMaxWidth(),
    )
    // Masked on screen and typed on a password keyboard; each change goes straight to the view
    // model.
    OutlinedTextField(
        value = if (isRC) state.rcPassword else state.celebPassword,
        onValueChange = { viewModel.setPassword(isRC, it) },
        label = { ScreenPieces(22)() },
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        modifier = Modifier.fillMaxWidth(),
    )
    OutlinedTextField(
        value = if (isRC) state.rcLoyaltyNumber else state.celebLoyaltyNumber,
        onValueChange = { viewModel.setLoyaltyNumber(isRC, it) },
        label = { if (isRC) Text("Crown & Anchor #") else ScreenPieces(23)() },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
    val saving = if (isRC) state.rcIsSaving else state.celebIsSaving
    // The two lines call differently named view model methods. While saving, the button is
    // disabled and a small spinner replaces its label.
    Button(onClick = if (isRC) viewModel::saveAndVerifyRC else viewModel::verifyCelebrity, enabled = !saving) {
        if (saving) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp) else Text("Save & verify")
    }
    (if (isRC) state.rcSaveResult else state.celebSaveResult)?.let { Text(it, style = MaterialTheme.typography.bodySmall) }

    // Each switch row writes its new value to the view model for this line only.
    SwitchRow("Check prices when the app opens", if (isRC) state.rcAutoCheck else state.celebAutoCheck) {
        viewModel.setAutoCheck(isRC, it)
    }
    SwitchRow("Price-drop notifications", if (isRC) state.rcPriceDropNotifications else state.celebPriceDropNotifications) {
        viewModel.setPriceDropNotifications(isRC, it)
    }
    SwitchRow("Check-in notifications", if (isRC) state.rcCheckinNotifications else state.celebCheckinNotifications) {
        viewModel.setCheckinNotifications(isRC, it)
    }
    // The field keeps what was typed while that reads as the saved amount; an empty field is 0.
    val minimum = if (isRC) state.rcMinimumSavingsAlert else state.celebMinimumSavingsAlert
    // Rebuilt whenever the saved amount changes: 0.0 shows as an empty field, 25.0 as "25" and
    // 12.5 as "12.5". Typing "12.50" after "12.5" saves 12.5 again, so the key does not change and
    // the field keeps the typed text.
    var minimumText by remember(minimum) { mutableStateOf(if (minimum == 0.0) "" else minimum.toString().removeSuffix(".0")) }
    OutlinedTextField(
        value = minimumText,
        onValueChange = { text ->
            minimumText = text
            (if (text.isBlank()) 0.0 else text.toDoubleOrNull())?.let { viewModel.setMinimumSavingsAlert(isRC, it) }
        },
        label = { ScreenPieces(26)() },
        supportingText = { ScreenPieces(27)() },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        modifier = Modifier.fillMaxWidth(),
    )
    SwitchRow("Show linked bookings", if (isRC) state.rcShowLinkedBookings else state.celebShowLinkedBookings) {
        viewModel.setShowLinkedBookings(isRC, it)
    }

    // The loyalty block reads four paired values for this line.
    val detail = if (isRC) state.rcLoyaltyDetail else state.celebLoyaltyDetail
    val fetchedAt = if (isRC) state.rcLoyaltyFetchedAt else state.celebLoyaltyFetchedAt
    val refreshing = if (isRC) state.rcLoyaltyRefreshing else state.celebLoyaltyRefreshing
    val error = if (isRC) state.rcLoyaltyError else state.celebLoyaltyError
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(if (isRC) "Crown & Anchor Society" else "Captain's Club", style = MaterialTheme.typography.labelLarge)
            // Without details only the heading shows. A missing tier reads "No tier" and missing
            // points read "–". The shared part appears only when present: tier T with 120
            // individual and 40 shared points gives "T · 120 points (40 shared)".
            if (detail != null) {
                Text(
                    "${detail.tier(isRC) ?: "No tier"} · ${detail.individualPoints(isRC) ?: "–"} points" +
                        (detail.sharedPoints(isRC)?.let { " ($it shared)" } ?: ""),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // The fetch time is turned into a Date and shown in the medium localized date style.
            fetchedAt?.let { Text("Updated ${Date(it).localizedDate(DateFormat.MEDIUM)}", style = MaterialTheme.typography.bodySmall) }
            error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
        }
        // Disabled during a refresh, which also swaps the icon for a spinner, so only one refresh
        // at a time is started from here.
        IconButton(onClick = { viewModel.refreshLoyaltyInfo(isRC) }, enabled = !refreshing) {
            if (refreshing) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
            else Icon(Icons.Default.Refresh, contentDescription = "Refresh loyalty details")
        }
    }
}

/** A label and its switch, toggled together. */
@Composable
private fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The row carries the toggle and the switch role and passes the new value straight to
    // onChange. The Switch has no handler of its own, so a tap anywhere on the row toggles once.
    Row(
        modifier = Modifier.fillMaxWidth().toggleable(checked, role = Role.Switch, onValueChange = onChange),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = null)
    }
}
