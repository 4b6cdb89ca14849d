/*
 * Plain data holder that gathers one reservation's export details (ship, sailing, cabin, guests,
 * balances, pricing, check-in, add-ons and itinerary) and derives a key from them.
 */
package com.belvito.rcpricecheck.data.export

import com.belvito.rcpricecheck.data.api.CabinItinerary
import com.belvito.rcpricecheck.data.model.CheckInStatus

/**
 * The key is rebuilt on each access, and isRC picks its prefix, so equal reservationIds with
 * different isRC values give distinct keys. guestNames leaves its element type open.
 */
data class ExportCruise(
    val reservationId: String,
    val isRC: Boolean,
    val shipName: String,
    val brandName: String,
    val sailDateRaw: String?,
    val nights: Int?,
    val cabinNumber: String?,
    val cabinType: String?,
    val isGuarantee: Boolean,
    val guestNames: ArrayList<*>,
    val currency: String,
    val balanceDue: Double?,
    val obc: Double?,
    val price: ExportPrice?,
    val checkIn: CheckInStatus?,
    val addOns: List<ExportAddOn>,
    val itinerary: CabinItinerary?,
) {
    /** Either `rc:<reservationId>` or `ce:<reservationId>`. */
    val key: String get() = "${if (isRC) "rc" else "ce"}:$reservationId"
}
