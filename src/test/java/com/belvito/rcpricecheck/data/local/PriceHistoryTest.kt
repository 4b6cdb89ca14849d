/*
 * Exercises the price history file behind AppDatabase through mergePriceRecords and through
 * RemoveSeriesAction with the cabin product code. Each test builds its own AppDatabase on the test
 * application. prices() lists the stored records in file order as reservation/product=price.
 */
package com.belvito.rcpricecheck.data.local

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PriceHistoryTest {

    private val db = AppDatabase(ApplicationProvider.getApplicationContext())
    private val dao = db.priceRecordDao

    /**
     * The product code doubles as the name, and at fills both the first slot and the timestamp.
     */
    private fun point(res: String, code: String, price: Double, at: Long) =
        PriceRecord(at, res, code, code, price, "USD", at)

    private fun prices() = dao.readAllOrNull()!!.map { "${it.reservationId}/${it.productCode}=${it.price}" }

    @Suppress("UNCHECKED_CAST")
    private fun removeCabinSeries(reservationId: String) = runBlocking {
        // Casts the action to a suspend block and runs it on Dispatchers.IO. The result is the
        // number of removed records, or −1 when the file cannot be read or written.
        withContext(Dispatchers.IO, RemoveSeriesAction(db, reservationId, null, 0) as suspend CoroutineScope.() -> Any?)
    }

    @Test
    fun mergeStoresOnlyPriceChangesAndLeavesAnUnreadableFileAlone() {
        runBlocking {
            db.mergePriceRecords(listOf(point("R1", "DRINK", 100.0, 1), point("R1", "WIFI", 50.0, 1)))
            // DRINK at 100 and WIFI at 50 repeat their last price and are skipped. Only DRINK's
            // move to 120 is added, which gives three records.
            db.mergePriceRecords(listOf(point("R1", "DRINK", 100.0, 2), point("R1", "DRINK", 120.0, 3), point("R1", "WIFI", 50.0, 3)))
        }
        assertEquals(listOf("R1/DRINK=100.0", "R1/WIFI=50.0", "R1/DRINK=120.0"), prices())

        dao.file.baseFile.writeText("not a price list")
        runBlocking { db.mergePriceRecords(listOf(point("R1", "DRINK", 90.0, 4))) }
        assertEquals("not a price list", dao.file.baseFile.readText())
    }

    @Test
    fun removingCabinRecordsTakesOnlyThatReservationsCabinPoints() {
        dao.writeAll(listOf(point("R1", "__cabin__", 2000.0, 1), point("R1", "DRINK", 100.0, 1),
            point("R2", "__cabin__", 3000.0, 1), point("R1", "__cabin__", 1900.0, 2)))
        // Both R1 cabin points are removed, so the count is 2; a second call finds none and
        // returns 0.
        assertEquals(2, removeCabinSeries("R1"))
        assertEquals(listOf("R1/DRINK=100.0", "R2/__cabin__=3000.0"), prices())
        assertEquals(0, removeCabinSeries("R1"))
    }

    @Test
    fun removingCabinRecordsReportsMinusOneWhenTheFileCantBeReadOrWritten() {
        dao.file.baseFile.writeText("[{broken")
        assertEquals(-1, removeCabinSeries("R1"))

        dao.writeAll(listOf(point("R1", "__cabin__", 2000.0, 1)))
        // A non-empty directory where the pending copy goes makes the write fail.
        File(dao.file.baseFile.path + ".new").mkdirs()
        File(dao.file.baseFile.path + ".new", "x").writeText("")
        assertEquals(-1, removeCabinSeries("R1"))
        assertEquals(listOf("R1/__cabin__=2000.0"), prices())
    }
}
