package com.belvito.rcpricecheck.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.belvito.rcpricecheck.data.repository.RCRepository
import com.belvito.rcpricecheck.data.update.UpdateManager
import com.belvito.rcpricecheck.util.friendlyErrorMessage
import com.belvito.rcpricecheck.util.isVpnActive
import com.belvito.rcpricecheck.util.signInFailureMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = RCRepository(application)
    private val creds = repository.credentialManager
    private val updateManager = UpdateManager(application)

    private val _state = MutableStateFlow(
        SettingsState(
            rcEmail = creds.email,
            rcPassword = "",
            rcLoyaltyNumber = creds.loyaltyNumber,
            rcAutoCheck = creds.isAutoCheckEnabled,
            
            celebEmail = creds.celebEmail,
            celebPassword = "",
            celebLoyaltyNumber = creds.celebLoyaltyNumber,
            celebAutoCheck = creds.celebAutoCheck,
            
            rcPriceDropNotifs = creds.rcPriceDropNotifs,
            celebPriceDropNotifs = creds.celebPriceDropNotifs,
            rcCheckinNotifs = creds.rcCheckinNotifs,
            celebCheckinNotifs = creds.celebCheckinNotifs,
            rcMinSavingsAlert = creds.rcMinSavingsAlert,
            celebMinSavingsAlert = creds.celebMinSavingsAlert,
            showDebugUi = creds.isDebugUiEnabled,
            rcShowLinkedBookings = creds.getRCShowLinkedBookings(),
            celebShowLinkedBookings = creds.getCelebShowLinkedBookings(),
            rcLoyaltyDetail = creds.getLoyaltyDetail(true)?.info,
            rcLoyaltyFetchedAt = creds.getLoyaltyDetail(true)?.fetchedAtMillis,
            
            celebLoyaltyDetail = creds.getLoyaltyDetail(false)?.info,
            celebLoyaltyFetchedAt = creds.getLoyaltyDetail(false)?.fetchedAtMillis,
            canSelfUpdate = !updateManager.isManagedByPlay,
            notifyOnlyMode = updateManager.prefs.getBoolean("update_notify_only", false)
        )
    )
    
    val state: StateFlow<SettingsState> = _state

    fun saveAndVerifyRC() {
        viewModelScope.launch {
            // The previous message is cleared before the call, so an old success or failure text
            // never sits beside the spinner.
            _state.value = _state.value.copy(isVerifyingRc = true, rcVerificationMessage = null)
            // The email and password are taken after the flag is set, so the values sent are
            // whatever the fields held when verification started.
            val current = _state.value

            val result = repository.loginRC(current.rcEmail, current.rcPassword)

            // The state is read again after the login call returns rather than reusing current.
            // Edits made to other fields while the call was running are kept.
            _state.value = _state.value.let {
                it.copy(
                    isVerifyingRc = false,
                    rcVerificationMessage = if (result.isSuccess) "Login successful!"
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

    fun verifyCelebrity() {
        viewModelScope.launch {
            _state.value = _state.value.copy(isVerifyingCeleb = true, celebVerificationMessage = null)
            val current = _state.value

            val result = repository.loginCelebrity(current.celebEmail, current.celebPassword)

            _state.value = _state.value.let {
                it.copy(
                    isVerifyingCeleb = false,
                    celebVerificationMessage = if (result.isSuccess) "Login successful!"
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

    fun refreshLoyaltyInfo(isRC: Boolean) {
        viewModelScope.launch {
            if (isRC) {
                _state.value = _state.value.copy(isRefreshingRc = true, rcLoyaltyError = null)
            } else {
                _state.value = _state.value.copy(isRefreshingCeleb = true, celebLoyaltyError = null)
            }

            val result = repository.fetchLoyaltyInfo(isRC)
            val info = result.getOrNull()
            // This single timestamp is used for both the cache entry and the state, so the stored
            // and displayed fetch times are the same.
            val now = System.currentTimeMillis()
            
            // Persist with timestamp
            if (info != null) {
                // The cache write runs on the IO dispatcher. The state update below does not wait
                // on disk and still runs on the main dispatcher that viewModelScope uses.
                withContext(Dispatchers.IO) {
                    val entry = com.belvito.rcpricecheck.data.api.LoyaltyDetailCacheEntry(info, now)
                    // The key must match the one getLoyaltyDetail reads at startup, otherwise the
                    // stored detail and timestamp are never shown again. RC and Celebrity use
                    // separate keys.
                    creds.prefs.edit().putString(if (isRC) "rc_loyalty_detail" else "cc_loyalty_detail", creds.gson.toJson(entry)).apply()
                }
            }
            
            // On failure the last known detail and its fetch time are kept, so the screen can
            // still show stale data next to the error. The error is cleared only when the call
            // succeeds.
            _state.value = _state.value.let {
                if (isRC) {
                    it.copy(
                        isRefreshingRc = false,
                        rcLoyaltyDetail = info ?: it.rcLoyaltyDetail,
                        rcLoyaltyFetchedAt = if (info != null) now else it.rcLoyaltyFetchedAt,
                        rcLoyaltyError = result.exceptionOrNull()?.let { e -> friendlyErrorMessage("Royal Caribbean", e, isVpnActive(getApplication<Application>())) }
                    )
                } else {
                    it.copy(
                        isRefreshingCeleb = false,
                        celebLoyaltyDetail = info ?: it.celebLoyaltyDetail,
                        celebLoyaltyFetchedAt = if (info != null) now else it.celebLoyaltyFetchedAt,
                        celebLoyaltyError = result.exceptionOrNull()?.let { e -> friendlyErrorMessage("Celebrity", e, isVpnActive(getApplication<Application>())) }
                    )
                }
            }
        }
    }
    fun checkForUpdates() {
        viewModelScope.launch {
            _state.value = _state.value.copy(isCheckingUpdate = true, updateMessage = null, updateError = null)
            // A null result means no newer version. That branch shows the message and leaves
            // pendingUpdate untouched.
            val info = updateManager.checkForUpdate(true)
            _state.value = _state.value.let {
                if (info != null) {
                    it.copy(
                        isCheckingUpdate = false,
                        notifyOnlyMode = updateManager.prefs.getBoolean("update_notify_only", false),
                        pendingUpdate = info
                    )
                } else {
                    it.copy(
                        isCheckingUpdate = false,
                        updateMessage = "You're on the latest version (v0.10.2)."
                    )
                }
            }
        }
    }

    fun onDismissUpdate() {
        // Clears the download progress and error along with the pending update, so a dismissed
        // dialog does not reopen with stale progress.
        _state.value = _state.value.copy(pendingUpdate = null, downloadProgress = null, updateError = null)
    }

}
