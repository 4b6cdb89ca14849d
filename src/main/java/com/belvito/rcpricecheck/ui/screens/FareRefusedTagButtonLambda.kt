package com.belvito.rcpricecheck.ui.screens

import androidx.compose.foundation.text.`BasicTextKt$$ExternalSyntheticLambda8`
import androidx.compose.material3.CardKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState

class FareRefusedTagButtonLambda(val state: MutableState<*>, val classId: Byte) : (Any?, Any?) -> Any? {

    override fun invoke(composerArg: Any?, flagsArg: Any?): Any? {
        val unit = Unit
        val empty = Composer.Companion.Empty
        val mutableState = state
        when (classId.toInt()) {
            0 -> {
                val composer = composerArg as ComposerImpl
                val intValue = flagsArg as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    val changed = composer.changed(mutableState)
                    var rememberedValue = composer.rememberedValue()
                    // Keyed on the state so a new state object yields a handler that writes to it.
                    if (changed || rememberedValue === empty) {
                        rememberedValue = `BasicTextKt$$ExternalSyntheticLambda8`(mutableState, 17)
                        composer.updateRememberedValue(rememberedValue)
                    }
                    @Suppress("UNCHECKED_CAST")
                    CardKt.TextButton(rememberedValue as () -> Unit, null, false, null, null, null,
                        AboutScreenKt.explainDialogButtonContent, composer, 805306368, 510)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            else -> {
                val composer = composerArg as ComposerImpl
                val intValue = flagsArg as Int
                // Same skip rule as the first branch: executes when forced or when the flags say
                // inputs changed.
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    var rememberedValue = composer.rememberedValue()
                    // Remembered once with no key, so a later different state object keeps the
                    // handler built for the first one.
                    if (rememberedValue === empty) {
                        rememberedValue = `BasicTextKt$$ExternalSyntheticLambda8`(mutableState, 21)
                        composer.updateRememberedValue(rememberedValue)
                    }
                    @Suppress("UNCHECKED_CAST")
                    CardKt.TextButton(rememberedValue as () -> Unit, null, false, null, null, null,
                        AboutScreenKt.infoDialogButtonContent, composer, 805306374, 510)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
        }
    }
}
