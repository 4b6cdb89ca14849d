/*
 * Builds a shareable plain-text summary of one booking by appending lines to a StringBuilder in a
 * fixed order: header, dates and route, cabin, guests, reservation, fare type, check-in, price,
 * onboard credit and balance, then the itinerary and add-ons. Most sections appear only when their
 * ExportField is in fields, and each section is dropped when its data is missing. Add-ons are
 * first nested under the itinerary days they fall on. The placedInItinerary set records the ones
 * printed there, so the closing add-on list prints only the rest.
 */
package com.belvito.rcpricecheck.data.export

import com.belvito.rcpricecheck.data.api.CabinUnavailableReason
import com.belvito.rcpricecheck.data.model.CheckInStatus
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Formats one booking into shareable plain text, including only the sections selected in
 * [fields]. [use24Hour] picks the clock format used for boarding and add-on times.
 */
class CruiseSummaryFunction(
    private val fields: Set<ExportField>,
    private val use24Hour: Boolean,
) : (ExportCruise) -> String {

    override fun invoke(cruise: ExportCruise): String {
        val c = cruise

        val sb = StringBuilder()

        // Header
        sb.appendLine("🚢 ${c.shipName} — ${c.brandName}")

        // Cruise dates
        val dateParts = buildList {
            // The date range is added only when formatSailDateRange returns a value, so a missing
            // or unparseable raw date leaves just the night count.
            formatSailDateRange(c.sailDateRaw, c.nights)?.let { add(it) }
            // A count of 1 gives "1 night" and 7 gives "7 nights"; a null or zero count adds
            // nothing.
            if (c.nights != null && c.nights > 0) add("${c.nights} night${if (c.nights > 1) "s" else ""}")
            if (ExportField.ITINERARY in fields) {
                val dep = c.itinerary?.departurePort?.name?.takeIf { item -> item.isNotBlank() }
                val arr = c.itinerary?.arrivalPort?.name?.takeIf { item -> item.isNotBlank() }
                // The route is shown only when both port names are present and non-blank; a single
                // known port is dropped.
                if (dep != null && arr != null) add("$dep → $arr")
            }
        }
        if (dateParts.isNotEmpty()) {
            sb.appendLine("   ${dateParts.joinToString(" · ")}")
        }

        // Cabin
        if (ExportField.CABIN in fields) {
            val cabinDetail = c.cabinType?.takeIf { item -> item.isNotBlank() }?.let { " ($it)" } ?: ""
            val cabinLine = when {
                // The guarantee test runs before the cabin-number test, so a cabin number of "GTY"
                // in any case prints as Guarantee and not as "Cabin GTY".
                c.isGuarantee || c.cabinNumber?.equals("GTY", ignoreCase = true) == true ->
                    "Cabin: Guarantee$cabinDetail"
                !c.cabinNumber.isNullOrBlank() -> "Cabin ${c.cabinNumber}$cabinDetail"
                // With only a cabin type, the leading space in cabinDetail gives "Cabin:
                // (Balcony)".
                cabinDetail.isNotBlank() -> "Cabin:$cabinDetail"
                else -> null
            }
            if (cabinLine != null) sb.appendLine("   $cabinLine")
        }

        // Guests
        if (ExportField.GUESTS in fields && c.guestNames.isNotEmpty()) {
            sb.appendLine("   Guests: ${c.guestNames.joinToString(", ")}")
        }

        // Reservation number
        if (ExportField.RESERVATION_NUMBER in fields) {
            sb.appendLine("   Reservation: ${c.reservationId}")
        }

        // Fare type
        if (ExportField.FARE_TYPE in fields) {
            c.price?.fareTypeLabel?.let { label ->
                sb.appendLine("   Fare: $label")
            }
        }

        // Check-in status
        if (ExportField.CHECK_IN in fields) {
            val checkInLine = when (val ci = c.checkIn) {
                is CheckInStatus.Open -> {
                    // When there is no arrival time, boarding is null and the line falls back to
                    // plain "Checked in".
                    val boarding = ci.userArrivalTime?.let { arrival ->
                        val formatter = DateTimeFormatter.ofPattern(
                            if (use24Hour) "HH:mm" else "h:mm a",
                            Locale.getDefault(),
                        )
                        // Falls back to the raw value when it isn't a parseable wall-clock time
                        parseWallClock(arrival)?.format(formatter) ?: arrival
                    }
                    when {
                        // This branch must come before the bare userCheckedIn check, or the
                        // boarding time would never be shown.
                        ci.userCheckedIn && boarding != null -> "Checked in · boarding $boarding"
                        ci.userCheckedIn -> "Checked in"
                        else -> "Check-in open"
                    }
                }
                is CheckInStatus.NotYetOpen ->
                    "Check-in opens in ${ci.daysUntilOpen} day${if (ci.daysUntilOpen == 1L) "" else "s"}"
                else -> null
            }
            // Check-in states other than Open and NotYetOpen give a null line and print nothing.
            checkInLine?.let { sb.appendLine("   $it") }
        }

        // Price
        if (ExportField.PRICE in fields) {
            val priceLine = c.price?.let { p ->
                val paid = p.paid
                val today = p.today
                val savingsNote = if (paid != null && today != null) {
                    // With paid 2400 and today 2150, diff is 250 and the note reads "save" 250.
                    // Differences within ±0.5 add no note, because zero-decimal money would show a
                    // saving of 0.
                    val diff = paid - today
                    when {
                        diff > 0.5 -> " (save ${formatMoney(c.currency, diff, 0)})"
                        diff < -0.5 -> " (${formatMoney(c.currency, -diff, 0)} more)"
                        else -> ""
                    }
                } else ""
                val manualNote = if (p.isManualPaid) " (you entered)" else ""
                when {
                    paid != null && today != null ->
                        "Cabin fare$manualNote: ${formatMoney(c.currency, paid, 0)} paid · " +
                                "${formatMoney(c.currency, today, 0)} today$savingsNote"
                    paid != null -> {
                        // This when is an expression over a nullable enum, so it must be
                        // exhaustive. A new CabinUnavailableReason value will not compile until it
                        // gets a branch here.
                        val unavailableNote = when (p.unavailable) {
                            null -> ""
                            CabinUnavailableReason.SAILING_UNAVAILABLE -> " · no current quote"
                            CabinUnavailableReason.CATEGORY_SOLD_OUT -> " · not on sale now"
                        }
                        "Cabin fare$manualNote: ${formatMoney(c.currency, paid, 0)} paid$unavailableNote"
                    }
                    today != null -> "Cabin fare (today): ${formatMoney(c.currency, today, 0)}"
                    else -> null
                }
            }
            priceLine?.let { sb.appendLine("   $it") }
        }

        // OBC + balance due
        if (ExportField.OBC_BALANCE in fields) {
            // Credit and balance of zero or below are skipped, as are null values.
            c.obc?.takeIf { it > 0 }?.let { obc ->
                sb.appendLine("   Onboard credit: ${formatMoney(c.currency, obc, 0)}")
            }
            c.balanceDue?.takeIf { it > 0 }?.let { bal ->
                sb.appendLine("   Balance due: ${formatMoney(c.currency, bal, 0)}")
            }
        }

        // Itinerary
        val itinerary = c.itinerary
        // The filter keeps only chapters that have days. The !! and min() calls here and the !! in
        // the loop depend on that. Chapters are ordered by their earliest day.
        val chapters = itinerary?.chapters
            ?.filter { !it.days.isNullOrEmpty() }
            ?.sortedBy { it.days!!.min() }
            .orEmpty()
        val showItinerary = ExportField.ITINERARY in fields && chapters.isNotEmpty()
        val showAddOns = ExportField.ADD_ONS in fields && c.addOns.isNotEmpty()
        val showPrice = ExportField.PRICE in fields
        // Membership uses ExportAddOn's equals, so it tracks which add-ons are already printed
        // under a day.
        val placedInItinerary = mutableSetOf<ExportAddOn>()

        if (showItinerary) {
            sb.appendLine("\n   Itinerary:")
            val addOnsByDay = if (showAddOns) {
                // Add-ons without a dayOfCruise never enter this map, so they always appear in the
                // closing list.
                c.addOns.filter { it.dayOfCruise != null }.groupBy { it.dayOfCruise }
            } else {
                emptyMap()
            }
            for (chapter in chapters) {
                val sortedDays = chapter.days!!.sorted()
                val dayLabel = when {
                    sortedDays.size == 1 -> "Day ${sortedDays.first()}"
                    // Days [3,4,5] give 5−3 = 2 = size−1, so the label is "Days 3–5". Days [2,4]
                    // give 2 ≠ 1, so the label is "Days 2, 4".
                    sortedDays.last() - sortedDays.first() == sortedDays.size - 1 ->
                        "Days ${sortedDays.first()}–${sortedDays.last()}"
                    else -> "Days ${sortedDays.joinToString(", ")}"
                }
                val port = chapter.port?.name?.takeIf { it.isNotBlank() }
                val desc = chapter.description?.takeIf { it.isNotBlank() }
                val label = when {
                    port != null && desc != null -> "$port — $desc"
                    port != null -> port
                    desc != null -> desc
                    else -> "—"
                }
                sb.appendLine("     $dayLabel  $label")
                if (showAddOns) {
                    for (day in sortedDays) {
                        addOnsByDay[day]?.forEach { addOn ->
                            if (placedInItinerary.add(addOn)) {
                                // Day and port are hidden because the chapter line above already
                                // shows them.
                                sb.appendLine("       • ${CruiseExportFormatter.addOnLine(addOn, showDayAndPort = false, showPrice = showPrice, use24Hour = use24Hour)}")
                            }
                        }
                    }
                }
            }
        }

        if (showAddOns) {
            val unmatched = c.addOns.filter { it !in placedInItinerary }
            if (unmatched.isNotEmpty()) {
                // The heading reads "Also booked" after an itinerary and "Add-ons" when there is
                // none.
                sb.appendLine(if (showItinerary) "\n   Also booked:" else "\n   Add-ons:")
                for (addOn in unmatched) {
                    sb.appendLine("     • ${CruiseExportFormatter.addOnLine(addOn, showDayAndPort = true, showPrice = showPrice, use24Hour = use24Hour)}")
                }
            }
        }

        // trimEnd removes the trailing newline left by the last appendLine.
        return sb.toString().trimEnd()
    }
}
