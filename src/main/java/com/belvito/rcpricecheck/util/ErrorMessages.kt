/*
 * Turns failures from the cruise lines' servers into text for the user. isVpnActive reports
 * whether the active network uses a VPN transport. friendlyErrorMessage maps an exception to a
 * sentence and adds a VPN hint when asked. signInFailureMessage handles the two login exceptions
 * first and falls back to friendlyErrorMessage for everything else.
 */
package com.belvito.rcpricecheck.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.belvito.rcpricecheck.data.repository.LoginRefusedException
import com.belvito.rcpricecheck.data.repository.NoSavedLoginException
import com.belvito.rcpricecheck.data.repository.NoSessionException
import retrofit2.HttpException
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/** True when the active network runs through a VPN, which the cruise lines' servers often refuse. */
fun isVpnActive(context: Context): Boolean {
    // When there is no ConnectivityManager or no active network, no capabilities are found and the
    // result is false.
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
    return cm.getNetworkCapabilities(cm.activeNetwork)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
}

/** What to tell the user when signing in to [lineName] failed. */
fun signInFailureMessage(lineName: String, error: Throwable?, vpnActive: Boolean, fromSettings: Boolean): String = when (error) {
    is LoginRefusedException -> "$lineName didn't accept this e-mail and password. Check them and try again."
    is NoSavedLoginException ->
        if (fromSettings) "Enter your $lineName e-mail and password." else "No $lineName login is saved. Sign in from Settings."
    else -> friendlyErrorMessage(lineName, error, vpnActive)
}

/** A plain-language message for a failed call to [lineName]'s servers. */
fun friendlyErrorMessage(lineName: String, error: Throwable?, vpnActive: Boolean): String {
    // The order of the branches matters. A 403 is caught before the 5xx test, and the plain
    // HttpException branch takes every other code, so a 404 reads "answered with an error (HTTP
    // 404)". UnknownHostException and SocketTimeoutException are both IOExceptions, so they must
    // be tested before the IOException branch.
    val message = when {
        error is NoSessionException -> "You're not signed in to $lineName."
        error is HttpException && error.code() == 403 -> "$lineName's servers refused the connection (HTTP 403)."
        error is HttpException && error.code() >= 500 ->
            "$lineName's servers are having trouble right now (HTTP ${error.code()}). Try again later."
        error is HttpException -> "$lineName's servers answered with an error (HTTP ${error.code()})."
        error is UnknownHostException -> "Can't reach $lineName. Check your internet connection."
        error is SocketTimeoutException -> "$lineName took too long to answer. Try again later."
        error is IOException -> "The connection to $lineName was lost. Try again."
        else -> "Something went wrong with $lineName${error?.message?.let { ": $it" } ?: "."}"
    }
    // The VPN sentence is added to every message, including the one for a null error, which reads
    // "Something went wrong with Royal Caribbean." when no VPN is on.
    return if (vpnActive) "$message A VPN is on; cruise line sites often block VPN connections." else message
}
