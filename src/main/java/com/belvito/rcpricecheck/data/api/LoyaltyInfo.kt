/*
 * Gson model of a guest's loyalty identifiers, tier and point totals; the JSON key
 * cAndASharedPoints is read into sharedPoints.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

data class LoyaltyInfo(
    @SerializedName("crownAndAnchorId")
    val crownAndAnchorId: String?,

    @SerializedName("captainsClubId")
    val captainsClubId: String?,

    @SerializedName("loyaltyTier")
    val loyaltyTier: String?,

    @SerializedName("totalPoints")
    val totalPoints: Int?,

    @SerializedName("cAndASharedPoints")
    val sharedPoints: Int?
) {
    /**
     * Prefers crownAndAnchorId and falls back to captainsClubId; it is null only when both are
     * null.
     */
    val loyaltyNumber: String?
        get() = crownAndAnchorId ?: captainsClubId
}
