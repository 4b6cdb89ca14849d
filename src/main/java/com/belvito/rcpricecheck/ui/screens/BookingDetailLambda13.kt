package com.belvito.rcpricecheck.ui.screens

import androidx.compose.runtime.Composable
import com.belvito.rcpricecheck.data.api.CabinItinerary

// Recomposes the itinerary section; every class id renders the same section.
class ItinerarySectionLambda(
    val itinerary: CabinItinerary,
    val flags: Int,
    val classId: Byte,
) {
    @Composable
    operator fun invoke() {
        // Both branches make the same call, so any classId value yields identical output.
        when (classId.toInt()) {
            0 -> ItinerarySection(itinerary)
            else -> ItinerarySection(itinerary)
        }
    }
}
