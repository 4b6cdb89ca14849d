/*
 * Records a login for one brand: the token and account id go into RCRepository's shared fields,
 * the email and password into preferences, then the name is stored and the loyalty number fetched.
 */
package com.belvito.rcpricecheck.data.repository

import androidx.core.content.edit

/**
 * Stores the RC session and credentials, then caches the loyalty number.
 */
internal suspend fun RCRepository.saveRcLogin(
    email        : String,
    password     : String,
    token        : String,
    accountId    : String,
    firstName    : String,
    lastName     : String
) {
    RCRepository.rcToken     = token
    RCRepository.rcAccountId = accountId
    credentialManager.prefs.edit{
        // The "rc_" key prefix keeps these entries apart from the "cc_" ones written by
        // saveCelebrityLogin.
        putString("rc_email",    email)
        putString("rc_password", password)
    }
    // The true flag matches isRoyalCarribean = true below; the Celebrity path passes false in both
    // places.
    credentialManager.setUserName(firstName, lastName, true)
    fetchAndCacheLoyaltyNumber(token, accountId, isRoyalCarribean = true)
}

/**
 * Stores the CC session and credentials, then caches the loyalty number.
 */
internal suspend fun RCRepository.saveCelebrityLogin(
    email        : String,
    password     : String,
    token        : String,
    accountId    : String,
    firstName    : String,
    lastName     : String
) {
    RCRepository.celebToken     = token
    RCRepository.celebAccountId = accountId
    credentialManager.prefs.edit{
        putString("cc_email",    email)
        putString("cc_password", password)
    }
    credentialManager.setUserName(firstName, lastName, false)
    fetchAndCacheLoyaltyNumber(token, accountId, isRoyalCarribean = false)
}
