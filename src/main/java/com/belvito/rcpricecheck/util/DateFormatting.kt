package com.belvito.rcpricecheck.util

import com.belvito.rcpricecheck.data.export.parseLocalDate
import java.text.DateFormat
import java.time.ZoneId
import java.util.Date

/** A booking's sail or start date (yyyyMMdd or yyyy-MM-dd) at local midnight; null when it doesn't parse. */
fun parseBookingDate(raw: String?): Date? =
    parseLocalDate(raw)?.let { Date.from(it.atStartOfDay(ZoneId.systemDefault()).toInstant()) }

/** This date in the device locale, [style] being a [DateFormat] style such as [DateFormat.MEDIUM]. */
fun Date.localizedDate(style: Int): String = DateFormat.getDateInstance(style).format(this)
