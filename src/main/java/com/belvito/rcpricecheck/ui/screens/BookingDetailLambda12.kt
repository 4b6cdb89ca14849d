/*
 * Holds the arguments for a fare-entry call, so that invoking the object composes
 * ManualPaidFareEntry with exactly those values.
 */
package com.belvito.rcpricecheck.ui.screens

import androidx.compose.runtime.Composable
import com.belvito.rcpricecheck.data.api.ManualPaidFare

/** Recomposes [ManualPaidFareEntry] with the captured arguments. */
class ManualPaidFareEntryLambda(
    val fare: ManualPaidFare?,
    val currency: String,
    val showFareType: Boolean,
    val canEdit: Boolean,
    val canSave: Boolean,
    val onSave: (Double, Boolean, Boolean, Boolean) -> Unit,
    val onDelete: () -> Unit,
    changed: Int,
) {
    @Composable
    operator fun invoke() {
        ManualPaidFareEntry(fare, currency, showFareType, canEdit, canSave, onSave, onDelete)
    }
}
