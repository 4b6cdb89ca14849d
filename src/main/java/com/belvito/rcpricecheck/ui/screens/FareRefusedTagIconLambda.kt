package com.belvito.rcpricecheck.ui.screens

import androidx.compose.material3.IconKt
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.unit.DpKt

class FareRefusedTagIconLambda(val tint: Long) : (Any?, Any?) -> Any? {

    override fun invoke(composerArg: Any?, flagsArg: Any?): Any? {
        val composer = composerArg as ComposerImpl
        val intValue = flagsArg as Int
        if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
            // Size modifier is left null and the default mask 4 lets Icon apply its default size.
            IconKt.Icon_ww6aTOc_2(DpKt.getWarning(), null, null, tint, composer, 3120, 4)
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }
}
