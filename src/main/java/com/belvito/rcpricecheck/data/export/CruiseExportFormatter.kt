package com.belvito.rcpricecheck.data.export

/**
 * Shared line formatting for the plain-text cruise export.
 */
internal object CruiseExportFormatter {

    /**
     * One add-on line: the add-on's name, an optional clause with day, scheduled time and
     * port, and an optional per-guest price clause. [showDayAndPort] is off when the line
     * is already listed under its itinerary day.
     */
    fun addOnLine(
        addOn: ExportAddOn,
        showDayAndPort: Boolean,
        showPrice: Boolean,
        use24Hour: Boolean,
    ): String {
        // Parts appear in the fixed order day, time, port, joined by " · ". An empty list drops
        // the whole clause, leaving no dangling dash.
        val locationParts = buildList {
            if (showDayAndPort) addOn.dayOfCruise?.let { add("Day $it") }
            // Activities carry `dateTime`; excursions fall back to their meeting time.
            (formatScheduleTime(addOn.dateTime, use24Hour)
                ?: formatScheduleTime(addOn.meetingTime, use24Hour))
                ?.let { add(it) }
            // Blank port names are skipped, so a whitespace-only port never adds an empty segment.
            if (showDayAndPort) addOn.port?.takeIf { it.isNotBlank() }?.let { add(it) }
        }
        val locationClause = if (locationParts.isEmpty()) "" else " — ${locationParts.joinToString(" · ")}"
        val priceClause = if (showPrice) {
            val perNightSuffix = if (addOn.isPerNight) "/night" else ""
            // The multiplier is shown only for two or more guests, so a single guest reads "(…
            // /guest)" with no "× 1".
            val guestMultiplier = if (addOn.guestCount > 1) " × ${addOn.guestCount}" else ""
            " (${formatMoney(addOn.currency, addOn.pricePerGuest, 0)}$perNightSuffix/guest$guestMultiplier)"
        } else {
            ""
        }
        // Example: "Snorkel — Day 3 · 9:00 AM · Cozumel ($89/guest × 2)".
        return "${addOn.name}$locationClause$priceClause"
    }
}
