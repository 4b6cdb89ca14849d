package com.belvito.rcpricecheck.data.export

import java.text.NumberFormat
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Currency
import java.util.Locale

/**
 * The compact form has no separators; an ISO date fails it and falls through to LocalDate.parse.
 */
private val COMPACT_DATE = DateTimeFormatter.ofPattern("yyyyMMdd")

/** 24-hour "14:30" or 12-hour "2:30 PM" wall-clock times. */
private val WALL_CLOCK = listOf(DateTimeFormatter.ISO_LOCAL_TIME, DateTimeFormatter.ofPattern("h:mm a", Locale.US))

/**
 * [amount] in the device locale's currency format with [decimals] fraction digits, e.g. "$1,200"
 * for ("USD", 1200.0, 0). [currency] is an ISO code; null or an unknown code keeps the locale's
 * own currency.
 */
fun formatMoney(currency: String?, amount: Double, decimals: Int = 2): String {
    // A new NumberFormat is made on each call, since NumberFormat instances are not thread-safe.
    val format = NumberFormat.getCurrencyInstance(Locale.getDefault())
    // Currency.getInstance throws on an unknown code. runCatching turns that into keeping the
    // locale's currency.
    currency?.let { runCatching { Currency.getInstance(it) }.getOrNull() }?.let { format.currency = it }
    // The minimum and maximum are both fixed, so 5.0 with 2 decimals shows as "$5.00".
    format.minimumFractionDigits = decimals
    format.maximumFractionDigits = decimals
    return format.format(amount)
}

/** A booking date, compact yyyyMMdd or ISO yyyy-MM-dd; anything else gives null. */
fun parseLocalDate(raw: String?): LocalDate? {
    if (raw.isNullOrBlank()) return null
    return try {
        // The compact form is tried first. The ISO fallback swallows its own parse error and gives
        // null.
        LocalDate.parse(raw, COMPACT_DATE)
    } catch (e: DateTimeParseException) {
        try { LocalDate.parse(raw) } catch (_: DateTimeParseException) { null }
    }
}

/**
 * The sailing from its start date to the day it returns, [nights] later, e.g. "Mar 15 – Mar 22,
 * 2026"; just the start date when the night count is unknown, and null when the date doesn't parse.
 */
fun formatSailDateRange(sailDateRaw: String?, nights: Int?): String? {
    val start = parseLocalDate(sailDateRaw) ?: return null
    val full = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.getDefault())
    // A zero or negative night count is treated the same as an unknown one.
    if (nights == null || nights <= 0) return start.format(full)
    val end = start.plusDays(nights.toLong())
    // The start year is left out only when both ends fall in the same year. A sailing into a new
    // year shows the year on both ends.
    val startFormat = if (start.year == end.year) DateTimeFormatter.ofPattern("MMM d", Locale.getDefault()) else full
    return "${start.format(startFormat)} – ${end.format(full)}"
}

/** A wall-clock time such as "14:30" or "2:30 pm"; null when [raw] is no such time. */
fun parseWallClock(raw: String): LocalTime? = WALL_CLOCK.firstNotNullOfOrNull { format ->
    try { LocalTime.parse(raw.trim().uppercase(Locale.US), format) } catch (_: DateTimeParseException) { null }
}

/**
 * The time of an add-on's schedule entry (an ISO date-time such as "2026-03-17T09:00:00", or a
 * bare wall-clock time) as "09:00" or "9:00 AM"; null when absent or unreadable.
 */
fun formatScheduleTime(raw: String?, use24Hour: Boolean): String? {
    if (raw.isNullOrBlank()) return null
    val time = try {
        // An ISO date-time is tried first. Only its time part is kept.
        LocalDateTime.parse(raw).toLocalTime()
    } catch (_: DateTimeParseException) {
        // A bare wall-clock is tried next. If neither form parses, the result is null.
        parseWallClock(raw)
    } ?: return null
    // The AM/PM text follows the device locale.
    return time.format(DateTimeFormatter.ofPattern(if (use24Hour) "HH:mm" else "h:mm a", Locale.getDefault()))
}
