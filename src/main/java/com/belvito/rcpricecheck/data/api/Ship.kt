/*
 * Gson model for one ship, with a display name that falls back across two fields.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

data class Ship(
    @SerializedName("shipCode") val shipCode: String?,
    @SerializedName("name")     val name:     String?,
    @SerializedName("shipName") val shipName: String?
) {
    /**
     * Prefers name and uses shipName only when name is null; null if both are null.
     */
    val displayName: String? get() = name ?: shipName
}
