package com.belvito.rcpricecheck.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.`SaversKt$$ExternalSyntheticLambda0`
import com.belvito.rcpricecheck.ui.theme.LocalRcColors
import com.belvito.rcpricecheck.ui.theme.RcColors

// Kind 0: a row of three labels; 1: group booking disclaimer; 2: itinerary day row; else: booking title header.
class RowTextLambda(
    private val primary: String?,
    private val secondary: String,
    private val tertiary: String,
    private val kind: Byte
) : Function2<ComposerImpl, Int, Unit> {

    override operator fun invoke(composer: ComposerImpl, changed: Int) {
        val companion = Modifier.Companion
        when (kind.toInt()) {
            0 -> {
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Horizontal padding 16 and vertical 11 around the row.
                    val modifier = SpacerKt.padding_VpY3zN4(companion, 16.0f, 11.0f)
                    val vertical = Alignment.Companion.CenterVertically
                    // Children spaced 8 apart and centred vertically; 54 is the changed mask
                    // passed for the two stable arguments.
                    val policy = RowKt.rowMeasurePolicy(
                        Arrangement.SpacedAligned(8.0f, `SaversKt$$ExternalSyntheticLambda0`(2.toByte())),
                        vertical,
                        composer,
                        54
                    )
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalScope()
                    val materialized = AbsoluteAlignment.materializeModifier(composer, modifier)
                    val constructor = ComposeUiNode.Companion.Constructor
                    // Node setup order matters: the node must exist (created on insert, reused
                    // otherwise) before its measure policy, locals, key hash and modifier are
                    // applied.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, policy, ComposeUiNode.Companion.SetMeasurePolicy)
                    Updater.set_impl(composer, localMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    // init only writes the hash when the node is first created, unlike set which
                    // updates on every change.
                    Updater.init_impl(composer, hashCode, ComposeUiNode.Companion.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(composer, materialized, ComposeUiNode.Companion.SetModifier)
                    val local = TypographyKt.LocalTypography
                    val labelLarge = (composer.consume(local) as Typography).labelLarge
                    TextKt.Text_Nvy7gAk(
                        primary, null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0, labelLarge, composer, 0,
                        0, 131070
                    )
                    val labelLarge1 = (composer.consume(local) as Typography).labelLarge
                    // Weight 1 with fill lets the middle label take all space left by the other
                    // two, pushing the third label to the right edge.
                    val element = LayoutWeightElement(1.0f, true)
                    TextKt.Text_Nvy7gAk(
                        secondary, element, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0, labelLarge1, composer,
                        0, 0, 131068
                    )
                    val labelMedium = (composer.consume(local) as Typography).labelMedium
                    TextKt.Text_Nvy7gAk(
                        tertiary, null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0, labelMedium, composer, 0,
                        0, 131070
                    )
                    // Closes the node group opened by startReusableNode; skipping it would
                    // unbalance the slot table.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            1 -> {
                GroupBookingDisclaimer(primary, secondary, tertiary, composer, Updater.updateChangedFlags(1))
            }
            2 -> {
                ItineraryDayRow(primary, secondary, tertiary, composer, Updater.updateChangedFlags(1))
            }
            else -> {
                // Same skip test as kind 0: bit 0 clear and low bits equal 2 means no
                // recomposition is needed.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val policy = ColumnKt.columnMeasurePolicy(SpacerKt.Top, Alignment.Companion.Start, composer, 0)
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalScope()
                    val materialized = AbsoluteAlignment.materializeModifier(composer, companion)
                    val constructor = ComposeUiNode.Companion.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, policy, ComposeUiNode.Companion.SetMeasurePolicy)
                    Updater.set_impl(composer, localMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    Updater.init_impl(composer, hashCode, ComposeUiNode.Companion.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(composer, materialized, ComposeUiNode.Companion.SetModifier)
                    // Falls back to the booking number when no title is given, e.g. primary null
                    // and secondary "123" gives "Booking #123".
                    val title = primary ?: ("Booking #" + secondary)
                    val local = TypographyKt.LocalTypography
                    // maxLines is 1 so a long title never wraps and pushes the subtitle down.
                    TextKt.Text_Nvy7gAk(
                        title, null, 0L, 0L, 0L, null, null, 0L, 0, false, 1, 0,
                        (composer.consume(local) as Typography).titleLarge, composer, 0, 24576, 114686
                    )
                    // Subtitle joins booking number and tertiary with a middle dot, e.g. "Booking
                    // #123 · tertiary".
                    val subtitle = "Booking #" + secondary + " \u00b7 " + tertiary
                    val labelSmall = (composer.consume(local) as Typography).labelSmall
                    TextKt.Text_Nvy7gAk(
                        subtitle, null, (composer.consume(LocalRcColors) as RcColors).faint.value.toLong(), 0L, 0L,
                        null, null, 0L, 0, false, 0, 0, labelSmall, composer, 0, 0, 131066
                    )
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
