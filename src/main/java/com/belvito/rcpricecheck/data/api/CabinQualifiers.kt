/*
 * Four boolean qualifier flags, serialized by Gson under fixed keys; each defaults to false unless
 * passed.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

data class CabinQualifiers(
    @SerializedName("fireFighter") val fireFighter: Boolean = false,
    @SerializedName("military")    val military: Boolean = false,
    @SerializedName("police")      val police: Boolean = false,
    @SerializedName("senior")      val senior: Boolean = false,
)
