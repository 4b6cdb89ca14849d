package com.belvito.rcpricecheck

import android.content.Context
import androidx.core.content.FileProvider
import androidx.core.content.edit
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import com.belvito.rcpricecheck.data.local.AppDatabase
import com.belvito.rcpricecheck.data.local.CredentialManager
import com.belvito.rcpricecheck.data.repository.RCRepository
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import stubs.AndroidKeyStoreStub
import stubs.CruiseServer

/** The stand-in server's accounts (stubs/data/cruises.json). */
const val RC_EMAIL = "alex.rivera@example.com"
const val RC_PASSWORD = "Anchors-Aweigh-1"
const val CC_EMAIL = "jordan.blake@example.com"
const val CC_PASSWORD = "Santorini-Sunset-2"

/**
 * Registers the keystore stand-in, starts the stand-in server and points the app at it, and
 * forgets what the repository keeps in memory from an earlier test.
 */
fun startStandIns(): CruiseServer {
    // Registered first, before anything encrypts or reads saved logins.
    AndroidKeyStoreStub.install()
    // The repository is shared by the whole process, so tokens, caches and ship names from an
    // earlier test would otherwise carry over; each test starts signed out with nothing cached.
    RCRepository.rcToken = null
    RCRepository.rcAccountId = null
    RCRepository.celebToken = null
    RCRepository.celebAccountId = null
    RCRepository.cachedRCBookings = emptyList()
    RCRepository.cachedCelebBookings = emptyList()
    RCRepository.cachedPriceOutputs.clear()
    RCRepository.shipNames.clear()
    // The price history store is one per process; each test's application has its own files.
    AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    // So does the view model factory keep the first test's application.
    AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    // And FileProvider the first test's folders.
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    // baseUrl is set from the started server, so the app calls this test's server.
    return CruiseServer().start().also { RCRepository.baseUrl = it.baseUrl }
}

/** Saves a line's login the way a successful sign-in does, without signing in. */
fun saveLogin(context: Context, isRC: Boolean) = CredentialManager(context).prefs.edit {
    putString(if (isRC) "rc_email" else "cc_email", if (isRC) RC_EMAIL else CC_EMAIL)
    putString(if (isRC) "rc_password" else "cc_password", if (isRC) RC_PASSWORD else CC_PASSWORD)
}

/**
 * Starts the stand-ins before [activity] launches, runs [setUp] on the server with the test's
 * method name (a saved login, a hook), and stops the server after the test.
 */
fun standInsBefore(activity: TestRule, setUp: CruiseServer.(String) -> Unit): RuleChain =
    RuleChain.outerRule(TestRule { base, description ->
        object : Statement() {
            override fun evaluate() {
                val server = startStandIns()
                try {
                    // Runs with the server as receiver, before the activity starts.
                    server.setUp(description.methodName)
                    base.evaluate()
                } finally {
                    // In finally, so a failing test still stops its server.
                    server.stop()
                }
            }
        }
    }).around(activity)
