package com.belvito.rcpricecheck.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import com.belvito.rcpricecheck.data.api.ManualPaidFare

/** Recomposes [AboutScreenKt.ManualPaidFareEntry] with the captured arguments. */
class BookingDetailLambda12(
    val fare: ManualPaidFare?,
    val currency: String,
    val showFareType: Boolean,
    val canEdit: Boolean,
    val canSave: Boolean,
    val onSave: (Double, Boolean, Boolean, Boolean) -> Unit,
    val onDelete: () -> Unit,
    changed: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Forcing the lowest flag makes the call recompose instead of skipping, because the stored
        // changed value is ignored here.
        val changedFlags = updateChangedFlags(1)
        AboutScreenKt.ManualPaidFareEntry(fare, currency, showFareType, canEdit, canSave, onSave, onDelete, composer, changedFlags)
    }
}
