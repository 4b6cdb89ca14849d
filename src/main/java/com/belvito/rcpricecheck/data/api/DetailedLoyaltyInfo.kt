/*
 * Holds a guest's loyalty data for two programs, Crown & Anchor and Captain's Club, with Gson
 * mapping each JSON key onto a nullable field. Accessor methods take one isRoyal flag and return
 * the matching program's value, so callers can read a tier, points or id without branching on the
 * program themselves.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so a response may omit either program entirely; such values read
 * back as null through the accessors.
 */
data class DetailedLoyaltyInfo(
    // Crown & Anchor Properties
    @SerializedName("crownAndAnchorId") val crownAndAnchorId: String? = null,
    @SerializedName("crownAndAnchorSocietyLoyaltyTier") val crownAndAnchorTier: String? = null,
    @SerializedName("crownAndAnchorSocietyLoyaltyIndividualPoints") val crownAndAnchorIndividualPoints: Int? = null,
    @SerializedName("crownAndAnchorSocietyLoyaltyRelationshipPoints") val crownAndAnchorSharedPoints: Int? = null,

    // Captain's Club Properties
    @SerializedName("captainsClubId") val captainsClubId: String? = null,
    @SerializedName("captainsClubLoyaltyTier") val captainsClubTier: String? = null,
    @SerializedName("captainsClubLoyaltyIndividualPoints") val captainsClubIndividualPoints: Int? = null,
    @SerializedName("captainsClubLoyaltyRelationshipPoints") val captainsClubSharedPoints: Int? = null
) {
    // Pick the Crown & Anchor value when isRoyal is set, else the Captain's Club one
    fun tier(isRoyal: Boolean): String? = if (isRoyal) crownAndAnchorTier else captainsClubTier
    fun individualPoints(isRoyal: Boolean): Int? = if (isRoyal) crownAndAnchorIndividualPoints else captainsClubIndividualPoints
    /**
     * Shared points come from the relationship-points keys, as distinct from individual points,
     * and are null when the chosen program's key is missing.
     */
    fun sharedPoints(isRoyal: Boolean): Int? = if (isRoyal) crownAndAnchorSharedPoints else captainsClubSharedPoints
    fun loyaltyId(isRoyal: Boolean): String? = if (isRoyal) crownAndAnchorId else captainsClubId
}
