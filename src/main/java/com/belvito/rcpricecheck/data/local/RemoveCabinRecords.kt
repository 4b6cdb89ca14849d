package com.belvito.rcpricecheck.data.local

/**
 * Removes the cached cabin records. Returns the number of records removed (0 = nothing cached),
 * or -1 when the records can't be read, written or still show up after the write.
 */
suspend fun AppDatabase.removeCabinRecords(reservationId: String): Int =
    with(priceRecordDao) {
        synchronized(this) {
            readAllOrNull()?.let { existing ->
                val filtered = existing.filter {
                    // Only this reservation's cabin records are removed. Its price history stays.
                    !(it.reservationId == reservationId && it.productCode == "__cabin__")
                }
                val removed = existing.size - filtered.size
                if (removed > 0) {
                    val written = writeAll(filtered)
                    // Re-read the file to confirm the removed records are really gone.
                    if (!written) -1
                    else {
                        val reread = readAllOrNull()
                        if (reread == null || reread.any {
                                it.reservationId == reservationId && it.productCode == "__cabin__"
                            }) -1
                        else removed
                    }
                } else removed
            } ?: -1  // no readable records
        }
    }
