/*
 * Suspend helpers that do dashboard background work for the view model and write each result into
 * its _state by copying the current state. The retry helper forwards repository retry events to
 * onNetworkRetry until its job is cancelled.
 */
package com.belvito.rcpricecheck.ui.viewmodel

import com.belvito.rcpricecheck.data.local.loadLinkedBookingFlags
import com.belvito.rcpricecheck.data.repository.RCRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext

internal suspend fun DashboardViewModel.loadShipNames() {
    if (RCRepository.shipNames.isEmpty()) {
        repository.fetchShipNames()
    }
    // The version is bumped even when no fetch was needed, so observers re-resolve ship names
    // after every call.
    _state.value = _state.value.copy(shipNamesVersion = _state.value.shipNamesVersion + 1)
}

/**
 * Checks for an app update off the main thread and shows it when one is pending.
 */
internal suspend fun DashboardViewModel.checkAppUpdate() {
    val um = updateManager
    val pending = withContext(Dispatchers.IO) {
        um.checkForUpdate(false)
    }
    if (pending != null) {
        _state.value = _state.value.copy(
            updateInfo = pending,
            updateNotifyOnly = um.prefs.getBoolean("update_notify_only", false)
        )
    }
}

internal suspend fun DashboardViewModel.showLinkedBookingFlags() {
    val (rcLinked, celebLinked) = withContext(Dispatchers.IO) { loadLinkedBookingFlags() }
    // Only a flag equal to true turns linked bookings on; a null counts as off.
    _state.value = _state.value.copy(rcShowLinkedBookings = rcLinked == true, celebShowLinkedBookings = celebLinked == true)
}

/** Handles network retry events until the collecting job is cancelled. */
internal suspend fun DashboardViewModel.handleNetworkRetry() {
    RCRepository.networkRetryEvents.collectLatest { event -> onNetworkRetry(event) }
}
