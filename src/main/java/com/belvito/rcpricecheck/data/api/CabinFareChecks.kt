package com.belvito.rcpricecheck.data.api

/**
 * A cached fare whose termsVersion is below this is a candidate for needsTermsRefetch. Raising it
 * makes every older cached fare a candidate again.
 */
const val CABIN_FARE_TERMS_VERSION = 1

/**
 * Compares only the refundable, all-included and prepaid-gratuity terms. Amounts are never
 * compared.
 */
internal fun tracksSamePriceAs(data: CabinFareData, other: CabinFareData): Boolean =
    data.isRefundable == other.isRefundable &&
        data.allIncluded == other.allIncluded &&
        data.gratuitiesPrepaid == other.gratuitiesPrepaid

/**
 * Returns a copy of [data] configured for a manually supplied paid fare.
 */
internal fun CabinFareData.withManualPaidFare(fare: ManualPaidFare?): CabinFareData =
    if (paidFareUnavailable && fare != null) {
        // The manual fare applies only while the paid fare is unavailable; taxes/fees and
        // gratuities are zeroed rather than kept from the captured data.
        copy(
            paidCruiseFare = fare.cruiseFare,
            paidTaxesAndFees = 0.0,
            paidGratuities = 0.0,
            isRefundable = fare.isRefundable,
            allIncluded = fare.allIncluded,
            gratuitiesPrepaid = fare.gratuitiesPrepaid
        )
    } else {
        // Captured figures are kept whenever the paid fare is available, even when a manual fare
        // exists.
        this
    }

/**
 * The effective paid total for an effective cabin: the manual fare, its
 * captured total, or null when unavailable.
 */
internal fun CabinFareData.knownPaidTotal(fareOverride: ManualPaidFare?): Double? {
    val effective = withManualPaidFare(fareOverride)
    // Null only when the paid fare is unavailable and no override is given; with an override, the
    // manual fare's total is used.
    return if (effective.paidFareUnavailable && fareOverride == null) null else effective
        .totalPaid
}

/**
 * Computes the price drop of the matched fare against the paid total, or null
 * when there is none.
 */
fun computeCabinDrop(data: CabinFareData, result: CabinRoomResult): CabinPriceDropInfo? {
    // The fare is matched on the booked refundability and all-included terms. No match means no
    // drop.
    val (fareType, _) = result.matchingFare(data.isRefundable, data.allIncluded) ?: return null
    val today = matchedTodayTotal(data, result) ?: return null
    // A paid total of 1200 against today's 1150 gives savings of 50.
    val savings = data.totalPaid - today
    // Written as a negated comparison so a NaN savings also returns null; drops of one cent or
    // less are ignored.
    if (!(savings > 0.01)) return null
    return CabinPriceDropInfo(
        fareLabel = fareType,
        paidTotal = data.totalPaid,
        todayTotal = today,
        savings = savings
    )
}

/**
 * An extension so it can be called on the current fare with the previous one, which may be absent.
 */
fun CabinFareData.fareTypeChangedFrom(other: CabinFareData?): Boolean {
    // A missing previous fare never counts as a change, and only allIncluded is compared.
    return other != null && other.allIncluded != allIncluded
}

/** Matches the "Today's Fare" total used by fare-drop comparisons. */
internal fun matchedTodayTotal(data: CabinFareData, result: CabinRoomResult): Double? {
    val (_, fare) = result.matchingFare(data.isRefundable, data.allIncluded) ?: return null
    val fareTotal = fare.totalPrice ?: return null
    // Gratuities are added only when prepaid, with null counting as 0: a total of 1000 plus
    // gratuities of 150 gives 1150.
    return fareTotal + (if (data.gratuitiesPrepaid) fare.gratuities ?: 0.0 else 0.0)
}

/**
 * True when a quote cached under older fare terms should be fetched again:
 * for verified all-in cabins only when all-included, otherwise only when the
 * paid fare is available.
 */
internal fun CabinFareData.needsTermsRefetch(allInVerified: Boolean): Boolean =
    termsVersion < CABIN_FARE_TERMS_VERSION &&
        if (allInVerified) allIncluded else !paidFareUnavailable

/**
 * The flash-sale savings of the fare matching [data] in [result]: flash-sale
 * discounts are negative amounts, summed as a positive total. Returns 0 when
 * no fare matches.
 */
fun matchedFlashSale(data: CabinFareData, result: CabinRoomResult): Double {
    val (_, fare) = result.matchingFare(data.isRefundable, data.allIncluded) ?: return 0.0
    // Null or non-negative amounts count as 0, so discounts of -50 and -25 give 75.
    return fare.discountItems.filter { it.isFlashSale }
        .sumOf { -(it.amount?.takeIf { amount -> amount < 0.0 } ?: return@sumOf 0.0) }
}

/**
 * 7 days, which is 604,800,000 ms. An entry exactly this old is already stale because the check
 * uses >=.
 */
const val CABIN_QUOTE_MAX_AGE_MS = 7L * 24 * 60 * 60 * 1_000

/**
 * A timestamp later than now gives a negative age, so the entry counts as fresh.
 */
internal fun CabinRepricingCacheEntry.isStale(now: Long): Boolean =
    now - timestampMillis >= CABIN_QUOTE_MAX_AGE_MS

/**
 * A missing entry and a stale entry both give null.
 */
internal fun CabinRepricingCacheEntry?.takeIfFresh(now: Long): CabinRepricingCacheEntry? =
    takeIf { it != null && !it.isStale(now) }

/**
 * True when [entry] is an unavailable entry, [overtaken] is true, and the
 * entry was fetched before [cutoffMillis].
 */
internal fun isOvertakenVerdict(
    entry: CabinRepricingCacheEntry?,
    overtaken: Boolean?,
    cutoffMillis: Long
): Boolean =
    entry != null && !entry.isAvailable && overtaken == true &&
        entry.timestampMillis < cutoffMillis

/**
 * Marks a base-rate cabin whose paid fare is unavailable as all-included when
 * the service is newly selected.
 */
internal fun CabinFareData.withAddOnAllIncluded(
    serviceSelected: Boolean,
    servicePreviouslySelected: Boolean
): CabinFareData =
    if (serviceSelected && !servicePreviouslySelected && paidFareUnavailable && !allIncluded) {
        // This only ever sets allIncluded. A deselected service leaves the flag as it is.
        copy(allIncluded = true)
    } else {
        // The service must be newly selected. If it was already selected before, the fare is
        // returned unchanged.
        this
    }
