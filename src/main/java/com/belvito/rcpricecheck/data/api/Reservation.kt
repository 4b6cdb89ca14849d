/*
 * Holds one booking as Gson reads it from JSON, renaming keys such as bookingId to reservationId
 * and numberOfNights to nights. It also derives the date and sailing identifier that URL-building
 * code needs. Every field except reservationId is typed nullable.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

data class Reservation(
    @SerializedName("bookingId")  val reservationId: String,
    @SerializedName("passengerId") val passengerId: String?,
    @SerializedName("sailDate")    val sailDate: String?,
    @SerializedName("startDate")      val startDate: String?,
    @SerializedName("numberOfNights") val nights: Int?,
    // The ship code may arrive under several alternate keys
    @SerializedName(value = "shipCode", alternate = ["vessel", "vesselCode", "shipId", "ship"]) val shipCode: String?,
    @SerializedName("stateroomNumber")       val stateroomNumber: String?,
    @SerializedName("stateroomType")         val stateroomType: String?,
    @SerializedName("stateroomTypeName")     val stateroomTypeName: String?,
    @SerializedName("stateroomSubtype")      val stateroomSubtype: String?,
    @SerializedName("stateroomCategoryCode") val stateroomCategoryCode: String?,
    @SerializedName("packageCode")           val packageCode: String?,
    @SerializedName("bookingCurrency")       val bookingCurrency: String?,
    @SerializedName("bookingOfficeCountryCode") val countryCode: String?,
    @SerializedName("amendToken")      val amendToken: String?,
    @SerializedName("balanceDue")          val balanceDue:       Boolean?,
    @SerializedName("balanceDueAmount")    val balanceDueAmount: Double?,
    @SerializedName("passengersInStateroom") val guests: List<Guest>?,
    @SerializedName("lastName")           val bookingLastName: String?,
    @SerializedName("linkType")           val linkType: String?,
    @SerializedName("bookingLinkReferences") val bookingLinkReferences: List<BookingLinkReference>?,
) {
    // Prefers startDate over sailDate. With neither present it returns an empty string rather than
    // null, so URL-building callers always get a String.
    fun getSailDateForUrl(): String = startDate ?: sailDate ?: ""
    // Ship code followed by the start date (or the sail date when no start date is present)
    fun getSailingId(): String? =
        if (shipCode != null && (startDate ?: sailDate) != null)
            "${shipCode}${startDate ?: sailDate}"
        else null
}
