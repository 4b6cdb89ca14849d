package com.belvito.rcpricecheck.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.material3.CardKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.IconKt
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.ShapesKt
import androidx.compose.material3.SurfaceKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.`SaversKt$$ExternalSyntheticLambda0`
import androidx.work.NetworkType.EnumUnboxingLocalUtility
import androidx.work.Operation

import com.belvito.rcpricecheck.data.api.Reservation
import com.belvito.rcpricecheck.data.model.DebugPriceItem
import com.belvito.rcpricecheck.data.model.PriceCheckResult
import com.belvito.rcpricecheck.data.model.PriceStatus

import okhttp3.Headers

/** Column content of the add-on price check section on the booking detail screen. */
class BookingDetailColumnContent(
    val reservation: Reservation?,
    val isChecking: Boolean,
    val onCheckClick: () -> Unit,
    val errorMessage: String?,
    val debugItems: List<DebugPriceItem>,
    val priceDrops: List<PriceCheckResult>?,
    val notFoundCount: Int,
    val pricesByProductCode: Map<String, List<PriceCheckResult>>,
) : (ColumnScopeInstance, ComposerImpl, Int) -> Unit {
    override fun invoke(`$this$Column`: ColumnScopeInstance, `$composer`: ComposerImpl, `$changed`: Int) {
        // Skips the whole body and jumps to the group end when this composer reports no need to
        // re-run, such as when the arguments are unchanged and the composer is not inserting.
        if (`$composer`.shouldExecute(`$changed` and 1, (`$changed` and 0x11) != 16)) {
            val companion = Modifier.Companion
            val columnModifier = SpacerKt.padding_3ABfNKs(companion, 16.0f)
            val columnPolicy = ColumnKt.columnMeasurePolicy(
                Arrangement.SpacedAligned(12.0f, `SaversKt$$ExternalSyntheticLambda0`(2.toByte())),
                Alignment.Companion.Start,
                `$composer`,
                6,
            )
            val columnKeyHash = `$composer`.compositeKeyHashCode.hashCode()
            val columnLocals = `$composer`.currentCompositionLocalScope()
            val materializedColumnModifier = AbsoluteAlignment.materializeModifier(`$composer`, columnModifier)
            val nodeConstructor = ComposeUiNode.Companion.Constructor
            `$composer`.startReusableNode()
            if (`$composer`.inserting) {
                `$composer`.createNode(nodeConstructor)
            } else {
                `$composer`.useNode()
            }
            val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
            Updater.set_impl(`$composer`, columnPolicy, setMeasurePolicy)
            val setResolvedCompositionLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
            Updater.set_impl(`$composer`, columnLocals, setResolvedCompositionLocals)
            val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
            Updater.init_impl(`$composer`, columnKeyHash, setCompositeKeyHash)
            val applyOnDeactivatedNodeAssertion = ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion
            Updater.reconcile_impl(`$composer`, applyOnDeactivatedNodeAssertion)
            val setModifier = ComposeUiNode.Companion.SetModifier
            Updater.set_impl(`$composer`, materializedColumnModifier, setModifier)

            // Header row: icon and title
            val rowPolicy = RowKt.rowMeasurePolicy(SpacerKt.Start, Alignment.Companion.CenterVertically, `$composer`, 48)
            val rowKeyHash = `$composer`.compositeKeyHashCode.hashCode()
            val rowLocals = `$composer`.currentCompositionLocalScope()
            val materializedRowModifier = AbsoluteAlignment.materializeModifier(`$composer`, companion)
            `$composer`.startReusableNode()
            if (`$composer`.inserting) {
                `$composer`.createNode(nodeConstructor)
            } else {
                `$composer`.useNode()
            }
            Updater.set_impl(`$composer`, rowPolicy, setMeasurePolicy)
            Updater.set_impl(`$composer`, rowLocals, setResolvedCompositionLocals)
            EnumUnboxingLocalUtility.m(rowKeyHash, `$composer`, setCompositeKeyHash, `$composer`, applyOnDeactivatedNodeAssertion)
            Updater.set_impl(`$composer`, materializedRowModifier, setModifier)
            // The icon is built once and cached in a static field; later calls reuse the cached
            // vector instead of rebuilding the paths.
            var icon: ImageVector? = Operation.State._autoAwesome
            if (icon == null) {
                // The builder draws a 24 by 24 canvas and the paths below trace three star shapes
                // in those coordinates.
                val builder = ImageVector.Builder("Filled.AutoAwesome", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                val fill = SolidColor(Color.Black)
                val pathBuilder = Headers.Builder(1.toByte())
                pathBuilder.moveTo(19.0f, 9.0f)
                pathBuilder.lineToRelative(1.25f, -2.75f)
                pathBuilder.lineTo(23.0f, 5.0f)
                pathBuilder.lineToRelative(-2.75f, -1.25f)
                pathBuilder.lineTo(19.0f, 1.0f)
                pathBuilder.lineToRelative(-1.25f, 2.75f)
                pathBuilder.lineTo(15.0f, 5.0f)
                pathBuilder.lineToRelative(2.75f, 1.25f)
                pathBuilder.lineTo(19.0f, 9.0f)
                pathBuilder.close()
                pathBuilder.moveTo(11.5f, 9.5f)
                pathBuilder.lineTo(9.0f, 4.0f)
                pathBuilder.lineTo(6.5f, 9.5f)
                pathBuilder.lineTo(1.0f, 12.0f)
                pathBuilder.lineToRelative(5.5f, 2.5f)
                pathBuilder.lineTo(9.0f, 20.0f)
                pathBuilder.lineToRelative(2.5f, -5.5f)
                pathBuilder.lineTo(17.0f, 12.0f)
                pathBuilder.lineToRelative(-5.5f, -2.5f)
                pathBuilder.close()
                pathBuilder.moveTo(19.0f, 15.0f)
                pathBuilder.lineToRelative(-1.25f, 2.75f)
                pathBuilder.lineTo(15.0f, 19.0f)
                pathBuilder.lineToRelative(2.75f, 1.25f)
                pathBuilder.lineTo(19.0f, 23.0f)
                pathBuilder.lineToRelative(1.25f, -2.75f)
                pathBuilder.lineTo(23.0f, 19.0f)
                pathBuilder.lineToRelative(-2.75f, -1.25f)
                pathBuilder.lineTo(19.0f, 15.0f)
                pathBuilder.close()
                ImageVector.Builder.`addPath_oIyEayM$default`(builder, pathBuilder.namesAndValues, fill)
                icon = builder.build()
                Operation.State._autoAwesome = icon
            }
            val primary = MaterialTheme.getColorScheme(`$composer`).primary
            IconKt.Icon_ww6aTOc_2(icon, null, SizeKt.size_3ABfNKs(companion, 18.0f), primary, `$composer`, 432, 0)
            SpacerKt.Spacer(`$composer`, SizeKt.width_3ABfNKs(companion, 8.0f))
            TextKt.Text_Nvy7gAk(
                "Add-On Prices", null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                MaterialTheme.getTypography(`$composer`).titleMedium, `$composer`, 6, 0, 131070,
            )
            // Closes the header row node; the true flag ends a node group rather than a plain
            // group.
            `$composer`.end(true)

            // A null reservation means bookings are still loading, so no check button is offered
            // until it arrives.
            val reservation = this.reservation
            if (reservation == null) {
                `$composer`.startReplaceGroup(-2061335878)
                val bodySmall = MaterialTheme.getTypography(`$composer`).bodySmall
                TextKt.Text_Nvy7gAk(
                    "Bookings are still loading — please wait a moment and try again.", null,
                    MaterialTheme.getColorScheme(`$composer`).onSurfaceVariant, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                    bodySmall, `$composer`, 6, 0, 131066,
                )
                `$composer`.end(false)
            } else if (reservation.shipCode == null) {
                `$composer`.startReplaceGroup(-2061020298)
                val bodySmall = MaterialTheme.getTypography(`$composer`).bodySmall
                TextKt.Text_Nvy7gAk(
                    "Ship not yet assigned for this sailing — price checking unavailable.", null,
                    MaterialTheme.getColorScheme(`$composer`).onSurfaceVariant, 0L, 0L, null, null, 0L, 0, false, 0, 0,
                    bodySmall, `$composer`, 6, 0, 131066,
                )
                `$composer`.end(false)
            } else {
                `$composer`.startReplaceGroup(-2060533040)
                val buttonContent = Thread_jvmKt.rememberComposableLambda(
                    -1955046330,
                    `BookingDetailScreenKt$$ExternalSyntheticLambda4`(0.toByte(), isChecking),
                    `$composer`,
                )
                CardKt.Button(
                    onCheckClick,
                    SizeKt.fillMaxWidth(companion, 1.0f),
                    !isChecking,
                    null,
                    null,
                    null,
                    null,
                    null,
                    buttonContent,
                    `$composer`,
                    805306416,
                    504,
                )
                val errorMessage = this.errorMessage
                // An empty group is still opened when there is no error, so both branches leave
                // the group structure balanced.
                if (errorMessage == null) {
                    `$composer`.startReplaceGroup(-2060014876)
                    `$composer`.end(false)
                } else {
                    `$composer`.startReplaceGroup(-2060014875)
                    TextKt.Text_Nvy7gAk(
                        "Error: " + errorMessage, null, MaterialTheme.getColorScheme(`$composer`).error, 0L, 0L,
                        null, null, 0L, 0, false, 0, 0, MaterialTheme.getTypography(`$composer`).bodySmall,
                        `$composer`, 0, 0, 131066,
                    )
                    `$composer`.end(false)
                }

                // Items whose price fetch failed are counted from the debug list, not from the
                // price drops, so a failed fetch still shows in the summary and in the empty-state
                // checks.
                val fetchErrorCount = debugItems.count { it.status == PriceStatus.FETCH_ERROR }

                val priceDrops = this.priceDrops
                // The summary surface shows only after a finished check, while not checking, that
                // left at least one item not found or failed to fetch; the else branch opens an
                // empty group so both paths close with the same end call.
                if (priceDrops != null && !isChecking && (notFoundCount > 0 || fetchErrorCount > 0)) {
                    `$composer`.startReplaceGroup(-2059133111)
                    val small = (`$composer`.consume(ShapesKt.LocalShapes) as Shapes).small
                    val surfaceVariant = (`$composer`.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).surfaceVariant
                    SurfaceKt.Surface_T9BRK9s(
                        SizeKt.fillMaxWidth(companion, 1.0f),
                        small,
                        surfaceVariant,
                        0L,
                        0.0f,
                        null,
                        AboutScreenKt.`_lambda$_1579930228`,
                        `$composer`,
                        12582918,
                        120,
                    )
                } else {
                    `$composer`.startReplaceGroup(-2131352912)
                }
                `$composer`.end(false)

                // Only items with a current price are listed, and drops are taken out of the
                // second list because they are already shown as drop cards above it.
                val pricedItems = debugItems.filter { it.currentPrice != null }
                val otherItems = pricedItems.filter { it.status != PriceStatus.DROP }

                // A null drop list means no check has finished yet, which differs from an empty
                // list, meaning a check found no drops.
                if (priceDrops == null && !isChecking) {
                    `$composer`.startReplaceGroup(-2057012928)
                    val bodySmall = (`$composer`.consume(TypographyKt.LocalTypography) as Typography).bodySmall
                    TextKt.Text_Nvy7gAk(
                        "Tap above to compare what you paid against current prices.", null,
                        (`$composer`.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurfaceVariant, 0L,
                        0L, null, null, 0L, 0, false, 0, 0, bodySmall, `$composer`, 6, 0, 131066,
                    )
                    `$composer`.end(false)
                } else if (priceDrops != null && pricedItems.isEmpty() && notFoundCount == 0 && fetchErrorCount == 0) {
                    `$composer`.startReplaceGroup(-2056378792)
                    val bodySmall = (`$composer`.consume(TypographyKt.LocalTypography) as Typography).bodySmall
                    TextKt.Text_Nvy7gAk(
                        "No add-ons found for this booking.", null,
                        (`$composer`.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurfaceVariant, 0L, 0L,
                        null, null, 0L, 0, false, 0, 0, bodySmall, `$composer`, 6, 0, 131066,
                    )
                    `$composer`.end(false)
                } else if (priceDrops != null) {
                    `$composer`.startReplaceGroup(-2056038474)
                    if (priceDrops.isNotEmpty()) {
                        `$composer`.startReplaceGroup(-2055985464)
                        // The count is pluralised by hand, e.g. 1 gives "1 price drop found!" and
                        // 3 gives "3 price drops found!".
                        val dropLabel = priceDrops.size.toString() + " price drop" + (if (priceDrops.size == 1) "" else "s") + " found!"
                        val labelLarge = (`$composer`.consume(TypographyKt.LocalTypography) as Typography).labelLarge
                        TextKt.Text_Nvy7gAk(
                            dropLabel, null,
                            (`$composer`.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).primary, 0L, 0L, null,
                            null, 0L, 0, false, 0, 0, labelLarge, `$composer`, 0, 0, 131066,
                        )
                        for (result in priceDrops) {
                            // A product code with no entry in the map gives the card an empty list
                            // instead of null.
                            AboutScreenKt.PriceDropCard(result, pricesByProductCode[result.productCode] ?: emptyList(), `$composer`, 0)
                        }
                        `$composer`.end(false)
                    } else {
                        // "Best available prices" claims all items were checked, so it is held
                        // back when any item was not found or failed to fetch.
                        if (notFoundCount == 0 && fetchErrorCount == 0) {
                            `$composer`.startReplaceGroup(-2055424271)
                            val bodySmall = (`$composer`.consume(TypographyKt.LocalTypography) as Typography).bodySmall
                            TextKt.Text_Nvy7gAk(
                                "Your add-ons are at the best available prices.", null,
                                (`$composer`.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurfaceVariant,
                                0L, 0L, null, null, 0L, 0, false, 0, 0, bodySmall, `$composer`, 6, 0, 131066,
                            )
                        } else {
                            `$composer`.startReplaceGroup(-2131352912)
                        }
                        `$composer`.end(false)
                    }
                    if (otherItems.isNotEmpty()) {
                        `$composer`.startReplaceGroup(-2054622642)
                        SpacerKt.Spacer(`$composer`, SizeKt.height_3ABfNKs(companion, 4.0f))
                        // The heading depends on whether drops were listed above, e.g. two priced
                        // non-drop items and no drops gives "Current add-ons (2)".
                        val title = if (priceDrops.isEmpty()) "Current add-ons" else "Other add-ons"
                        val titleWithCount = title + " (" + otherItems.size + ")"
                        val labelMedium = (`$composer`.consume(TypographyKt.LocalTypography) as Typography).labelMedium
                        TextKt.Text_Nvy7gAk(
                            titleWithCount, null,
                            (`$composer`.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurfaceVariant, 0L,
                            0L, null, null, 0L, 0, false, 0, 0, labelMedium, `$composer`, 0, 0, 131066,
                        )
                        for (item in otherItems) {
                            AboutScreenKt.AddOnInfoCard(item, pricesByProductCode[item.productCode] ?: emptyList(), `$composer`, 0)
                        }
                    } else {
                        `$composer`.startReplaceGroup(-2131352912)
                    }
                    // The first end closes the optional other-items group and the second closes
                    // the group opened for the finished-check branch; each start needs exactly one
                    // end.
                    `$composer`.end(false)
                    `$composer`.end(false)
                } else {
                    `$composer`.startReplaceGroup(-2131352912)
                    `$composer`.end(false)
                }
                `$composer`.end(false)
            }
            // Closes the outer column node that holds the header, the button and the result lists.
            `$composer`.end(true)
        } else {
            `$composer`.skipToGroupEnd()
        }
    }
}
