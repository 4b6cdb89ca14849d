/*
 * Suspend helpers that run UI actions from coroutines: one waits for a reset job before running a
 * block, one shows the text context menu between its show and hide callbacks, one copies text to
 * the clipboard and confirms with a snackbar, and one builds an iCalendar document from the view
 * model's selected cruises. That document is written to a file on the IO dispatcher and offered
 * through a share chooser, with a snackbar if no file comes back.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package androidx.compose.foundation.gestures

import android.content.ClipData
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.text.contextmenu.modifier.TextContextMenuToolbarHandlerNode
import androidx.compose.foundation.text.contextmenu.provider.TextContextMenuProvider
import androidx.compose.material3.SnackbarHostState
import androidx.compose.ui.platform.Clipboard
import androidx.compose.ui.platform.toClipEntry
import com.belvito.rcpricecheck.data.export.IcsBuilder
import com.belvito.rcpricecheck.data.local.writeCruiseExport
import com.belvito.rcpricecheck.ui.viewmodel.ExportCruisesViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.awaitResetThenRun(
    resetJob: Job,
    block: suspend CoroutineScope.() -> Unit
) {
    // join suspends until resetJob finishes, whether it completes, fails or is cancelled, so block
    // never overlaps the reset.
    resetJob.join()

    block()
}

internal suspend fun showTextContextMenuOnLongPress(node: TextContextMenuToolbarHandlerNode, provider: TextContextMenuProvider) {
    // The finally keeps onShow and onHide paired even if showing throws or the coroutine is
    // cancelled.
    try {
        node.onShow?.invoke()
        provider.showTextContextMenu(node)
    } finally {
        node.onHide?.invoke()
    }
}

internal suspend fun copyCruiseDetails(clipboard: Clipboard, text: String, state: SnackbarHostState) {
    clipboard.setClipEntry(ClipData.newPlainText("Cruise details", text).toClipEntry())
    state.showSnackbar(message = "Copied to clipboard")
}

internal suspend fun shareCruiseCalendar(
    model: ExportCruisesViewModel,
    context: Context,
    state: SnackbarHostState
) {
    // The stamp is formatted in UTC, so a time of 14:05:09 UTC ends in T140509Z.
    val generatedAt = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
    val selectedCruises = model._state.value.selectedCruises
    val fields = model._state.value.fields
    // Every line ends in CRLF; with no selected cruises the result is only the header followed by
    // END:VCALENDAR.
    val content = selectedCruises.joinToString(
        separator = "",
        prefix = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//Example Labs//RCPriceCheck//EN\r\nCALSCALE:GREGORIAN\r\nMETHOD:PUBLISH\r\n",
        postfix = "END:VCALENDAR\r\n"
    ) {
        IcsBuilder.events(it, fields).joinToString(separator = "") { ev ->
            buildString {
                append("BEGIN:VEVENT\r\n")
                append("UID:${ev.uid}\r\n")
                append("DTSTAMP:$generatedAt\r\n")
                // All-day events take precedence over timed ones
                when {
                    ev.dateStart != null -> {
                        append("DTSTART;VALUE=DATE:${IcsBuilder.D.format(ev.dateStart)}\r\n")
                        // An all-day event with no end gets the next day as its DTEND.
                        val end = ev.dateEnd ?: ev.dateStart.plusDays(1) // exclusive
                        append("DTEND;VALUE=DATE:${IcsBuilder.D.format(end)}\r\n")
                    }

                    ev.start != null -> {
                        append("DTSTART:${IcsBuilder.DT.format(ev.start)}\r\n")
                        // A timed event starting at 10:00 with no end gets 11:00.
                        val end = ev.end ?: ev.start.plusHours(1)
                        append("DTEND:${IcsBuilder.DT.format(end)}\r\n")
                    }
                }
                append("SUMMARY:${IcsBuilder.escape(ev.summary)}\r\n")
                // Null or blank location and description lines are left out.
                ev.location?.takeIf { it.isNotBlank() }?.let { append("LOCATION:${IcsBuilder.escape(it)}\r\n") }
                ev.description?.takeIf { it.isNotBlank() }?.let { append("DESCRIPTION:${IcsBuilder.escape(it)}\r\n") }
                append("END:VEVENT\r\n")
            }
        }
    }

    val file = withContext(Dispatchers.IO) {
        writeCruiseExport(context, content)
    }
    // A null result from writeCruiseExport takes the snackbar branch.
    if (file != null) {
        context.startActivity(
            Intent.createChooser(
                Intent(Intent.ACTION_SEND).apply {
                    type = "text/calendar"
                    putExtra(Intent.EXTRA_STREAM, file)
                    putExtra(Intent.EXTRA_SUBJECT, "My cruise calendar")
                    // The read grant lets the chosen app open the shared stream.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                },
                "Export calendar"
            )
        )
    } else {
        state.showSnackbar(message = "Couldn't create the calendar file")
    }
}
