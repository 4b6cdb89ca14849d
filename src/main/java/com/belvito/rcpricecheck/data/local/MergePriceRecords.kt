package com.belvito.rcpricecheck.data.local

/**
 * Appends every point of [points] whose price differs from the latest stored price for the same
 * (reservationId, productCode), then prunes and saves the history.
 */
internal suspend fun AppDatabase.mergePriceRecords(points: List<PriceRecord>) {
    // The whole read-compare-write runs under the dao lock, so concurrent merges can't lose each
    // other's points.
    val dao = priceRecordDao
    synchronized(dao) {
        if (points.isEmpty()) return
        // An unreadable history is left alone rather than overwritten with only the new points.
        val existing = dao.readAllOrNull() ?: return

        val latestPerProduct = HashMap<Pair<String, String>, PriceRecord>()
        for (r in existing) {
            val k = r.reservationId to r.productCode
            val prev = latestPerProduct[k]
            // On equal timestamps the record seen first stays the latest.
            if (prev == null || r.timestamp > prev.timestamp) {
                latestPerProduct[k] = r
            }
        }

        var anyChange = false
        for (p in points) {
            val k = p.reservationId to p.productCode
            val latest = latestPerProduct[k]
            // Only a price change is stored. For example, with a latest price of 100, an incoming
            // 100 is skipped and 120 is added.
            if (latest != null && latest.price == p.price) continue
            existing.add(p)
            // An older point is still stored but does not replace the latest, so later points
            // compare against the newest price.
            if (latest == null || p.timestamp > latest.timestamp) {
                latestPerProduct[k] = p
            }
            anyChange = true
        }
        if (anyChange) {
            // The file is written only when something was added.
            dao.writeAll(PriceRecordDao.prune(existing))
        }
    }
}
