/*
 * Robolectric tests of the settings screen as MainActivity shows it when no login is saved.
 * signInRc fills the first line's form and presses "Save & verify". The tests then read what
 * CredentialManager stored: the login and loyalty number, the per-line notification keys that fall
 * back to a global switch, and the minimum savings. Log-out is checked by seeding logins, both
 * tokens and a price history, then confirming that each is cleared after the main thread runs.
 */
package com.belvito.rcpricecheck.ui.screens

import android.content.Context
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.core.content.edit
import androidx.test.core.app.ApplicationProvider
import com.belvito.rcpricecheck.MainActivity
import com.belvito.rcpricecheck.RC_EMAIL
import com.belvito.rcpricecheck.RC_PASSWORD
import com.belvito.rcpricecheck.data.local.AppDatabase
import com.belvito.rcpricecheck.data.local.CredentialManager
import com.belvito.rcpricecheck.data.repository.RCRepository
import com.belvito.rcpricecheck.saveLogin
import com.belvito.rcpricecheck.standInsBefore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.CruiseServer

/** Settings as a fresh start shows it: MainActivity against the stand-in server, no login saved. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    /**
     * Set in the setup block, which runs with the server as its receiver.
     */
    private var server: CruiseServer? = null
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = standInsBefore(compose) { name ->
        server = this
        // The global switch the per-line ones fall back to until they are written.
        if (name.contains("Notifications")) {
            // Only tests whose name contains "Notifications" get the global switch on; the others
            // start with it unset.
            CredentialManager(context).prefs.edit { putBoolean("notifications_enabled", true) }
        }
    }


    /**
     * Exact text match, polled for up to 10 seconds.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** The Royal Caribbean field (the first of the two lines) with this label. */
    private fun rcField(label: String): SemanticsNodeInteraction =
        compose.onAllNodes(hasSetTextAction() and hasText(label))[0].performScrollTo()

    /**
     * Both lines' forms share labels, so the fields and the button are taken at index 0, the Royal
     * Caribbean form.
     */
    private fun signInRc(password: String) {
        waitForText("Save & verify")
        rcField("Email").performTextInput(RC_EMAIL)
        rcField("Password").performTextInput(password)
        compose.onAllNodesWithText("Save & verify")[0].performScrollTo().performClick()
    }

    @Test
    fun signingInSavesTheLoginAndLoyaltyNumberThenBackOpensTheDashboard() {
        signInRc(RC_PASSWORD)
        waitForText("Login successful!")
        val saved = CredentialManager(context)
        // The password is read straight from the preferences under "rc_password", alongside the
        // saved email.
        assertEquals(RC_EMAIL to RC_PASSWORD, saved.email to saved.prefs.getString("rc_password", null))
        // Verifying the login also stored the account's loyalty number, which the screen shows
        // too.
        assertEquals("312456789", saved.loyaltyNumber)
        compose.onNodeWithText("312456789").assertExists()

        // Going back from settings after a login lands on the dashboard.
        compose.onNodeWithContentDescription("Back").performClick()
        // The dashboard lists the account's bookings.
        waitForText("Wonder of the Seas")
    }

    @Test
    fun aWrongPasswordShowsTheFriendlyFailureAndSavesNothing() {
        signInRc("not-the-password")
        // A rejected login shows this message, and no email is stored.
        waitForText("Royal Caribbean didn't accept this e-mail and password. Check them and try again.")
        assertEquals("", CredentialManager(context).email)
    }

    @Test
    fun turningOffRcPriceDropNotificationsIsWhatTheWorkerReads() {
        waitForText("Save & verify")
        val prefs = CredentialManager(context).prefs
        // The worker's reading: the per-line key, else the global "notifications_enabled".
        fun workerReads(key: String) = if (prefs.contains(key)) prefs.getBoolean(key, false) else prefs.getBoolean("notifications_enabled", false)
        // The global switch is on and the per-line key is unset, so the fallback reads true.
        assertTrue(workerReads("rc_price_drop_notifs"))

        compose.onAllNodesWithText("Price-drop notifications")[0].performScrollTo().performClick()
        rcField("Minimum savings to alert ($)").performTextInput("25")
        // Lets the toggle and the text entry finish writing preferences before they are read.
        compose.waitForIdle()

        // Only the Royal Caribbean key was written; the other line still falls back to the global
        // true.
        assertFalse(workerReads("rc_price_drop_notifs"))
        assertTrue(workerReads("cc_price_drop_notifs"))
        // The typed "25" is stored as the float 25.
        assertEquals(25f, prefs.getFloat("rc_min_savings_alert", 0f))
    }

    @Test
    fun logOutClearsLoginsSessionsAndPriceHistory() {
        waitForText("Save & verify")
        // Saves both lines' logins so that log-out has both to clear.
        saveLogin(context, true)
        saveLogin(context, false)
        RCRepository.rcToken = "token"
        RCRepository.celebToken = "token"
        val history = AppDatabase.getInstance(context).priceRecordDao
        // Writes a price history so the later check that its file is gone tests the clearing.
        history.writeAll(emptyList())
        val priceDropSwitch = { compose.onAllNodesWithText("Price-drop notifications")[0].performScrollTo() }
        // Without the global switch this test starts off, so the click turns it on.
        priceDropSwitch().performClick().assertIsOn()

        compose.onNodeWithText("Log out and clear all data").performScrollTo().performClick()
        // Confirms in the dialog that follows.
        compose.onNodeWithText("Clear").performClick()
        // The clearing ends on the main thread, which runs only while the test waits for idle.
        compose.waitUntil(5_000) { compose.waitForIdle(); RCRepository.celebToken == null }

        // What MainActivity reads to choose its start: no login, so the next start is Settings.
        val prefs = CredentialManager(context).prefs
        // Checks one key from each line: the Royal Caribbean email and the second line's password.
        assertEquals(null to null, prefs.getString("rc_email", null) to prefs.getString("cc_password", null))
        assertNull(RCRepository.rcToken ?: RCRepository.celebToken)
        // The history's backing file must be deleted, not just emptied.
        assertFalse(history.file.baseFile.exists())
        // The screen shows the switch as the daily check now reads it: off, as on a fresh start.
        priceDropSwitch().assertIsOff()
    }
}
