/*
 * Drives RCRepository sign-in and booking loads against CruiseServer under Robolectric. setUp
 * resets the repository's shared state and starts the server before each test, and tearDown stops
 * it, so a session or cache from one test does not leak into the next. The tests cover what a
 * sign-in saves, a refused login, signing in again after tokens expire, a retried server error and
 * a load with no saved login.
 */
package com.belvito.rcpricecheck.data.repository

import androidx.test.core.app.ApplicationProvider
import com.belvito.rcpricecheck.CC_EMAIL
import com.belvito.rcpricecheck.CC_PASSWORD
import com.belvito.rcpricecheck.RC_EMAIL
import com.belvito.rcpricecheck.RC_PASSWORD
import com.belvito.rcpricecheck.data.local.CredentialManager
import com.belvito.rcpricecheck.startStandIns
import com.belvito.rcpricecheck.util.signInFailureMessage
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.CruiseServer

@RunWith(RobolectricTestRunner::class)
class AccountApiTest {
    private lateinit var server: CruiseServer
    private lateinit var repository: RCRepository

    @Before
    fun setUp() {
        server = startStandIns()
        repository = RCRepository(ApplicationProvider.getApplicationContext())
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun signInSavesTheLoginAndLoyaltyNumber() = runBlocking {
        assertTrue(repository.loginRC(RC_EMAIL, RC_PASSWORD).isSuccess)
        val saved = CredentialManager(ApplicationProvider.getApplicationContext())
        assertEquals(RC_EMAIL, saved.prefs.getString("rc_email", null))
        assertEquals("312456789", saved.loyaltyNumber)
        assertEquals("Rivera", saved.getUserLastName(true))
    }

    @Test
    fun wrongPasswordSavesNothingAndSaysSo() = runBlocking {
        val result = repository.loginRC(RC_EMAIL, "wrong")
        assertTrue(result.exceptionOrNull() is LoginRefusedException)
        // A refused sign-in leaves no email behind, so later loads cannot reuse the wrong login.
        assertNull(repository.credentialManager.prefs.getString("rc_email", null))
        assertEquals(
            "Royal Caribbean didn't accept this e-mail and password. Check them and try again.",
            signInFailureMessage("Royal Caribbean", result.exceptionOrNull(), false, true)
        )
        // An account of the other line is refused too.
        assertTrue(repository.loginCelebrity(RC_EMAIL, RC_PASSWORD).exceptionOrNull() is LoginRefusedException)
    }

    @Test
    fun bothLinesLoadWithTheSavedLoginsAndSignInAgainWhenTheTokenExpires() = runBlocking {
        repository.loginRC(RC_EMAIL, RC_PASSWORD)
        repository.loginCelebrity(CC_EMAIL, CC_PASSWORD)
        // The server invalidates both tokens, so the first line's load has to sign in again from
        // its saved login.
        server.expireTokens()
        // No session in memory: the saved login is used.
        RCRepository.celebToken = null
        // Both loads run concurrently on the runBlocking thread and interleave at their suspension
        // points.
        val rc = async { repository.getRCBookings() }
        val celeb = async { repository.getCelebrityBookings() }
        assertEquals(listOf("4817265", "5529013", "6104388"), rc.await().getOrThrow().map { it.reservationId })
        assertEquals(listOf("8830412"), celeb.await().getOrThrow().map { it.reservationId })
        // The loaded list is also kept in the companion cache, which other code reads.
        assertEquals(listOf("8830412"), RCRepository.cachedCelebBookings.map { it.reservationId })
        repository.fetchShipNames()
        assertEquals("Wonder of the Seas", repository.resolveShipName("WN"))
    }

    @Test
    fun transientServerErrorIsRetriedAndReported() = runBlocking {
        repository.loginRC(RC_EMAIL, RC_PASSWORD)
        server.failNext("/royal/profileBookings", 1)
        // UNDISPATCHED starts collecting at once, before getRCBookings runs, so the retry event
        // cannot be emitted before anyone listens.
        val event = async(start = CoroutineStart.UNDISPATCHED) { RCRepository.networkRetryEvents.first() }
        assertTrue(repository.getRCBookings().isSuccess)
        // One failure on profileBookings causes one retry for a server error, after which the load
        // succeeds.
        assertEquals(NetworkRetryEvent(NetworkRetryReason.SERVER_ERROR, 1), event.await())
    }

    @Test
    fun noSavedLoginFailsWithoutCallingTheServer() = runBlocking {
        assertTrue(repository.getCelebrityBookings().exceptionOrNull() is NoSavedLoginException)
    }
}
