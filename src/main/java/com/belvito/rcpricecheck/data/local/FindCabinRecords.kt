package com.belvito.rcpricecheck.data.local

// Returns all cached cabin records for a reservation, sorted oldest-first.
suspend fun AppDatabase.findCabinRecords(reservationId: String): List<PriceRecord> =
    with(priceRecordDao) {
        // Filtering and sorting run outside the lock, on the list already read.
        val records = synchronized(this) { readAllOrNull() ?: ArrayList() }
        records
            .filter { it.reservationId == reservationId && it.productCode == "__cabin__" }
            .sortedBy { it.timestamp }
    }
