/*
 * Startup activity: it shows the splash screen, asks for notification permission on Android 13 and
 * later, and opens the encrypted preferences. It then brings the background price-check schedule
 * in line with those preferences and picks the first screen from the saved credentials. Finally it
 * hands that choice to the Compose navigation host.
 */
package com.belvito.rcpricecheck

import android.Manifest
import android.os.Build
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

import com.belvito.rcpricecheck.ui.theme.RCPriceCheckTheme
import com.belvito.rcpricecheck.navigation.AppNavigation
import com.belvito.rcpricecheck.worker.PriceCheckWorker

class MainActivity : ComponentActivity() {

    /**
     * The callback is empty, so the grant or denial is not acted on here. Registering in a field
     * initializer meets the rule that launchers are registered before the activity reaches
     * STARTED.
     */
    val requestNotificationPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen API requires this call before super.onCreate.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Android 13+ needs the POST_NOTIFICATIONS permission at runtime
        // before the app's notifications can be shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestNotificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }

        // Preference names are encrypted with deterministic AES256_SIV so the same name can be
        // looked up again, and values are encrypted with AES256_GCM. Both use a master key that
        // getOrCreate fetches from the Android Keystore, creating it on first run.
        val prefs = EncryptedSharedPreferences.create(
            "rc_secure_prefs",
            MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
            this,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )

        // Bring the background price check schedule in line with the saved preferences.
        PriceCheckWorker.syncSchedulingWithPrefs(this)

        // Skip Settings if credentials are already saved
        val startDest = if ((prefs.getString("rc_email", null) != null && prefs.getString("rc_password", null) != null) ||
            (prefs.getString("cc_email", null) != null && prefs.getString("cc_password", null) != null)
        ) "dashboard" else "settings"

        // The start screen is "dashboard" only when both values of at least one pair (rc_email
        // with rc_password, or cc_email with cc_password) are saved. A saved rc_email without
        // rc_password, and no cc pair, leads to "settings".
        setContent {
            RCPriceCheckTheme(false) {
                AppNavigation(startDest)
            }
        }
    }
}
