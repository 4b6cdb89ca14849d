/*
 * Shows the app logo and name centered on the screen, then calls onFinished after a short pause.
 * The timer runs in a LaunchedEffect keyed on Unit, so it starts on the first composition and
 * recomposition doesn't restart it.
 */
package com.belvito.rcpricecheck.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.belvito.rcpricecheck.R
import kotlinx.coroutines.delay

/** The app's logo and name for a moment, then [onFinished]. */
@Composable
fun SplashScreen(onFinished: () -> Unit) {
    // If the screen leaves composition before the delay ends, the coroutine is cancelled and
    // onFinished is never called.
    LaunchedEffect(Unit) {
        delay(600)
        onFinished()
    }
    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(painterResource(R.drawable.app_logo), contentDescription = null, modifier = Modifier.size(96.dp))
        Spacer(Modifier.height(16.dp))
        Text("RC Price Check", style = MaterialTheme.typography.headlineSmall)
    }
}
