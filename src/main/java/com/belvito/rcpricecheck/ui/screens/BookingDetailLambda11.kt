package com.belvito.rcpricecheck.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CardKt
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusOwner
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.belvito.rcpricecheck.data.api.ManualPaidFare

/**
 * Fare entry section: the amount field, the optional fare-type choice, the deposit and
 * gratuity checkboxes and the save button. A second button is shown once [fare] is stored.
 */
class BookingDetailLambda11(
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
    val focusOwner: FocusOwner,
    val onDelete: () -> Unit,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        val start = Arrangement.Start
        val centerVertically = Alignment.CenterVertically
        // Skip the whole section when nothing changed since the last composition.
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            val companion = Modifier
            val paddedModifier = companion.padding(12.dp)
            val columnPolicy = ColumnKt.columnMeasurePolicy(Arrangement.spacedBy(8.dp), Alignment.Start, composer, 6)
            val columnKeyHash = composer.compositeKeyHashCode.hashCode()
            val columnLocals = composer.currentCompositionLocalMap
            val columnModifier = composer.materializeModifier(paddedModifier)
            val constructor = ComposeUiNode.Constructor
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            Updater<ComposeUiNode>(composer).set(columnPolicy, ComposeUiNode.SetMeasurePolicy)
            Updater<ComposeUiNode>(composer).set(columnLocals, ComposeUiNode.SetResolvedCompositionLocals)
            Updater<ComposeUiNode>(composer).init(columnKeyHash, ComposeUiNode.SetCompositeKeyHash)
            Updater<ComposeUiNode>(composer).reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
            Updater<ComposeUiNode>(composer).set(columnModifier, ComposeUiNode.SetModifier)
            // The title only reports whether a fare is already stored; the field itself is
            // editable in both cases.
            val title = if (fare == null) "Enter what you paid" else "What you paid (editable)"
            TextKt.Text_Nvy7gAk(title, null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                MaterialTheme.getTypography(composer).labelLarge, composer, 0, 0, 131070)
            val hint = "From your travel-agent or group invoice, in $currency — the total fare you paid for this cabin."
            val bodySmall = MaterialTheme.getTypography(composer).bodySmall
            TextKt.Text_Nvy7gAk(hint, null, MaterialTheme.getColorScheme(composer).onSurfaceVariant, 0L, 0L, null, null, 0L,
                0, false, 0, 0, bodySmall, composer, 0, 0, 131066)
            val amountValue = amountText.value
            val keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
            val fullWidth = companion.fillMaxWidth(1.0f)
            // The change callback is cached across compositions and rebuilt only when a different
            // amountText state object arrives, so typing never allocates a new lambda.
            val amountChanged = composer.changed(amountText)
            var onAmountChange = composer.rememberedValue()
            // Composer.Empty marks a slot with nothing remembered yet, which happens on first
            // composition.
            if (amountChanged || onAmountChange == Composer.Empty) {
                onAmountChange = { value: String -> amountText.value = value }
                composer.updateRememberedValue(onAmountChange)
            }
            @Suppress("UNCHECKED_CAST")
            CardKt.OutlinedTextField(amountValue, onAmountChange as (String) -> Unit, fullWidth, false, false, null,
                AboutScreenKt.amountFieldLabel, null, null, keyboardOptions, null, true, 0, 0, null, null, composer, 1573248,
                12779520, 8224696)
            // Opening a replace group in both branches keeps slot positions stable when
            // showFareType flips, so the checkboxes below are not mistaken for the fare-type rows.
            if (showFareType) {
                composer.startReplaceGroup(-1181891638)
                TextKt.Text_Nvy7gAk("Fare type", null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                    MaterialTheme.getTypography(composer).labelMedium, composer, 6, 0, 131070)
                val fareTypeHintStyle = MaterialTheme.getTypography(composer).bodySmall
                TextKt.Text_Nvy7gAk("Choose All Included if your fare includes the drinks and Wi-Fi package.", null,
                    MaterialTheme.getColorScheme(composer).onSurfaceVariant, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                    fareTypeHintStyle, composer, 6, 0, 131066)
                val baseFarePolicy = RowKt.rowMeasurePolicy(start, centerVertically, composer, 48)
                val baseFareKeyHash = composer.compositeKeyHashCode.hashCode()
                val baseFareLocals = composer.currentCompositionLocalMap
                val baseFareModifier = composer.materializeModifier(companion)
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                Updater<ComposeUiNode>(composer).set(baseFarePolicy, ComposeUiNode.SetMeasurePolicy)
                Updater<ComposeUiNode>(composer).set(baseFareLocals, ComposeUiNode.SetResolvedCompositionLocals)
                Updater<ComposeUiNode>(composer).init(baseFareKeyHash, ComposeUiNode.SetCompositeKeyHash)
                Updater<ComposeUiNode>(composer).reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                Updater<ComposeUiNode>(composer).set(baseFareModifier, ComposeUiNode.SetModifier)
                // The two radio buttons share one boolean, so exactly one of them is always
                // selected: base fare when allIncluded is false, All Included when it is true.
                val baseFareSelected = !allIncluded.value
                val baseFareChanged = composer.changed(allIncluded)
                var onBaseFareClick = composer.rememberedValue()
                if (baseFareChanged || onBaseFareClick == Composer.Empty) {
                    // Each click writes a constant rather than toggling, so tapping the selected
                    // option again leaves the choice unchanged.
                    onBaseFareClick = { allIncluded.value = false }
                    composer.updateRememberedValue(onBaseFareClick)
                }
                @Suppress("UNCHECKED_CAST")
                CardKt.RadioButton(baseFareSelected, onBaseFareClick as () -> Unit, null, false, null, composer, 0)
                TextKt.Text_Nvy7gAk("Base fare", null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                    MaterialTheme.getTypography(composer).bodyMedium, composer, 6, 0, 131070)
                // This endNode closes the base-fare row opened by startReusableNode above; each
                // row needs its own matching pair or later children attach to the wrong parent.
                composer.endNode()
                val allIncludedPolicy = RowKt.rowMeasurePolicy(start, centerVertically, composer, 48)
                val allIncludedKeyHash = composer.compositeKeyHashCode.hashCode()
                val allIncludedLocals = composer.currentCompositionLocalMap
                val allIncludedModifier = composer.materializeModifier(companion)
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                Updater<ComposeUiNode>(composer).set(allIncludedPolicy, ComposeUiNode.SetMeasurePolicy)
                Updater<ComposeUiNode>(composer).set(allIncludedLocals, ComposeUiNode.SetResolvedCompositionLocals)
                Updater<ComposeUiNode>(composer).init(allIncludedKeyHash, ComposeUiNode.SetCompositeKeyHash)
                Updater<ComposeUiNode>(composer).reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                Updater<ComposeUiNode>(composer).set(allIncludedModifier, ComposeUiNode.SetModifier)
                val allIncludedSelected = allIncluded.value
                val allIncludedChanged = composer.changed(allIncluded)
                var onAllIncludedClick = composer.rememberedValue()
                if (allIncludedChanged || onAllIncludedClick == Composer.Empty) {
                    onAllIncludedClick = { allIncluded.value = true }
                    composer.updateRememberedValue(onAllIncludedClick)
                }
                @Suppress("UNCHECKED_CAST")
                CardKt.RadioButton(allIncludedSelected, onAllIncludedClick as () -> Unit, null, false, null, composer, 0)
                TextKt.Text_Nvy7gAk("All Included fare", null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                    MaterialTheme.getTypography(composer).bodyMedium, composer, 6, 0, 131070)
                composer.endNode()
            } else {
                // An empty group keeps the group count the same as in the other branch, so
                // endReplaceGroup below always has a group to close.
                composer.startReplaceGroup(-1227202168)
            }
            composer.endReplaceGroup()
            val depositPolicy = RowKt.rowMeasurePolicy(start, centerVertically, composer, 48)
            val depositKeyHash = composer.compositeKeyHashCode.hashCode()
            val depositLocals = composer.currentCompositionLocalMap
            val depositModifier = composer.materializeModifier(companion)
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            Updater<ComposeUiNode>(composer).set(depositPolicy, ComposeUiNode.SetMeasurePolicy)
            Updater<ComposeUiNode>(composer).set(depositLocals, ComposeUiNode.SetResolvedCompositionLocals)
            Updater<ComposeUiNode>(composer).init(depositKeyHash, ComposeUiNode.SetCompositeKeyHash)
            Updater<ComposeUiNode>(composer).reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
            Updater<ComposeUiNode>(composer).set(depositModifier, ComposeUiNode.SetModifier)
            // Deposit and gratuity are independent checkboxes, so any of the four combinations can
            // be saved.
            val depositChecked = refundableDeposit.value
            val depositChanged = composer.changed(refundableDeposit)
            var onDepositChange = composer.rememberedValue()
            if (depositChanged || onDepositChange == Composer.Empty) {
                onDepositChange = { checked: Boolean -> refundableDeposit.value = checked }
                composer.updateRememberedValue(onDepositChange)
            }
            @Suppress("UNCHECKED_CAST")
            CardKt.Checkbox(depositChecked, onDepositChange as (Boolean) -> Unit, null, false, null, composer, 0)
            TextKt.Text_Nvy7gAk("Refundable deposit fare", null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                MaterialTheme.getTypography(composer).bodyMedium, composer, 6, 0, 131070)
            composer.endNode()
            val gratuityPolicy = RowKt.rowMeasurePolicy(start, centerVertically, composer, 48)
            val gratuityKeyHash = composer.compositeKeyHashCode.hashCode()
            val gratuityLocals = composer.currentCompositionLocalMap
            val gratuityModifier = composer.materializeModifier(companion)
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            Updater<ComposeUiNode>(composer).set(gratuityPolicy, ComposeUiNode.SetMeasurePolicy)
            Updater<ComposeUiNode>(composer).set(gratuityLocals, ComposeUiNode.SetResolvedCompositionLocals)
            Updater<ComposeUiNode>(composer).init(gratuityKeyHash, ComposeUiNode.SetCompositeKeyHash)
            Updater<ComposeUiNode>(composer).reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
            Updater<ComposeUiNode>(composer).set(gratuityModifier, ComposeUiNode.SetModifier)
            val gratuityChecked = includesGratuities.value
            val gratuityChanged = composer.changed(includesGratuities)
            var onGratuityChange = composer.rememberedValue()
            if (gratuityChanged || onGratuityChange == Composer.Empty) {
                onGratuityChange = { checked: Boolean -> includesGratuities.value = checked }
                composer.updateRememberedValue(onGratuityChange)
            }
            @Suppress("UNCHECKED_CAST")
            CardKt.Checkbox(gratuityChecked, onGratuityChange as (Boolean) -> Unit, null, false, null, composer, 0)
            TextKt.Text_Nvy7gAk("The above fare includes pre-paid gratuities", null, 0L, 0L, 0L, null, null, 0L, 0,
                false, 0, 0, MaterialTheme.getTypography(composer).bodyMedium, composer, 6, 0, 131070)
            composer.endNode()
            val buttonRowPolicy = RowKt.rowMeasurePolicy(Arrangement.spacedBy(8.dp), Alignment.Top, composer, 6)
            val buttonRowKeyHash = composer.compositeKeyHashCode.hashCode()
            val buttonRowLocals = composer.currentCompositionLocalMap
            val buttonRowModifier = composer.materializeModifier(companion)
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            Updater<ComposeUiNode>(composer).set(buttonRowPolicy, ComposeUiNode.SetMeasurePolicy)
            Updater<ComposeUiNode>(composer).set(buttonRowLocals, ComposeUiNode.SetResolvedCompositionLocals)
            Updater<ComposeUiNode>(composer).init(buttonRowKeyHash, ComposeUiNode.SetCompositeKeyHash)
            Updater<ComposeUiNode>(composer).reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
            Updater<ComposeUiNode>(composer).set(buttonRowModifier, ComposeUiNode.SetModifier)
            // Saving needs both a valid amount and permission from the caller; either one being
            // false disables the button.
            val saveEnabled = amountValid && canSave
            // Weight 1 with fill lets the save button take the row space left by the optional
            // second button, so it spans the full width when that button is absent.
            val weightModifier = LayoutWeightElement(1.0f, true)
            // The save callback is rebuilt whenever any value it captures changes; leaving one out
            // would let a click send a stale amount, flag set or save handler.
            val saveKeysChanged = composer.changed(parsedAmount) or composer.changed(onSave) or
                composer.changed(refundableDeposit) or composer.changed(includesGratuities) or
                composer.changed(allIncluded) or composer.changedInstance(focusOwner)
            var onSaveClick = composer.rememberedValue()
            if (saveKeysChanged || onSaveClick == Composer.Empty) {
                val saveClick = {
                    if (parsedAmount != null) {
                        // Focus is cleared before onSave so the soft keyboard closes and the field
                        // drops focus before the caller reacts to the save.
                        focusOwner.clearFocus()
                        // Argument order is amount, refundable deposit, gratuities included, All
                        // Included; onSave's type does not name them, so a swap would still
                        // compile.
                        onSave(parsedAmount, refundableDeposit.value, includesGratuities.value, allIncluded.value)
                    }
                }
                composer.updateRememberedValue(saveClick)
                onSaveClick = saveClick
            }
            @Suppress("UNCHECKED_CAST")
            CardKt.Button(onSaveClick as () -> Unit, weightModifier, saveEnabled, null, null, null, null, null,
                Thread_jvmKt.rememberComposableLambda(-1625769818,
                    { _: RowScope, contentComposer: Composer, contentChanged: Int ->
                        if (contentComposer.shouldExecute((contentChanged and 17) != 16, contentChanged and 1)) {
                            TextKt.Text_Nvy7gAk(if (fare == null) "Save" else "Update", null, 0L, 0L, 0L, null, null,
                                0L, 0, false, 0, 0, MaterialTheme.getTypography(contentComposer).labelLarge,
                                contentComposer, 0, 0, 131070)
                        } else {
                            contentComposer.skipToGroupEnd()
                        }
                    }, composer), composer, 805306368,
                504)
            // The second button appears only for a stored fare, because before saving there is
            // nothing for onDelete to act on.
            if (fare != null) {
                composer.startReplaceGroup(-215892207)
                val deleteContent = AboutScreenKt.deleteButtonContent
                CardKt.OutlinedButton(onDelete, null, false, null, null, null, null, deleteContent, composer, 805306368, 510)
            } else {
                composer.startReplaceGroup(-263920724)
            }
            composer.endReplaceGroup()
            // The first endNode closes the button row and the second closes the outer column; both
            // must stay last so every earlier row remains inside the column.
            composer.endNode()
            composer.endNode()
        } else {
            // When skipping, the composer keeps the previously emitted nodes as they are,
            // including all cached callbacks.
            composer.skipToGroupEnd()
        }
    }
}
