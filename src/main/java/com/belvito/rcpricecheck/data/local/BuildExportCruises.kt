/*
 * Collects export entries from the cached RC bookings and then the cached Celeb bookings, passing
 * true for the first group and false for the second, with one shared credential manager.
 */
package com.belvito.rcpricecheck.data.local

import com.belvito.rcpricecheck.data.repository.RCRepository
import com.belvito.rcpricecheck.ui.viewmodel.ExportCruisesViewModel

suspend fun ExportCruisesViewModel.buildExportCruises() = repository.credentialManager.let { cm ->
    buildList {
        visibleBookings(RCRepository.cachedRCBookings, true, cm).forEach { r ->
            add(buildExportCruise(r, true, cm))
        }
        visibleBookings(RCRepository.cachedCelebBookings, false, cm).forEach { r ->
            add(buildExportCruise(r, false, cm))
        }
    }
}
