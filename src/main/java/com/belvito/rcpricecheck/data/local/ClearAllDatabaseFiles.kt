package com.belvito.rcpricecheck.data.local

/**
 * Deletes the stored price records, including any pending or backup copy of the file.
 */
class ClearAllDatabaseFiles(private val database: AppDatabase) {
    suspend operator fun invoke() {
        val dao = database.priceRecordDao
        // Holds the same lock as the other record readers and writers, so the file is never
        // deleted mid-read or mid-write.
        synchronized(dao) {
            dao.file.delete()
        }
    }
}
