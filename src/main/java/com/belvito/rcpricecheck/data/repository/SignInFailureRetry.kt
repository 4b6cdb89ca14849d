package com.belvito.rcpricecheck.data.repository

/** Runs the sign-in failure handling for the given account type. */
internal suspend fun RCRepository.signInFailureRetry(isRC: Boolean) =
        signInFailure(isRC)

/** [fetchLoyaltyInfoOnce] for the given account type, passing its [Result] through. */
internal suspend fun RCRepository.fetchLoyaltyInfoResult(isRC: Boolean) =
        fetchLoyaltyInfoOnce(isRC)
