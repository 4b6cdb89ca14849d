package com.belvito.rcpricecheck.data.api

/**
 * Paid fare details for one cabin.
 *
 * @param paidCruiseFare      paid cruise fare.
 * @param paidGratuities      paid gratuities.
 * @param paidTaxesAndFees    paid taxes and fees.
 * @param isRefundable        true if the fare is refundable.
 * @param allIncluded         true if everything is included.
 * @param gratuitiesPrepaid   true if gratuities are prepaid.
 * @param stateroomTypeInitial initial of the stateroom type.
 * @param stateroomTypeName    name of the stateroom type.
 * @param stateroomSubtypeCode code of the stateroom subtype.
 * @param stateroomSubtypeName name of the stateroom subtype.
 * @param isGuarantee          true if the booking is a guarantee fare.
 * @param paidFareUnavailable  true if the paid fare is not available.
 */
data class CabinFareData(
    val paidCruiseFare: Double,
    val paidGratuities: Double,
    val paidTaxesAndFees: Double,
    val isRefundable: Boolean,
    val allIncluded: Boolean,
    val gratuitiesPrepaid: Boolean,
    val stateroomTypeInitial: String? = null,
    val stateroomTypeName: String? = null,
    val stateroomSubtypeCode: String? = null,
    val stateroomSubtypeName: String? = null,
    val isGuarantee: Boolean = false,
    val paidFareUnavailable: Boolean = false,
    /** Terms version; 0 when not set. */
    val termsVersion: Int = 0
) {
    /** Sum of cruise fare, gratuities and taxes/fees. */
    val totalPaid: Double get() = paidCruiseFare + paidGratuities + paidTaxesAndFees
}
