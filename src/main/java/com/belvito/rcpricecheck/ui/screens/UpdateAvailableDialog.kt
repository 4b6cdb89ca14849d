package com.belvito.rcpricecheck.ui.screens

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.belvito.rcpricecheck.data.update.UpdateInfo

/**
 * The release found on the server, with its notes: update now (download with progress, then
 * install), open the release page, or skip this version. In notify-only mode the app doesn't
 * download; the release page is the way to update.
 */
@Composable
fun UpdateAvailableDialog(
    info: UpdateInfo,
    notifyOnly: Boolean,
    progress: Float?,
    error: String?,
    onUpdateNow: () -> Unit,
    onOpenReleasePage: () -> Unit,
    onSkip: () -> Unit,
    onDismiss: () -> Unit,
) {
    // A non-null progress, including 0f, means a download has started.
    val downloading = progress != null
    // Tapping outside or pressing back calls onDismiss, the same as Later.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Version ${info.versionName} is available") },
        text = updateDetailsContent(info, downloading, progress, error),
        confirmButton = {
            if (notifyOnly) {
                TextButton(onClick = onDismiss) { Text("Later") }
            } else {
                // Disabled during a running download. After an error it is enabled again and acts
                // as a retry.
                TextButton(onClick = onUpdateNow, enabled = !downloading || error != null) { Text("Update now") }
            }
        },
        dismissButton = { UpdateAvailableDialogLambda(downloading && error == null, onOpenReleasePage, onSkip)() },
    )
}
