package com.belvito.rcpricecheck.data.export

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.absoluteValue

/**
 * Turns an [ExportCruise] + the user's field selections into calendar events.
 *
 * Itinerary port days are placed on their calendar dates (timed when the day
 * description carries times), and the user's add-ons with a date/time become
 * timed events.
 */
object IcsBuilder {

    class Ev(
        val uid: String,
        val summary: String,
        val location: String?,
        val description: String?,
        // Timed event when start/end are set …
        val start: LocalDateTime? = null,
        val end: LocalDateTime? = null,
        // … otherwise a whole-day event spanning [dateStart, dateEnd)
        val dateStart: LocalDate? = null,
        val dateEnd: LocalDate? = null,
    )

    /**
     * Local floating times with no zone suffix.
     */
    val DT = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss")
    val D = DateTimeFormatter.ofPattern("yyyyMMdd")

    /** 12-hour in-port times such as "8:00 AM". */
    val IN_TIME = DateTimeFormatter.ofPattern("h:mm a", Locale.US)
    /**
     * Matches "8:00 AM" or "8:00am"; the meridiem is uppercased before parsing because the
     * formatter expects "AM"/"PM".
     */
    val TIME_RE = Regex("""(\d{1,2}:\d{2})\s*([AaPp][Mm])""")

    /** Escapes a text value for an iCalendar property. */
    fun escape(s: String): String = s
        .replace("\\", "\\\\")
        .replace(";", "\\;")
        .replace(",", "\\,")
        .replace("\r\n", "\\n")
        .replace("\n", "\\n")

    fun events(cruise: ExportCruise, includes: Set<ExportField>): List<Ev> {
        val out = mutableListOf<Ev>()
        val sail = parseLocalDate(cruise.sailDateRaw)
        val id = cruise.reservationId

        // ── Itinerary — one event per chapter, placed on its calendar dates.
        if (ExportField.ITINERARY in includes && sail != null) {
            val chapters = cruise.itinerary?.chapters.orEmpty()
                .filter { it.days?.isNotEmpty() == true }
            for (ch in chapters) {
                val days = ch.days!!.sorted()
                val firstDay = days.first()
                // Day numbers are 1-based, so day 1 falls on the sail date itself; day 3 of a
                // cruise sailing on the 10th lands on the 12th.
                val dateStart = sail.plusDays((days.first() - 1).toLong())
                val dateEnd = sail.plusDays((days.last() - 1).toLong())
                val port = ch.port?.name?.takeIf { it.isNotBlank() } ?: "Cruise"
                val desc = ch.description?.takeIf { it.isNotBlank() }

                val summary = when {
                    desc == null -> port
                    desc.contains("Depart", true) -> "Depart $port"
                    desc.contains("Arrive", true) -> "Arrive $port"
                    else -> port
                }
                // The UID combines day number and a text hash, so re-exports of the same chapter
                // reuse the same UID while two chapters starting the same day stay distinct.
                val uid = "$id-itin-d$firstDay-${(desc ?: port).hashCode().absoluteValue}@calendar.example"

                // Times found in the description make the day a timed event.
                val times = desc?.takeIf { it.isNotBlank() }?.let { d ->
                    TIME_RE.findAll(d).mapNotNull { m ->
                        try {
                            LocalTime.parse("${m.groupValues[1]} ${m.groupValues[2].uppercase()}", IN_TIME)
                        } catch (e: Exception) {
                            // A match such as "13:00 PM" fails to parse and is dropped rather than
                            // aborting the whole export.
                            null
                        }
                    }.toList()
                } ?: emptyList()

                // Timed events use only the first day's date, so a multi-day chapter with times
                // collapses to that one day.
                when {
                    times.size >= 2 -> out += Ev(
                        uid, summary, port, desc,
                        start = dateStart.atTime(times[0]),
                        end = dateStart.atTime(times[1]),
                    )
                    // With a single time, a 30-minute placeholder gives the event a nonzero
                    // length.
                    times.size == 1 -> out += Ev(
                        uid, summary, port, desc,
                        start = dateStart.atTime(times[0]),
                        end = dateStart.atTime(times[0]).plusMinutes(30),
                    )
                    else -> out += Ev(uid, summary, port, desc,
                        dateStart = dateStart, dateEnd = dateEnd.plusDays(1)) // DTEND exclusive
                }
            }
        }

        // ── Add-ons with a date/time → timed events. ──
        if (ExportField.ADD_ONS in includes) {
            for (ao in cruise.addOns.filter { it.dateTime != null }) {
                val start = ao.dateTime?.takeIf { it.isNotBlank() }?.let {
                    // An unparseable or blank start skips the add-on entirely.
                    try { LocalDateTime.parse(it) } catch (e: Exception) { null }
                } ?: continue
                // An end not after the start is ignored; the fallback order is positive duration,
                // then one hour.
                val end = ao.endDateTime?.takeIf { it.isNotBlank() }?.let {
                    try { LocalDateTime.parse(it) } catch (e: Exception) { null }
                }?.takeIf { it.isAfter(start) }
                    ?: ao.durationInMins?.takeIf { it > 0 }?.let { start.plusMinutes(it.toLong()) }
                    ?: start.plusHours(1)

                val priceLine = if (ExportField.PRICE in includes) {
                    "${formatMoney(ao.currency, ao.pricePerGuest)}/guest"
                } else null

                // Without a product code, the name hash stands in; the start keeps the same add-on
                // booked on two dates as two events.
                out += Ev(
                    uid = "$id-addon-${ao.productCode ?: ao.name.hashCode()}-${start.format(DT)}@calendar.example",
                    summary = ao.name,
                    location = ao.port,
                    description = priceLine,
                    start = start,
                    end = end,
                )
            }
        }

        return out
    }
}
