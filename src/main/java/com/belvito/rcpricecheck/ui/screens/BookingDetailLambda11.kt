/*
 * Draws a form for entering or editing the fare a user paid, backed by MutableState objects that
 * the caller creates and owns. The text field, radio buttons and checkboxes write straight into
 * those states. Each state's value is read during composition, so any change redraws the form.
 * Parsing and validation happen outside this form: it only receives amountValid, canSave and
 * parsedAmount. Pressing Save clears focus and then reports the amount and the three flags through
 * onSave.
 */
package com.belvito.rcpricecheck.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.belvito.rcpricecheck.data.api.ManualPaidFare

/**
 * Fare entry section: the amount field, the optional fare-type choice, the deposit and
 * gratuity checkboxes and the save button. A second button is shown once [fare] is stored.
 */
class ManualPaidFareForm(
    val fare: ManualPaidFare?,
    val currency: String,
    val amountText: MutableState<String>,
    val showFareType: Boolean,
    val allIncluded: MutableState<Boolean>,
    val refundableDeposit: MutableState<Boolean>,
    val includesGratuities: MutableState<Boolean>,
    val amountValid: Boolean,
    val canSave: Boolean,
    val parsedAmount: Double?,
    val onSave: (Double, Boolean, Boolean, Boolean) -> Unit,
    val focusOwner: FocusManager,
    val onDelete: () -> Unit,
) {
    /**
     * Whether a fare is already stored (fare being non-null) decides the title, the Save/Update
     * label and whether Remove appears.
     */
    @Composable
    operator fun invoke() {
        val start = Arrangement.Start
        val centerVertically = Alignment.CenterVertically
            val companion = Modifier
        Column(companion.padding(12.dp), Arrangement.spacedBy(8.dp), Alignment.Start) {
            val title = if (fare == null) "Enter what you paid" else "What you paid (editable)"
            Text(title, style = MaterialTheme.typography.labelLarge)
            val hint = "From your travel-agent or group invoice, in $currency — the total fare you paid for this cabin."
            Text(hint, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            val amountValue = amountText.value
            val keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
            val fullWidth = companion.fillMaxWidth(1.0f)
            // Keying remember on the state object keeps one handler across recompositions until a
            // different MutableState is passed in. Each keystroke is stored as typed, with no
            // filtering.
            val onAmountChange = remember(amountText) { { value: String -> amountText.value = value } }
            OutlinedTextField(amountValue, onAmountChange, fullWidth, label = { ScreenPieces(4)() },
                keyboardOptions = keyboardOptions, singleLine = true)
            // When the fare-type choice is hidden, allIncluded keeps its current value and is
            // still passed to onSave.
            if (showFareType) {
                Text("Fare type", style = MaterialTheme.typography.labelMedium)
                Text("Choose All Included if your fare includes the drinks and Wi-Fi package.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                // Both radio buttons reflect one boolean, so exactly one is selected: false
                // selects Base fare and true selects All Included.
                val baseFareSelected = !allIncluded.value
                val onBaseFareClick = remember(allIncluded) { { allIncluded.value = false } }
                Row(companion, start, centerVertically) {
                    RadioButton(baseFareSelected, onBaseFareClick)
                    Text("Base fare", style = MaterialTheme.typography.bodyMedium)
                }
                val allIncludedSelected = allIncluded.value
                val onAllIncludedClick = remember(allIncluded) { { allIncluded.value = true } }
                Row(companion, start, centerVertically) {
                    RadioButton(allIncludedSelected, onAllIncludedClick)
                    Text("All Included fare", style = MaterialTheme.typography.bodyMedium)
                }
                }
            // The deposit and gratuity flags are independent, so any of the four combinations can
            // be saved.
            val depositChecked = refundableDeposit.value
            val onDepositChange = remember(refundableDeposit) { { checked: Boolean -> refundableDeposit.value = checked } }
            Row(companion, start, centerVertically) {
                Checkbox(depositChecked, onDepositChange)
                Text("Refundable deposit fare", style = MaterialTheme.typography.bodyMedium)
            }
            val gratuityChecked = includesGratuities.value
            val onGratuityChange = remember(includesGratuities) { { checked: Boolean -> includesGratuities.value = checked } }
            Row(companion, start, centerVertically) {
                Checkbox(gratuityChecked, onGratuityChange)
                Text("The above fare includes pre-paid gratuities", style = MaterialTheme.typography.bodyMedium)
            }
            // Both conditions must hold. For example, a valid amount with canSave false leaves the
            // button disabled.
            val saveEnabled = amountValid && canSave
            // parsedAmount is a key because it is captured by value. The flags are read through
            // .value at click time, so toggling a checkbox does not rebuild the handler.
            val onSaveClick = remember(parsedAmount, onSave, refundableDeposit, includesGratuities, allIncluded, focusOwner) {
                val saveClick = {
                    if (parsedAmount != null) {
                        // Focus is cleared before onSave runs, so the amount field loses focus
                        // before the caller handles the save.
                        focusOwner.clearFocus()
                        onSave(parsedAmount, refundableDeposit.value, includesGratuities.value, allIncluded.value)
                    }
                }
                saveClick
            }
            Row(companion, Arrangement.spacedBy(8.dp), Alignment.Top) {
                // A weight of 1 with fill makes Save take all the row width left beside the Remove
                // button.
                Button(onSaveClick, companion.weight(1.0f, true), saveEnabled) {
                    Text(if (fare == null) "Save" else "Update", style = MaterialTheme.typography.labelLarge)
                        }
            if (fare != null) {
                    OutlinedButton(onDelete) { Text("Remove") }
        }
    }
}
    }
}
