package com.belvito.rcpricecheck.ui.screens

import android.content.Context
import android.text.format.DateFormat
import androidx.compose.material3.TextKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import androidx.work.`NetworkType$EnumUnboxingLocalUtility`
import kotlin.sequences.`SequencesKt___SequencesKt$$ExternalSyntheticLambda0`

class FareRefusedTagTextLambda : (Any?, Any?) -> Any? {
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

    override fun invoke(composerArg: Any?, flagsArg: Any?): Any? {
        val unit = Unit
        val j = refusedSinceMillis
        val str = carrierName
        when (classId.toInt()) {
            0 -> {
                val composer = composerArg as ComposerImpl
                val intValue = flagsArg as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    val is24HourFormat = DateFormat.is24HourFormat(
                        composer.consume(AndroidCompositionLocals_androidKt.LocalContext) as Context
                    )
                    // Read on every composition, so the wording switches only when something
                    // recomposes after the deadline passes.
                    val currentTimeMillis = System.currentTimeMillis()
                    var rememberedValue = composer.rememberedValue()
                    val empty = Composer.Companion.Empty
                    if (rememberedValue === empty) {
                        rememberedValue = `SequencesKt___SequencesKt$$ExternalSyntheticLambda0`(5)
                        composer.updateRememberedValue(rememberedValue)
                    }
                    @Suppress("UNCHECKED_CAST")
                    val formatDate = rememberedValue as (Any?) -> Any?
                    val changed = composer.changed(is24HourFormat)
                    // The formatter is rebuilt when the device's 12/24-hour setting changes, so
                    // the shown retry time follows it.
                    var rememberedFormatter = composer.rememberedValue()
                    if (changed || rememberedFormatter === empty) {
                        rememberedFormatter = TimestampFormatterLambda(is24HourFormat)
                        composer.updateRememberedValue(rememberedFormatter)
                    }
                    @Suppress("UNCHECKED_CAST")
                    val formatTimestamp = rememberedFormatter as (Any?) -> Any?
                    // Three days after the fare was first refused
                    val retryAt = 259200000L + j
                    // Before retryAt the text names the exact retry time; at or after it, it
                    // refers only to the next check.
                    val nextStep = if (currentTimeMillis < retryAt)
                        "If a check after " + formatTimestamp(retryAt) + " still finds no fare, "
                    else
                        "If the next check still finds no fare, "
                    val since = formatDate(j)
                    TextKt.Text_Nvy7gAk(`NetworkType$EnumUnboxingLocalUtility`.m(StringBuilder("Since ")
                            .append(since).append(", ").append(str)
                            .append("'s page for this booking has come back without the fare you paid. The app has set those checks aside, so it doesn't mistake this booking for a group booking, and there's no price comparison meanwhile. Checks keep trying. "),
                            nextStep,
                            "the app will treat this as a group booking, and you can enter what you paid by hand."),
                        null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                        (composer.consume(TypographyKt.LocalTypography) as Typography).bodyMedium, composer, 0, 0,
                        131070)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            else -> {
                val composer = composerArg as ComposerImpl
                // Restarts FareRefusedTag with the same carrier and timestamp, forcing
                // recomposition via the changed flag.
                AboutScreenKt.FareRefusedTag(str, j, composer, Updater.updateChangedFlags(1))
                return unit
            }
        }
    }
}
