package com.belvito.rcpricecheck.data.local

// Returns all price history records for a reservation.
suspend fun AppDatabase.findSeriesRecords(reservationId: String): List<PriceRecord> =
    with(priceRecordDao) {
        // An unreadable file yields an empty list, the same as no history.
        val records = synchronized(this) { readAllOrNull() ?: ArrayList() }
        records.filter { it.reservationId == reservationId }
    }
