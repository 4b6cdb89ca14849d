/*
 * Holds the settings screen's state in one StateFlow, seeded from the saved credentials and
 * preferences, and turns each user action into an update of it. Most methods take isRC to pick one
 * of two parallel sets of account fields. Sign-in, loyalty refresh and update actions run in
 * viewModelScope: they first set a busy flag and clear the old message, then await the repository
 * or update manager, then replace the flag with the result or an error text. Plain switches and
 * numbers write to the credential store first and then mirror into the state, so the state never
 * shows a value that was not saved.
 */
package com.belvito.rcpricecheck.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.belvito.rcpricecheck.data.local.ClearAllDatabaseFiles
import com.belvito.rcpricecheck.data.repository.RCRepository
import com.belvito.rcpricecheck.data.repository.SessionClearer
import com.belvito.rcpricecheck.data.update.UpdateManager
import com.belvito.rcpricecheck.util.friendlyErrorMessage
import com.belvito.rcpricecheck.util.isVpnActive
import com.belvito.rcpricecheck.util.signInFailureMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Builds its own RCRepository and UpdateManager from the application, so nothing needs to be
 * injected.
 */
class SettingsViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = RCRepository(application)
    /**
     * The repository's own credential manager, so values the repository writes during sign-in can
     * be read back here afterwards.
     */
    private val creds = repository.credentialManager
    private val updateManager = UpdateManager(application)

    /**
     * creds and updateManager are declared above this line so they already exist when this
     * initializer calls savedSettings().
     */
    private val _state = MutableStateFlow(
        savedSettings()
    )

    /** The settings as saved, as a fresh start shows them. */
    private fun savedSettings() =
        SettingsState(
            rcEmail = creds.email,
            rcPassword = "",
            rcLoyaltyNumber = creds.loyaltyNumber,
            rcAutoCheck = creds.isAutoCheckEnabled,
            
            celebEmail = creds.celebEmail,
            celebPassword = "",
            celebLoyaltyNumber = creds.celebLoyaltyNumber,
            celebAutoCheck = creds.celebAutoCheck,
            
            rcPriceDropNotifications = creds.rcPriceDropNotifs,
            celebPriceDropNotifications = creds.celebPriceDropNotifs,
            rcCheckinNotifications = creds.rcCheckinNotifs,
            celebCheckinNotifications = creds.celebCheckinNotifs,
            rcMinimumSavingsAlert = creds.rcMinSavingsAlert,
            celebMinimumSavingsAlert = creds.celebMinSavingsAlert,
            showDebugUI = creds.isDebugUiEnabled,
            rcShowLinkedBookings = creds.getRCShowLinkedBookings(),
            celebShowLinkedBookings = creds.getCelebShowLinkedBookings(),
            rcLoyaltyDetail = creds.getLoyaltyDetail(true)?.info,
            rcLoyaltyFetchedAt = creds.getLoyaltyDetail(true)?.fetchedAtMillis,
            
            celebLoyaltyDetail = creds.getLoyaltyDetail(false)?.info,
            celebLoyaltyFetchedAt = creds.getLoyaltyDetail(false)?.fetchedAtMillis,
            selfUpdateSupported = !updateManager.isManagedByPlay,
            updateNotifyOnly = updateManager.prefs.getBoolean("update_notify_only", false)
        )
    
    /**
     * Read-only view for the UI; every change goes through the methods below.
     */
    val state: StateFlow<SettingsState> = _state

    /**
     * Signs in with the e-mail and password currently typed and reports the outcome in
     * rcSaveResult.
     */
    fun saveAndVerifyRC() {
        viewModelScope.launch {
            _state.value = _state.value.copy(rcIsSaving = true, rcSaveResult = null)
            // Read after the flag is set, so the e-mail and password used are the ones shown at
            // the moment of the tap.
            val current = _state.value

            val result = repository.loginRC(current.rcEmail, current.rcPassword)

            // Copies the latest state rather than current, so edits made while the login call was
            // suspended are kept. The loyalty number is read again from creds because sign-in may
            // have changed the stored value.
            _state.value = _state.value.let {
                it.copy(
                    rcIsSaving = false,
                    rcSaveResult = if (result.isSuccess) "Login successful!"
                        else signInFailureMessage(
                            "Royal Caribbean",
                            result.exceptionOrNull(),
                            isVpnActive(getApplication<Application>()),
                            true,
                        ),
                    rcLoyaltyNumber = creds.loyaltyNumber
                )
            }
        }
    }

    /**
     * Same flow as saveAndVerifyRC for the second account, writing the celeb fields.
     */
    fun verifyCelebrity() {
        viewModelScope.launch {
            _state.value = _state.value.copy(celebIsSaving = true, celebSaveResult = null)
            val current = _state.value

            val result = repository.loginCelebrity(current.celebEmail, current.celebPassword)

            _state.value = _state.value.let {
                it.copy(
                    celebIsSaving = false,
                    celebSaveResult = if (result.isSuccess) "Login successful!"
                        else signInFailureMessage(
                            "Celebrity",
                            result.exceptionOrNull(),
                            isVpnActive(getApplication<Application>()),
                            true,
                        ),
                    celebLoyaltyNumber = creds.celebLoyaltyNumber
                )
            }
        }
    }

    /**
     * Fetches loyalty details for one account, caches them with a timestamp and shows them or an
     * error.
     */
    fun refreshLoyaltyInfo(isRC: Boolean) {
        viewModelScope.launch {
            if (isRC) {
                _state.value = _state.value.copy(rcLoyaltyRefreshing = true, rcLoyaltyError = null)
            } else {
                _state.value = _state.value.copy(celebLoyaltyRefreshing = true, celebLoyaltyError = null)
            }

            // Any failure arrives inside the Result, so the flag reset below still runs.
            val result = repository.fetchLoyaltyInfo(isRC)
            val info = result.getOrNull()
            val now = System.currentTimeMillis()
            
            // Persist with timestamp
            if (info != null) {
                // Written off the main thread and only when the fetch succeeded, so a failed
                // refresh never overwrites the cached entry. The key and the JSON come from the
                // account flag and creds.gson.
                withContext(Dispatchers.IO) {
                    val entry = com.belvito.rcpricecheck.data.api.LoyaltyDetailCacheEntry(info, now)
                    creds.prefs.edit().putString(if (isRC) "rc_loyalty_detail" else "cc_loyalty_detail", creds.gson.toJson(entry)).apply()
                }
            }
            
            // On failure the previous detail and fetch time stay on screen and the error text is
            // set. On success exceptionOrNull() is null, so any old error is cleared. For example,
            // a failed refresh leaves rcLoyaltyDetail as it was and sets rcLoyaltyRefreshing back
            // to false.
            _state.value = _state.value.let {
                if (isRC) {
                    it.copy(
                        rcLoyaltyRefreshing = false,
                        rcLoyaltyDetail = info ?: it.rcLoyaltyDetail,
                        rcLoyaltyFetchedAt = if (info != null) now else it.rcLoyaltyFetchedAt,
                        rcLoyaltyError = result.exceptionOrNull()?.let { e -> friendlyErrorMessage("Royal Caribbean", e, isVpnActive(getApplication<Application>())) }
                    )
                } else {
                    it.copy(
                        celebLoyaltyRefreshing = false,
                        celebLoyaltyDetail = info ?: it.celebLoyaltyDetail,
                        celebLoyaltyFetchedAt = if (info != null) now else it.celebLoyaltyFetchedAt,
                        celebLoyaltyError = result.exceptionOrNull()?.let { e -> friendlyErrorMessage("Celebrity", e, isVpnActive(getApplication<Application>())) }
                    )
                }
            }
        }
    }
    /**
     * Runs a manual update check and shows either the update dialog or a message.
     */
    fun checkForUpdates() {
        viewModelScope.launch {
            _state.value = _state.value.copy(updateChecking = true, updateCheckResult = null, updateError = null)
            // A null result means no newer version. That branch shows the message and leaves
            // updateInfo untouched.
            val info = updateManager.checkForUpdate(true)
            // Both branches clear updateChecking. Only the found branch re-reads the notify-only
            // preference, so the dialog reflects the current setting.
            _state.value = _state.value.let {
                if (info != null) {
                    it.copy(
                        updateChecking = false,
                        updateNotifyOnly = updateManager.prefs.getBoolean("update_notify_only", false),
                        updateInfo = info
                    )
                } else {
                    it.copy(
                        updateChecking = false,
                        updateCheckResult = "You're on the latest version (v0.10.2)."
                    )
                }
            }
        }
    }

    /**
     * Closes the update dialog and clears its download progress and error.
     */
    fun onDismissUpdate() {
        _state.value = _state.value.copy(updateInfo = null, updateDownloadProgress = null, updateError = null)
    }

    // E-mail and password stay on screen until verified; sign-in saves them. The loyalty number,
    // switches and amounts are saved at once, under the keys the worker and the dashboard read.
    fun setEmail(isRC: Boolean, value: String) {
        _state.value = if (isRC) _state.value.copy(rcEmail = value) else _state.value.copy(celebEmail = value)
    }

    /**
     * The password lives only in the state. savedSettings() always starts it as an empty string.
     */
    fun setPassword(isRC: Boolean, value: String) {
        _state.value = if (isRC) _state.value.copy(rcPassword = value) else _state.value.copy(celebPassword = value)
    }

    /**
     * Each setter below saves to creds first and then copies the same value into the state.
     */
    fun setLoyaltyNumber(isRC: Boolean, value: String) {
        if (isRC) creds.loyaltyNumber = value else creds.celebLoyaltyNumber = value
        _state.value = if (isRC) _state.value.copy(rcLoyaltyNumber = value) else _state.value.copy(celebLoyaltyNumber = value)
    }

    fun setAutoCheck(isRC: Boolean, value: Boolean) {
        if (isRC) creds.isAutoCheckEnabled = value else creds.celebAutoCheck = value
        _state.value = if (isRC) _state.value.copy(rcAutoCheck = value) else _state.value.copy(celebAutoCheck = value)
    }

    fun setPriceDropNotifications(isRC: Boolean, value: Boolean) {
        if (isRC) creds.rcPriceDropNotifs = value else creds.celebPriceDropNotifs = value
        _state.value = if (isRC) _state.value.copy(rcPriceDropNotifications = value)
            else _state.value.copy(celebPriceDropNotifications = value)
    }

    fun setCheckinNotifications(isRC: Boolean, value: Boolean) {
        if (isRC) creds.rcCheckinNotifs = value else creds.celebCheckinNotifs = value
        _state.value = if (isRC) _state.value.copy(rcCheckinNotifications = value)
            else _state.value.copy(celebCheckinNotifications = value)
    }

    /**
     * The amount is stored as a Double exactly as given, with no rounding or range check.
     */
    fun setMinimumSavingsAlert(isRC: Boolean, value: Double) {
        if (isRC) creds.rcMinSavingsAlert = value else creds.celebMinSavingsAlert = value
        _state.value = if (isRC) _state.value.copy(rcMinimumSavingsAlert = value)
            else _state.value.copy(celebMinimumSavingsAlert = value)
    }

    fun setShowLinkedBookings(isRC: Boolean, value: Boolean) {
        if (isRC) creds.setRCShowLinkedBookings(value) else creds.setCelebShowLinkedBookings(value)
        _state.value = if (isRC) _state.value.copy(rcShowLinkedBookings = value)
            else _state.value.copy(celebShowLinkedBookings = value)
    }

    /**
     * One debug switch for both accounts, so there is no isRC flag.
     */
    fun setShowDebugUI(value: Boolean) {
        creds.isDebugUiEnabled = value
        _state.value = _state.value.copy(showDebugUI = value)
    }

    /** Forgets both logins, every cached booking, price and setting, the price history and both sessions. */
    fun logOutAndClearAllData() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // commit() writes synchronously, which is why it runs inside the IO block. The
                // database files are then cleared through the repository's dao.
                creds.prefs.edit().clear().commit()
                ClearAllDatabaseFiles(repository.dao).invoke()
            }
            // Both session clears run after the IO block has finished, so preferences and database
            // are already gone.
            SessionClearer(true).invoke()
            SessionClearer(false).invoke()
            // These caches are static on RCRepository, so they are reset here explicitly; other
            // repository instances would otherwise still see the old bookings and prices.
            RCRepository.cachedRCBookings = emptyList()
            RCRepository.cachedCelebBookings = emptyList()
            RCRepository.cachedPriceOutputs.clear()
            // Reseeds the state from the now-empty store, so every field shows what creds returns
            // for missing keys and both passwords are empty.
            _state.value = savedSettings()
        }
    }

    /** The update dialog's actions, as on the dashboard: download and install, release page, skip. */
    fun onUpdateNow() {
        // Does nothing when no update dialog is open.
        val info = _state.value.updateInfo ?: return
        viewModelScope.launch {
            // Progress starts at 0f so the UI can show the bar before the first callback arrives.
            _state.value = _state.value.copy(updateDownloadProgress = 0f, updateError = null)
            // The callback uses update {} so that each progress value is applied atomically to the
            // latest state. Whatever update() returns becomes updateError once the call ends.
            val error = updateManager.update(info) { p -> _state.update { it.copy(updateDownloadProgress = p) } }
            _state.value = _state.value.copy(updateError = error)
        }
    }

    /**
     * Has no effect unless update info is present.
     */
    fun onOpenReleasePage() {
        _state.value.updateInfo?.let { updateManager.openReleasePage(it) }
    }

    /**
     * Records the skipped version, then closes the dialog through onDismissUpdate.
     */
    fun onSkipUpdate() {
        _state.value.updateInfo?.let { updateManager.skipVersion(it) }
        onDismissUpdate()
    }
}
