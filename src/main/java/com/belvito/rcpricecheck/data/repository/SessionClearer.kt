package com.belvito.rcpricecheck.data.repository

/**
 * Forgets the cached token and account id of one brand's session.
 */
public class SessionClearer(
    private val isRC: Boolean
) : Function0<Unit> {

    /**
     * Clears only in-memory fields on RCRepository; stored e-mail/password in preferences are
     * untouched, so a later login can still use them.
     */
    override fun invoke() {
        if (isRC) {
            RCRepository.rcToken = null
            RCRepository.rcAccountId = null
            return
        }
        RCRepository.celebToken = null
        RCRepository.celebAccountId = null
    }

}
