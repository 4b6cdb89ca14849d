package com.belvito.rcpricecheck.data.local

import android.content.Context
import android.util.AtomicFile
import com.google.gson.Gson
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

/**
 * The price history file: every [PriceRecord] as one JSON array. Callers hold the dao's lock
 * (synchronized on the dao) around each read-modify-write.
 */
class PriceRecordDao(context: Context) {
    // An AtomicFile, so a write lands whole or not at all, and delete() also removes its pending
    // and backup copies.
    val file = AtomicFile(File(context.filesDir, "price_history.json"))
    private val gson = Gson()

    /** All records, an empty list when there is no file yet, or null when it can't be read. */
    fun readAllOrNull(): ArrayList<PriceRecord>? = try {
        // fromJson gives null for an empty file, which is read as an empty history.
        file.openRead().bufferedReader().use { gson.fromJson(it, Array<PriceRecord>::class.java) }
            ?.toCollection(ArrayList()) ?: ArrayList()
    } catch (e: FileNotFoundException) {
        // A file that was never written is an empty history, not a failure.
        ArrayList()
    } catch (e: Exception) {
        // Bad JSON or an I/O error gives null, so an unreadable file is never taken for an empty
        // history.
        null
    }

    /** Replaces the file with [records]; false when it can't be written. */
    fun writeAll(records: List<PriceRecord>): Boolean {
        var out: FileOutputStream? = null
        return try {
            // The write goes to a separate file, and the old file stays readable until
            // finishWrite.
            out = file.startWrite()
            out.write(gson.toJson(records).toByteArray())
            file.finishWrite(out)
            true
        } catch (e: Exception) {
            // out is still null when startWrite itself threw. failWrite drops the partial write
            // and keeps the previous file.
            file.failWrite(out)
            false
        }
    }

    companion object {
        /** Points kept per (reservationId, productCode) series; the oldest go first. */
        const val MAX_POINTS_PER_SERIES = 500

        /** Keeps the newest [MAX_POINTS_PER_SERIES] points of each series, oldest first. */
        fun prune(records: List<PriceRecord>): List<PriceRecord> =
            records.groupBy { it.reservationId to it.productCode }.values
                .flatMap { series -> series.sortedBy { it.timestamp }.takeLast(MAX_POINTS_PER_SERIES) }
                .sortedBy { it.timestamp }
    }
}
