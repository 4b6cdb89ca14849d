package com.belvito.rcpricecheck.ui.screens

import android.text.format.DateFormat
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.work.WorkUtils

class FareRefusedTagTextLambda {
    val classId: Byte
    val carrierName: String
    val refusedSinceMillis: Long

    constructor(carrierName: String, refusedSinceMillis: Long) {
        this.classId = 0
        this.carrierName = carrierName
        this.refusedSinceMillis = refusedSinceMillis
    }

    /**
     * The extra Int only selects this overload, which sets classId 1 to restart FareRefusedTag.
     */
    constructor(carrierName: String, refusedSinceMillis: Long, i: Int) {
        this.classId = 1
        this.carrierName = carrierName
        this.refusedSinceMillis = refusedSinceMillis
    }

    @Composable
    operator fun invoke() {
        when (classId.toInt()) {
            0 -> {
                    val is24HourFormat = DateFormat.is24HourFormat(
                    LocalContext.current
                    )
                    // Read on every composition, so the wording switches only when something
                    // recomposes after the deadline passes.
                    val currentTimeMillis = System.currentTimeMillis()
                val formatDate = remember {
                    { millis: Long -> java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(millis) }
                    }
                    // The formatter is rebuilt when the device's 12/24-hour setting changes, so
                    // the shown retry time follows it.
                val formatTimestamp = remember(is24HourFormat) { TimestampFormatterLambda(is24HourFormat) }
                    // Three days after the fare was first refused
                    val retryAt = 259200000L + refusedSinceMillis
                    // Before retryAt the text names the exact retry time; at or after it, it
                    // refers only to the next check.
                    val nextStep = if (currentTimeMillis < retryAt)
                        "If a check after " + formatTimestamp(retryAt) + " still finds no fare, "
                    else
                        "If the next check still finds no fare, "
                    val since = formatDate(refusedSinceMillis)
                Text(WorkUtils.appendStrings(StringBuilder("Since ")
                            .append(since).append(", ").append(carrierName)
                            .append("'s page for this booking has come back without the fare you paid. The app has set those checks aside, so it doesn't mistake this booking for a group booking, and there's no price comparison meanwhile. Checks keep trying. "),
                            nextStep,
                            "the app will treat this as a group booking, and you can enter what you paid by hand."),
                    style = MaterialTheme.typography.bodyMedium)
            }
            else -> {
                // Restarts FareRefusedTag with the same carrier and timestamp.
                FareRefusedTag(carrierName, refusedSinceMillis)
            }
        }
    }
}
