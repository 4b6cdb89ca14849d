/*
 * Builds composable lambdas that callers pass into Compose content slots; each one captures its
 * arguments when it is created, so showing new values means building a new lambda.
 * cabinPaidCardContent shows the amount paid, an edit button and a gratuities line.
 * cabinPaidSummaryContent passes its arguments straight to CabinPaidSummary. updateDetailsContent
 * stacks release notes, download progress and an error message. Each of those three parts appears
 * only when its own condition holds.
 */
package com.belvito.rcpricecheck.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.belvito.rcpricecheck.data.api.CabinFareData
import com.belvito.rcpricecheck.data.export.formatMoney
import com.belvito.rcpricecheck.data.update.UpdateInfo

/** Card content with the amount paid for a cabin and a button to start editing it. */
internal fun cabinPaidCardContent(
    data: CabinFareData,
    currency: String?,
    isEditing: Boolean,
    onStartEdit: () -> Unit,
): @Composable () -> Unit = {
    Column(
        modifier = Modifier
            .padding(start = 14.dp, top = 12.dp, end = 4.dp, bottom = 14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The text column has weight 1f, so it takes all the width the 32dp edit button leaves and
        // keeps the button at the end of the row.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "YOU PAID",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall
                )
                // The currency is passed on as given, which may be null; how it is rendered is
                // left to formatMoney.
                Text(
                    text = formatMoney(currency, data.totalPaid, 2),
                    style = MaterialTheme.typography.headlineMedium
                )
            }
            // Disabled while an edit is already in progress.
            val currEditing = isEditing
            val onEditClick = onStartEdit
            // While isEditing is true the button ignores taps, so onStartEdit cannot fire twice
            // for one edit. Setting isEditing back to false is the caller's job, and the caller
            // must then build a new lambda.
            IconButton(
                onClick = onEditClick,
                modifier = Modifier.size(32.dp),
                enabled = !currEditing,
                content = { Icon(Icons.Default.Edit, contentDescription = "Edit") }
            )
        }
        HorizontalDivider(
            Modifier.padding(
                start = 0.dp,
                top = 10.dp,
                end = 8.dp,
                bottom = 4.dp
            ),
            color = MaterialTheme.colorScheme.outline
        )
        // The boolean allows only these two texts, so there is no separate wording for an unknown
        // gratuity state.
        val gratuitiesText = if (data.gratuitiesPrepaid) "Includes pre-paid gratuities" else "Gratuities not included"
        Text(
            text = gratuitiesText,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/** Re-runs the cabin paid summary with the given arguments. */
internal fun cabinPaidSummaryContent(
    data: CabinFareData,
    currency: String?,
    isEditing: Boolean,
    onStartEdit: () -> Unit,
): @Composable () -> Unit = {
    CabinPaidSummary(
        data = data,
        currency = currency,
        isEditing = isEditing,
        onStartEdit = onStartEdit
    )
}

/** Release notes, download progress and an optional error for an available update. */
internal fun updateDetailsContent(
    info: UpdateInfo,
    downloading: Boolean,
    progress: Float?,
    error: String?,
): @Composable () -> Unit = {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        // Notes that are empty or only whitespace hide both the heading and the body. Otherwise
        // the trimmed notes are shown.
        if (info.releaseNotes.isNotBlank()) {
            Text("What's new", style = MaterialTheme.typography.labelLarge)
            // The 200dp height cap combined with verticalScroll keeps long notes from pushing the
            // progress bar and error out of view. The scroll position is remembered across
            // recompositions.
            Text(
                info.releaseNotes.trim(),
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier
                    .heightIn(max = 200.dp)
                    .verticalScroll(rememberScrollState()),
            )
        }
        // A null progress is drawn as 0. The percentage is truncated, not rounded: 0.456 becomes
        // 45.6, and toInt gives "45%".
        if (downloading) {
            LinearProgressIndicator(
                progress = { progress ?: 0f },
                modifier = Modifier.fillMaxWidth(),
            )
            Text(
                "Downloading… ${((progress ?: 0f) * 100).toInt()}%",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall
            )
        }
        // The error check does not depend on downloading, so an error can appear under a running
        // progress bar.
        if (error != null) {
            Text(error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
    }
}
