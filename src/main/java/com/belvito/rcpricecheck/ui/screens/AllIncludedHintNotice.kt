package com.belvito.rcpricecheck.ui.screens

import androidx.compose.runtime.Composable

/** The "Your add-ons say All Included" notice of a booking's cabin section; OK calls [onConfirm]. */
@Composable
fun AllIncludedHintNotice(onConfirm: () -> Unit) {
    AboutScreenLambda(onConfirm, 2)()
}
