package com.belvito.rcpricecheck.ui.screens

import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.foundation.text.AndroidCursorHandle_androidKt
import androidx.compose.foundation.text.`BasicTextKt$$ExternalSyntheticLambda8`
import androidx.compose.material3.IconKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.`SaversKt$$ExternalSyntheticLambda0`
import androidx.compose.ui.unit.DpKt
import androidx.compose.ui.unit.DpSize
import com.belvito.rcpricecheck.data.api.CabinUnavailableReason

/**
 * One class serves three composable bodies; classId picks which branch of invoke runs, and each
 * constructor fixes it together with what captured holds.
 */
class FareRefusedTagContentLambda : (Any?, Any?) -> Any? {
    val classId: Byte
    val packedValue: Long
    val captured: Any?

    constructor(packedValue: Long, modifier: Modifier) {
        this.classId = 1
        this.packedValue = packedValue
        this.captured = modifier
    }

    /**
     * The trailing Int only distinguishes this overload from the others and is never stored.
     */
    constructor(packedValue: Long, cabinUnavailableReason: CabinUnavailableReason, i: Int) {
        this.classId = 2
        this.packedValue = packedValue
        this.captured = cabinUnavailableReason
    }

    constructor(mutableState: MutableState<*>, packedValue: Long) {
        this.classId = 0
        this.captured = mutableState
        this.packedValue = packedValue
    }

    override fun invoke(composerArg: Any?, flagsArg: Any?): Any? {
        val unit = Unit
        when (classId.toInt()) {
            0 -> {
                val mutableState = captured as MutableState<*>
                val composer = composerArg as ComposerImpl
                val intValue = flagsArg as Int
                // Bit 0 of the flags forces execution; when bits 0-1 equal 2 nothing changed and
                // the group can be skipped.
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    val role = Role.Button
                    val changed = composer.changed(mutableState)
                    var rememberedValue = composer.rememberedValue()
                    // The click handler is rebuilt only when the state object itself changes, so
                    // recompositions reuse one instance.
                    if (changed || rememberedValue === Composer.Companion.Empty) {
                        rememberedValue = `BasicTextKt$$ExternalSyntheticLambda8`(mutableState, 18)
                        composer.updateRememberedValue(rememberedValue)
                    }
                    @Suppress("UNCHECKED_CAST")
                    val function0 = rememberedValue as () -> Unit
                    val companion = Modifier.Companion
                    val modifier = SpacerKt.padding_VpY3zN4(
                        ImageKt.`clickable_oSLSa3U$default`(companion, false, "Explain", role, function0, 9),
                        10.0f, 4.0f
                    )
                    val vertical = Alignment.Companion.CenterVertically
                    val rowMeasurePolicy = RowKt.rowMeasurePolicy(
                        Arrangement.SpacedAligned(4.0f, `SaversKt$$ExternalSyntheticLambda0`(2)),
                        vertical, composer, 54
                    )
                    // Emit the row's layout node
                    val currentCompositeKeyHash = composer.compositeKeyHashCode.hashCode()
                    val currentCompositionLocalMap = composer.currentCompositionLocalScope()
                    val materializedModifier = AbsoluteAlignment.materializeModifier(composer, modifier)
                    val constructor = ComposeUiNode.Companion.Constructor
                    // Node emission order matters: a node must be created or reused before the
                    // Updater calls set its measure policy, locals, key hash and modifier, and
                    // end(true) closes it.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, rowMeasurePolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                    Updater.set_impl(composer, currentCompositionLocalMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    Updater.init_impl(composer, currentCompositeKeyHash, ComposeUiNode.Companion.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(composer, materializedModifier, ComposeUiNode.Companion.SetModifier)
                    // The warning icon is drawn at 14 dp and tinted with packedValue, so in this
                    // branch packedValue is a colour, not a size.
                    IconKt.Icon_ww6aTOc_2(DpKt.getWarning(), null, SizeKt.size_3ABfNKs(companion, 14.0f), packedValue,
                        composer, 3504, 0)
                    TextKt.Text_Nvy7gAk("Check deferred", null, 0L, 0L, 0L, null, null, 0L, 0, false, 1, 0,
                        (composer.consume(TypographyKt.LocalTypography) as Typography).labelMedium, composer, 6, 24576,
                        114686)
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            1 -> {
                val modifier = captured as Modifier
                val composer = composerArg as ComposerImpl
                val intValue = flagsArg as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    // 9205357640488583168L is the packed form of an unspecified DpSize
                    if (packedValue != 9205357640488583168L) {
                        composer.startReplaceGroup(-1244013944)
                        val sizedModifier = SizeKt.`requiredSizeIn_qDBjuR0$default`(modifier,
                            DpSize.getWidth_D9Ej5fM(packedValue), DpSize.getHeight_D9Ej5fM(packedValue), 0.0f, 0.0f, 12)
                        val boxMeasurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.TopCenter, false)
                        // Emit the box's layout node
                        val currentCompositeKeyHash = composer.compositeKeyHashCode.hashCode()
                        val currentCompositionLocalMap = composer.currentCompositionLocalScope()
                        val materializedModifier = AbsoluteAlignment.materializeModifier(composer, sizedModifier)
                        val constructor = ComposeUiNode.Companion.Constructor
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(constructor)
                        } else {
                            composer.useNode()
                        }
                        Updater.set_impl(composer, boxMeasurePolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                        Updater.set_impl(composer, currentCompositionLocalMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                        Updater.init_impl(composer, currentCompositeKeyHash, ComposeUiNode.Companion.SetCompositeKeyHash)
                        Updater.reconcile_impl(composer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
                        Updater.set_impl(composer, materializedModifier, ComposeUiNode.Companion.SetModifier)
                        AndroidCursorHandle_androidKt.DefaultCursorHandle(null, composer, 0, 1)
                        composer.end(true)
                        // end(true) closes the box node and end(false) closes the replace group
                        // opened above; dropping either unbalances the composer.
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-1243644858)
                        AndroidCursorHandle_androidKt.DefaultCursorHandle(modifier, composer, 0, 0)
                        composer.end(false)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            else -> {
                val cabinUnavailableReason = captured as CabinUnavailableReason
                val composer = composerArg as ComposerImpl
                // Re-invokes CabinSoldOutNotice with bit 0 set so the restarted scope always
                // recomposes.
                AboutScreenKt.CabinSoldOutNotice(packedValue, cabinUnavailableReason, composer,
                    Updater.updateChangedFlags(1))
                return unit
            }
        }
    }
}
