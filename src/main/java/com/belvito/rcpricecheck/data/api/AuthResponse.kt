package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

/** Response from OAuth2 token endpoint. */
data class AuthResponse(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("id_token") val idToken: String?,
    @SerializedName("token_type") val tokenType: String,
    @SerializedName("expires_in") val expiresIn: Int
)
