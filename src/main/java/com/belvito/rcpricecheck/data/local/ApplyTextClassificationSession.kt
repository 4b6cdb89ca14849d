/*
 * Creates a text classification session for a selection behavior object and stores it back into
 * that object, reading the inputs and writing the result through reflection on library-private
 * fields. The helper gets the object's context and selected text type, and the new session is both
 * written to the private field and returned to the caller.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.belvito.rcpricecheck.data.local

import android.content.Context
import android.view.textclassifier.TextClassifier
import androidx.compose.foundation.text.selection.PlatformSelectionBehaviorsImpl
import androidx.compose.foundation.text.selection.SelectedTextType
import androidx.compose.foundation.text.selection.TextClassifierHelperMethods

internal suspend fun PlatformSelectionBehaviorsImpl.applyTextClassificationSession() =
    TextClassifierHelperMethods.createTextClassificationSession(
        context,
        selectedTextType
    ).also {
        textClassificationSession = it
    }

// The library keeps these in private fields, which the compiler can't reach from this file.
private fun PlatformSelectionBehaviorsImpl.field(name: String) =
    PlatformSelectionBehaviorsImpl::class.java.getDeclaredField(name).apply { isAccessible = true }
/**
 * Each access looks the field up by name again. A wrong name throws NoSuchFieldException, and a
 * value of another type throws ClassCastException.
 */
private val PlatformSelectionBehaviorsImpl.context get() = field("context").get(this) as Context
private val PlatformSelectionBehaviorsImpl.selectedTextType get() = field("selectedTextType").get(this) as SelectedTextType
private var PlatformSelectionBehaviorsImpl.textClassificationSession: TextClassifier?
    get() = field("textClassificationSession").get(this) as TextClassifier?
    set(value) = field("textClassificationSession").set(this, value)
