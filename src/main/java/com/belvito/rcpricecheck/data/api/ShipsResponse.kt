/*
 * Gson model for a ship list that may arrive at top level or nested under payload.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

data class ShipsResponse(
    @SerializedName("ships")   val ships:   List<Ship>?,
    @SerializedName("payload") val payload: ShipsPayload?
) {
    /**
     * A non-null top-level list wins even when empty, and an empty list results if neither source
     * has ships.
     */
    val allShips: List<Ship> get() = ships ?: payload?.ships ?: emptyList()
}
