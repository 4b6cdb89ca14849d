package com.belvito.rcpricecheck.data.local

import androidx.compose.foundation.text.selection.PlatformSelectionBehaviorsImpl
import androidx.compose.foundation.text.selection.TextClassifierHelperMethods

/**
 * Creates a classification session for the current selected text type and stores it on the
 * receiver.
 */
internal suspend fun PlatformSelectionBehaviorsImpl.applyTextClassificationSession() =
    TextClassifierHelperMethods.createTextClassificationSession(
        context,
        selectedTextType
    ).also {
        // Kept on the receiver so later classification calls reuse this session.
        textClassificationSession = it
    }
