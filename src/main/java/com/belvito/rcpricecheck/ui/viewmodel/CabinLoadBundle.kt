/*
 * Carries several cabin load results as one immutable value, with data-class equality and copy.
 */
package com.belvito.rcpricecheck.ui.viewmodel

import com.belvito.rcpricecheck.data.api.CabinFareData
import com.belvito.rcpricecheck.data.api.CabinItineraryCacheEntry
import com.belvito.rcpricecheck.data.api.CabinRepricingCacheEntry
import com.belvito.rcpricecheck.data.api.ManualPaidFare

/**
 * All fields except showDebugUI are nullable, so consumers must handle missing data.
 */
internal data class CabinLoadBundle(
    val cabinData: CabinFareData?,
    val repricingCache: CabinRepricingCacheEntry?,
    val itineraryCache: CabinItineraryCacheEntry?,
    val showDebugUI: Boolean,
    val manualFare: ManualPaidFare?,
    val fareLostAt: Long?,
)
