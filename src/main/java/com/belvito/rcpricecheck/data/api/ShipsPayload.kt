/*
 * Gson model for a ship list nested one level down; the list may be null.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

data class ShipsPayload(
    @SerializedName("ships") val ships: List<Ship>?
)
