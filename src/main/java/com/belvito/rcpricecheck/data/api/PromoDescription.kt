/*
 * Promotion text holder for the nullable JSON displayName key.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

data class PromoDescription(
    @SerializedName("displayName") val displayName: String?
)
