/*
 * Writes the calendar text to exports/cruises.ics in the cache directory, overwriting any earlier
 * file. It returns a FileProvider URI, or null when any step throws.
 */
package com.belvito.rcpricecheck.data.local

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

suspend fun writeCruiseExport(
    context: Context,
    icsContent: String
): Uri? = try {
    val dir  = File(context.cacheDir, "exports").also { it.mkdirs() }
    val file = File(dir, "cruises.ics")
    file.writeText(icsContent)
    FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
} catch (e: Exception) { null }
