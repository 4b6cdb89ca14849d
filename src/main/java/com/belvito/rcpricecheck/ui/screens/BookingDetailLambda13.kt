package com.belvito.rcpricecheck.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import com.belvito.rcpricecheck.data.api.CabinItinerary

// Recomposes the itinerary section; every class id renders the same section.
class BookingDetailLambda13(
    val itinerary: CabinItinerary,
    val flags: Int,
    val classId: Byte,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Setting bit 1 forces the section to recompose rather than skip, whatever flags held
        // before.
        val forcedFlags = flags or 1
        // Both branches make the same call, so any classId value yields identical output.
        when (classId.toInt()) {
            0 -> AboutScreenKt.ItinerarySection(itinerary, composer, updateChangedFlags(forcedFlags))
            else -> AboutScreenKt.ItinerarySection(itinerary, composer, updateChangedFlags(forcedFlags))
        }
    }
}
