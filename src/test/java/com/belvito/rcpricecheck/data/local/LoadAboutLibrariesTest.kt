/*
 * Loads the bundled library list with LoadAboutLibraries inside runBlocking, since the loader
 * suspends. It checks the list's order, one entry's details and the licence set.
 */
package com.belvito.rcpricecheck.data.local

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoadAboutLibrariesTest {

    @Test
    fun shippedLibrariesLoadByNameWithTheirLicences() = runBlocking {
        val libs = LoadAboutLibraries(ApplicationProvider.getApplicationContext())!!
        val names = libs.libraries.map { it.name }
        assertEquals(names.sortedWith(String.CASE_INSENSITIVE_ORDER), names)
        val retrofit = libs.libraries.single { it.uniqueId == "com.squareup.retrofit2:retrofit" }
        assertEquals("Retrofit" to "3.0.0", retrofit.name to retrofit.artifactVersion)
        assertEquals(listOf("Apache-2.0"), retrofit.licenses.map { it.spdxId })
        // The top-level licence set must hold exactly the licences the libraries use, with none
        // extra and none missing.
        assertEquals(libs.licenses, libs.libraries.flatMap { it.licenses }.toSet())
    }
}
