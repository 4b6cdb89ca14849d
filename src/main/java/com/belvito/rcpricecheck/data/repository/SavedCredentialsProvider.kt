/*
 * Reads one brand's saved login from credentialManager.prefs and returns it as an e-mail/password
 * Pair. Variant 0 uses the rc_email/rc_password keys, and every other variant uses the cc_ pair.
 */
package com.belvito.rcpricecheck.data.repository

/**
 * Returns the stored e-mail/password pair, or null when either is missing.
 * Variant 0 reads the rc account, any other variant the cc account.
 */
public class SavedCredentialsProvider(
    private val repository: RCRepository,
    private val variant: Byte
) : Function0<Pair<String, String>?> {

    override fun invoke(): Pair<String, String>? {
        return when (variant) {
            0.toByte() -> {
                val manager = repository.credentialManager
                val email = manager.prefs.getString("rc_email", null)
                val password = manager.prefs.getString("rc_password", null)
                // getString returns the null default for a missing key. A Pair is built only when
                // both values are stored, so callers never get half a login.
                if (((email != null) && (password != null))) {
                    Pair(email, password)
                } else {
                    null
                }
            }
            else -> {
                val manager = repository.credentialManager
                val email = manager.prefs.getString("cc_email", null)
                val password = manager.prefs.getString("cc_password", null)
                if (((email != null) && (password != null))) {
                    Pair(email, password)
                } else {
                    null
                }
            }
        }
    }

}
