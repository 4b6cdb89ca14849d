/*
 * Builds RowScope lambdas used as button labels. checkPricesButtonContent shows a small spinner, a
 * gap and "Checking prices…" while checking is true, and a plain label otherwise.
 * selectAllButtonContent names the action the next tap will take.
 */
package com.belvito.rcpricecheck.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Label of the price check button, with a spinner while a check runs. */
internal fun checkPricesButtonContent(checking: Boolean): @Composable RowScope.() -> Unit = {
    if (checking) {
        // The 16dp size and 2dp stroke keep the spinner close to text height. The onPrimary color
        // keeps it the same color as the label text.
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = MaterialTheme.colorScheme.onPrimary,
            strokeWidth = 2.dp
        )
        // The 8dp spacer keeps the spinner from touching the label.
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = "Checking prices…")
    } else {
        Text(text = "Check Prices Now")
    }
}

/** Label of the select all / select none toggle. */
internal fun selectAllButtonContent(allSelected: Boolean): @Composable RowScope.() -> Unit = {
    Text(text = if (allSelected) "Select none" else "Select all")
}
