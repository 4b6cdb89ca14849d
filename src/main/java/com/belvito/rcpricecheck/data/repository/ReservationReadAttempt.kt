package com.belvito.rcpricecheck.data.repository

import com.belvito.rcpricecheck.data.api.Reservation

/**
 * One read attempt for a reservation: variant 0 checks prices,
 * any other variant reads the onboard credit.
 */
public class ReservationReadAttempt(
    private val repository: RCRepository,
    private val reservation: Reservation,
    private val isRC: Boolean,
    private val variant: Byte
) : suspend () -> Result<Any?> {

    override suspend fun invoke(): Result<Any?> {
        // Variant 0 returns the price check result and any other value the onboard credit result;
        // both come back as Result<Any?>, so callers must know which variant they built to read
        // the value.
        when (variant.toInt()) {
            0 -> return repository.checkPricesOnce(reservation, isRC)
            else -> return repository.getOnboardCreditOnce(reservation, isRC)
        }
    }

}
