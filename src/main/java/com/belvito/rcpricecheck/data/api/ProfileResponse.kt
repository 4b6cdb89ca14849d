/*
 * Top-level profile response; payload stays null if the JSON omits it.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

data class ProfileResponse(
    @SerializedName("payload") val payload: ProfilePayload?
)
