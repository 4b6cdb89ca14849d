/*
 * Describes the dashboard screen as one immutable snapshot: two booking lists, loading and error
 * state, price-check progress, keyed result maps, linked-booking settings and update status. Every
 * field is a val, so any change means a new instance.
 */
package com.belvito.rcpricecheck.ui.viewmodel

import com.belvito.rcpricecheck.data.api.Reservation
import com.belvito.rcpricecheck.data.model.CheckInStatus
import com.belvito.rcpricecheck.data.update.UpdateInfo

/**
 * The defaults give the first frame: loading is true, collections are empty, and the error and
 * update fields are null. Map values typed Int? or Double? let a key exist before it has a value.
 */
data class DashboardState(
    val isLoading: Boolean = true,
    val rcBookings: List<Reservation> = emptyList(),
    val celebBookings: List<Reservation> = emptyList(),
    val error: String? = null,
    val isCheckingPrices: Boolean = false,
    val priceCheckStatusNote: String? = null,
    val priceDropCounts: Map<String, Int?> = emptyMap(),
    val cabinSummaries: Map<String, CabinDashboardSummary> = emptyMap(),
    val onboardCredits: Map<String, Double?> = emptyMap(),
    val shipNamesVersion: Int = 0,
    val rcShowLinkedBookings: Boolean = false,
    val celebShowLinkedBookings: Boolean = false,
    val rcLinkedBookingIds: Set<String> = emptySet(),
    val celebLinkedBookingIds: Set<String> = emptySet(),
    val checkInStatuses: Map<String, CheckInStatus> = emptyMap(),
    val updateInfo: UpdateInfo? = null,
    val updateNotifyOnly: Boolean = false,
    val updateDownloadProgress: Float? = null,
    val updateError: String? = null,
)
