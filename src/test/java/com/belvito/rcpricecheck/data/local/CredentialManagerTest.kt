/*
 * Checks that CredentialManager persists a login, a user name and a cabin fare in encrypted
 * preferences. Values are written through one instance and read through a fresh one, and the raw
 * preferences file is then searched for plain text. AndroidKeyStoreStub is installed before each
 * test because Robolectric supplies no Android keystore for the encryption keys.
 */
package com.belvito.rcpricecheck.data.local

import android.content.Context
import androidx.core.content.edit
import androidx.test.core.app.ApplicationProvider
import com.belvito.rcpricecheck.data.api.CabinFareData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.AndroidKeyStoreStub

@RunWith(RobolectricTestRunner::class)
class CredentialManagerTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun keystore() = AndroidKeyStoreStub.install()

    @Test
    fun loginIsSavedEncryptedAndReadBack() {
        val fare = CabinFareData(2400.0, 300.0, 150.0, isRefundable = false, allIncluded = true, gratuitiesPrepaid = true)
        CredentialManager(context).run {
            prefs.edit { putString("rc_email", "ann@example.com"); putString("rc_password", "s3cret!") }
            setUserName("Ann", "Lee", true)
            setCabinFareData("R1", fare)
        }

        val reopened = CredentialManager(context)
        assertEquals("ann@example.com", reopened.email)
        assertEquals("s3cret!", reopened.prefs.getString("rc_password", null))
        assertEquals("Lee", reopened.getUserLastName(true))
        // Comparing the whole CabinFareData shows that every field, including the three flags,
        // survives the round trip.
        assertEquals(fare, reopened.getCabinFareData("R1"))
        // On disk neither key nor value is plain text.
        val raw = context.getSharedPreferences("rc_secure_prefs", Context.MODE_PRIVATE).all.toString()
        assertFalse(raw.contains("s3cret!") || raw.contains("rc_email"))
    }
}
