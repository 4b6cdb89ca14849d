/*
 * Signs in to both lines' account APIs and reads bookings, ships, loyalty and onboard credit. It
 * also compares booked add-on prices with catalog prices and checks the booked cabin fare against
 * today's repricing. Most account reads go through withReauthRetry, which signs in again when
 * there is no session or a call comes back 401, then runs a one-shot method that takes the token
 * and account id from the companion. Results flow into the companion's caches, the credential
 * store and the shared price history. Reads and writes of one booking's stored fare are serialised
 * by the Mutex from fareLock, and every URL is built from baseUrl or the fixed hosts.
 */
package com.belvito.rcpricecheck.data.repository

import android.content.Context
import android.util.Base64
import com.belvito.rcpricecheck.data.api.CabinAvailability
import com.belvito.rcpricecheck.data.api.CabinFareData
import com.belvito.rcpricecheck.data.api.CabinOccupancy
import com.belvito.rcpricecheck.data.api.CabinRepricingRequest
import com.belvito.rcpricecheck.data.api.CabinRepricingResponse
import com.belvito.rcpricecheck.data.api.CabinRoomRequest
import com.belvito.rcpricecheck.data.api.CabinSweepOutcome
import com.belvito.rcpricecheck.data.api.CabinUnavailableReason
import com.belvito.rcpricecheck.data.api.ManualPaidFare
import com.belvito.rcpricecheck.data.api.needsTermsRefetch
import com.belvito.rcpricecheck.data.api.withManualPaidFare
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import com.belvito.rcpricecheck.data.api.Reservation
import com.belvito.rcpricecheck.data.api.RoyalCaribbeanApi
import com.belvito.rcpricecheck.data.local.AppDatabase
import com.belvito.rcpricecheck.data.local.CredentialManager
import com.belvito.rcpricecheck.data.model.PriceCheckOutput
import com.belvito.rcpricecheck.data.local.PriceRecord
import com.belvito.rcpricecheck.data.local.mergePriceRecords
import com.belvito.rcpricecheck.data.model.AddOnSchedule
import com.belvito.rcpricecheck.data.model.DebugPriceItem
import com.belvito.rcpricecheck.data.model.PriceCheckResult
import com.belvito.rcpricecheck.data.model.PriceStatus
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.ConcurrentHashMap

/**
 * Talks to both cruise lines' account APIs. Sessions, booking lists and price results live in the
 * companion, so every instance (one per view model or worker run) shares them.
 */
class RCRepository(context: Context) {

    /**
     * applicationContext, so a repository held by a long-lived object does not keep an activity
     * alive.
     */
    val credentialManager = CredentialManager(context.applicationContext)
    /**
     * Process-wide singleton, so every repository shares one price-history dao and its lock.
     */
    val dao: AppDatabase = AppDatabase.getInstance(context.applicationContext)

    // ---- Sign-in ----

    suspend fun loginRC(email: String?, password: String?): Result<Unit> = login(email, password, true)

    suspend fun loginCelebrity(email: String?, password: String?): Result<Unit> = login(email, password, false)

    /**
     * Nothing is thrown out of this method. Every failure, including a network error that isn't an
     * HTTP status, comes back as a failed Result.
     */
    private suspend fun login(email: String?, password: String?, isRC: Boolean): Result<Unit> = runCatching {
        if (email.isNullOrBlank() || password.isNullOrBlank()) throw NoSavedLoginException("E-mail and password are needed")
        val auth = try {
            // The openid scope asks for an id token. When no id token comes back, the access token
            // is decoded instead, so it too must be a JWT.
            api.authenticate(apiUrl("auth/token", isRC), "password", email, password, "openid")
        } catch (e: HttpException) {
            // 400-403 is the server saying no to these credentials; anything else is a failure.
            if (e.code() in 400..403) throw LoginRefusedException("Sign-in refused (HTTP ${e.code()})", e)
            throw SignInFailedException("Sign-in failed (HTTP ${e.code()})", e)
        }
        val claims = try {
            // The claims are the middle, dot-separated part of a JWT. A token with no dot makes
            // split()[1] throw, which becomes UnreadableTokenException.
            val payload = (auth.idToken ?: auth.accessToken).split(".")[1]
            // JWT parts are base64url without padding, hence these flags; the decoded bytes are
            // read with the platform default charset.
            JsonParser.parseString(String(Base64.decode(payload, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)))
                .asJsonObject
        } catch (e: Exception) {
            throw UnreadableTokenException("Could not read the sign-in token", e)
        }
        // "sub" is the account id used in every later call. A token without it fails the sign-in,
        // while missing names just become empty strings.
        val accountId = claims.get("sub")?.asString ?: throw UnreadableTokenException("The sign-in token has no account", null)
        val firstName = claims.get("given_name")?.asString ?: ""
        val lastName = claims.get("family_name")?.asString ?: ""
        // Saving is reached only after the token parsed, so a refused or unreadable sign-in saves
        // nothing here.
        if (isRC) saveRcLogin(email, password, auth.accessToken, accountId, firstName, lastName)
        else saveCelebrityLogin(email, password, auth.accessToken, accountId, firstName, lastName)
    }

    /** Reads the profile's loyalty number into the credential store; a failure here leaves the sign-in standing. */
    internal suspend fun fetchAndCacheLoyaltyNumber(token: String, accountId: String, isRoyalCarribean: Boolean) {
        // runCatching swallows every failure, so a missing profile or loyalty number leaves the
        // stored number unchanged rather than blank.
        runCatching {
            api.getProfile(apiUrl("profile", isRoyalCarribean), token, APP_KEY, accountId).payload?.loyaltyInformation?.loyaltyNumber
        }.getOrNull()?.let { number ->
            if (isRoyalCarribean) credentialManager.loyaltyNumber = number else credentialManager.celebLoyaltyNumber = number
        }
    }

    /** Signs in again with the saved login of one line, dropping its old session first. */
    internal suspend fun signInFailure(isRC: Boolean): Result<Any?> {
        SessionClearer(isRC).invoke()
        // isRC maps to index 0 and the other line to 1, for both helpers. With no saved login the
        // result is a NoSavedLoginException failure, returned after SessionClearer has already
        // run.
        val (email, password) = SavedCredentialsProvider(this, if (isRC) 0 else 1).invoke()
            ?: return Result.failure(NoSavedLoginException("No saved login"))
        @Suppress("UNCHECKED_CAST")
        val login = SignInFailureAction(this, null, if (isRC) 0 else 1) as suspend (String?, String?) -> Result<Any?>
        return login(email, password)
    }

    /** Runs [block] with a session, signing in again once when there is none or the server refused the token. */
    internal suspend fun <T> withReauthRetry(isRC: Boolean, block: suspend () -> Result<T>): Result<T> {
        // With no token or account id, a sign-in runs first. If that sign-in fails, its error is
        // returned and block never runs.
        if (session(isRC) == null) {
            signInFailureRetry(isRC).exceptionOrNull()?.let { return Result.failure(it) }
        }
        val first = block()
        // Only an HTTP 401 counts as a refused token. Any other success or failure is returned as
        // it is.
        if ((first.exceptionOrNull() as? HttpException)?.code() != 401) return first
        // When the second sign-in fails, the caller gets the original 401, not the sign-in error;
        // block runs at most twice per call.
        signInFailureRetry(isRC).exceptionOrNull()?.let { return first }
        return block()
    }

    // ---- Bookings, ships, loyalty, onboard credit ----

    suspend fun getRCBookings(): Result<List<Reservation>> = withReauthRetry(true) { getRCBookingsOnce() }

    suspend fun getCelebrityBookings(): Result<List<Reservation>> = withReauthRetry(false) { getCelebrityBookingsOnce() }

    internal suspend fun fetchBookings(token: String, accountId: String, brand: String): Result<List<Reservation>> = runCatching {
        // Brand "R" selects the first line's URL and cache; any other brand code goes to the
        // second line.
        val isRC = brand == "R"
        val bookings = api.getBookings(apiUrl("profileBookings", isRC), token, APP_KEY, accountId, brand, true)
            .payload?.profileBookings ?: emptyList()
        // The cache is replaced only on success; a failed call leaves the previous list in
        // cachedReservations.
        if (isRC) cachedRCBookings = bookings else cachedCelebBookings = bookings
        bookings
    }

    fun cachedReservations(isRC: Boolean): List<Reservation> = if (isRC) cachedRCBookings else cachedCelebBookings

    /** Ids of the bookings that are linked from another guest's account rather than this one's. */
    fun classifyLinkedBookings(bookings: List<Reservation>, isRC: Boolean): Set<String> {
        // Uses the companion's current account id. Before sign-in that id is null, so only the
        // last name can mark a booking as the user's own.
        val accountId = if (isRC) rcAccountId else celebAccountId
        val lastName = credentialManager.getUserLastName(isRC)
        return bookings.filter { isLinkedBooking(it, accountId, lastName) }.map { it.reservationId }.toSet()
    }

    suspend fun fetchShipNames() {
        // Both lines are tried in turn. A failure for one is ignored, and the other still fills
        // shipNames.
        for (isRC in listOf(true, false)) {
            runCatching { api.getShips(apiUrl("ships", isRC), APP_KEY) }.getOrNull()?.allShips?.forEach { ship ->
                val name = ship.displayName
                // A later entry replaces an earlier one for the same code, across both lines.
                if (ship.shipCode != null && name != null) shipNames[ship.shipCode] = name
            }
        }
    }

    /** The ship's name from the fetched names, or the code itself while its name isn't known. */
    fun resolveShipName(shipCode: String?): String = shipCode?.let { shipNames[it] ?: it } ?: "Unknown ship"

    suspend fun fetchLoyaltyInfo(isRC: Boolean) = withReauthRetry(isRC) { fetchLoyaltyInfoResult(isRC) }

    internal suspend fun fetchLoyaltyInfoOnce(isRC: Boolean) = runCatching {
        val (token, accountId) = session(isRC) ?: throw NoSessionException()
        api.getLoyaltyInfo(apiUrl("loyalty", isRC), token, APP_KEY, accountId).payload?.loyaltyInformation
            ?: throw NoLoyaltyInfoException("The loyalty programme sent no details")
    }

    suspend fun getOnboardCredit(reservation: Reservation, isRC: Boolean): Result<Any?> =
        withReauthRetry(isRC, ReservationReadAttempt(this, reservation, isRC, 1))

    internal suspend fun getOnboardCreditOnce(reservation: Reservation, isRC: Boolean): Result<Any?> = runCatching {
        val (token, accountId) = session(isRC) ?: throw NoSessionException()
        val passengerId = reservation.passengerId ?: throw CheckPreconditionException(MissingForCheck.ADD_ON_GUEST)
        val sailingId = reservation.getSailingId() ?: throw CheckPreconditionException(MissingForCheck.ADD_ON_SHIP)
        val amount = api.getOnboardCredit(
            apiUrl("onboard-credit", isRC), token, APP_KEY, accountId, passengerId, sailingId, reservation.bookingCurrency ?: "USD"
        ).payload?.amount
        // An absent amount is cached as 0.0 but returned as null, so findCachedOBC gives zero
        // while this call's caller gets no value.
        obcCache[reservation.reservationId] = amount ?: 0.0
        amount
    }


    // ---- Add-on prices ----

    /** Compares every booked add-on's paid price with today's catalog price. */
    @Suppress("UNCHECKED_CAST")
    suspend fun checkPrices(reservation: Reservation, isRC: Boolean): Result<PriceCheckOutput> =
        withReauthRetry(isRC, ReservationReadAttempt(this, reservation, isRC, 0)) as Result<PriceCheckOutput>

    /**
     * Each order's detail and each item's catalog entry is its own call. Cancellation is rethrown;
     * any other failure either counts in ordersFailed or leaves that item without a current price.
     */
    internal suspend fun checkPricesOnce(reservation: Reservation, isRC: Boolean): Result<PriceCheckOutput> = runCatching {
        val (token, accountId) = session(isRC) ?: throw NoSessionException()
        val shipCode = reservation.shipCode ?: throw CheckPreconditionException(MissingForCheck.ADD_ON_SHIP)
        val startDate = reservation.startDate ?: reservation.sailDate
            ?: throw CheckPreconditionException(MissingForCheck.ADD_ON_SAIL_DATE)
        val passengerId = reservation.passengerId ?: throw CheckPreconditionException(MissingForCheck.ADD_ON_GUEST)
        val reservationId = reservation.reservationId
        // The sailing id is the ship code followed by the start date string as the booking gives
        // it, e.g. "XX" and "20260315" give "XX20260315".
        val sailingId = "$shipCode$startDate"
        val currency = reservation.bookingCurrency ?: "USD"
        val orders = api.getOrderList(apiUrl("orders", isRC), token, APP_KEY, accountId, passengerId, reservationId, sailingId, currency)
            .payload?.allOrders ?: emptyList()

        val drops = mutableListOf<PriceCheckResult>()
        val items = mutableListOf<DebugPriceItem>()
        val points = mutableListOf<PriceRecord>()
        var ordersFailed = 0
        var itemsFailed = 0
        // Each order comes paired with whether this account owns it, and the owned and not-owned
        // counts in the output split on that flag.
        for ((order, isOwner) in orders) {
            val orderCode = order.orderCode ?: continue
            val details = try {
                api.getOrderDetail(apiUrl("orders/$orderCode", isRC), token, APP_KEY, accountId, reservationId, sailingId, currency, passengerId)
                    .payload?.items ?: emptyList()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // One unreadable order is counted and the others are still checked.
                ordersFailed++
                continue
            }
            for (item in details) {
                val summary = item.productSummary
                val prefix = summary?.prefix
                val productCode = summary?.productCode
                val perNight = summary?.salesUnit == "PER_NIGHT" || summary?.salesUnit == "PER_DAY"
                val offering = item.offering
                val schedule = AddOnSchedule(
                    summary?.productTypeCategory?.categoryDisplayName, offering?.dateTime, offering?.meetingTime,
                    offering?.endDateTime, offering?.dayOfCruise, offering?.portLocation
                )
                // Without both a prefix and a product code there is nothing to look up, and the
                // item is marked SKIPPED.
                val catalog = if (prefix != null && productCode != null) {
                    try {
                        api.getCatalogProduct(apiUrl("catalog/$sailingId/$prefix/$productCode", isRC), token, APP_KEY, accountId,
                            reservationId, startDate, currency, passengerId).payload
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        // A failed catalog call leaves current null, which shows up as FETCH_ERROR
                        // rather than stopping the check.
                        null
                    }
                } else null
                val fullSchedule = schedule.copy(durationInMins = catalog?.durationInMins, activityLevel = catalog?.activityLevel)
                for (guest in item.guests ?: emptyList()) {
                    // Guests with no price details or no subtotal are left out entirely: they are
                    // neither listed nor counted.
                    val price = guest.priceDetails ?: continue
                    val paidTotal = price.subtotal ?: continue
                    // The guest's quantity is used first, then the item's, then 1.
                    val quantity = price.quantity ?: item.priceDetails?.quantity ?: 1
                    // Per-night items are compared per night: the paid total over the nights bought.
                    val nights = if (perNight) quantity else null
                    // Paid is per unit for every sales unit, with PER_DAY treated like PER_NIGHT.
                    // A 300.00 total for 4 units gives 75.00 to compare with the catalog price.
                    // maxOf keeps a zero quantity from dividing by zero.
                    val paid = paidTotal / maxOf(1, quantity)
                    // The catalog's starting-from price for the guest's type; "adult" when no type
                    // is given.
                    val current = catalog?.startingFromPrice?.getPrice(guest.guestType ?: "adult")
                    val skipReason = if (prefix == null || productCode == null) "No product code for this add-on" else null
                    // Within half a cent either way counts as the same price. With paid 75.00, a
                    // current 74.996 is SAME_PRICE and 74.99 is a DROP.
                    val status = when {
                        skipReason != null -> PriceStatus.SKIPPED
                        current == null -> PriceStatus.FETCH_ERROR
                        current < paid - 0.005 -> PriceStatus.DROP
                        current > paid + 0.005 -> PriceStatus.HIGHER
                        else -> PriceStatus.SAME_PRICE
                    }
                    if (status == PriceStatus.FETCH_ERROR) itemsFailed++
                    val name = summary?.title ?: catalog?.title ?: "Add-on"
                    items += DebugPriceItem(
                        name, guest.firstName ?: "", guest.guestType ?: "ADULT", paid, current, price.currency ?: currency,
                        perNight, nights, status, skipReason, prefix, productCode, orderCode, fullSchedule
                    )
                    // A history point is added for every guest with a current price, whatever the
                    // status, so several guests on one product add several points.
                    if (current != null && productCode != null) {
                        points += PriceRecord(reservationId = reservationId, productCode = productCode, productName = name,
                            price = current, currency = price.currency ?: currency)
                    }
                    // Only DROP entries become results. Each carries the ship, start date, prefix
                    // and product code of the catalog entry it was compared with.
                    if (status == PriceStatus.DROP && current != null && prefix != null && productCode != null) {
                        drops += PriceCheckResult(
                            name, guest.firstName ?: "", paid, current, price.currency ?: currency, summary?.salesUnit, nights,
                            orderCode, order.orderDate ?: "", reservationId, shipCode, startDate, prefix, productCode, isOwner,
                            catalog?.promoDescription?.displayName, if (isRC) "royalcaribbean" else "celebritycruises", fullSchedule
                        )
                    }
                }
            }
        }
        // History is merged once per check, after all orders, so an exception before this point
        // records nothing.
        dao.mergePriceRecords(points)
        val output = PriceCheckOutput(drops, items, orders.size, orders.count { it.second }, orders.count { !it.second },
            ordersFailed, itemsFailed)
        // Kept per reservation in the companion, so other repository instances can show the last
        // result.
        cachedPriceOutputs[reservationId] = output
        markAddOnAllIncluded(reservation, isRC, allIncludedFromAddOns(items))
        output
    }

    /** Marks the stored cabin fare all-included when the booking's add-ons show that package. */
    @Suppress("UNCHECKED_CAST")
    internal suspend fun markAddOnAllIncluded(reservation: Reservation, isRC: Boolean, selected: Boolean) {
        // The action is a suspend lambda run as the body of withContext. NonCancellable lets an
        // update that has started finish even if the check is cancelled.
        val action = MarkAddOnAllIncludedAction(this, reservation.reservationId, selected, isRC, null) as suspend CoroutineScope.() -> Any?
        withContext(NonCancellable, action)
    }


    // ---- Cabin fare ----

    /**
     * One cabin check: the booked fare (stored, or read from the booking page under the booking's
     * lock), today's fare for the booked category, and today's matched total in the history.
     * Null when the booked fare can't be had or the repricing call fails.
     */
    suspend fun sweepCabinPrice(reservation: Reservation, isRC: Boolean, forceCheck: Boolean): CabinSweepOutcome? {
        val id = reservation.reservationId
        val previous = credentialManager.getCabinFareData(id)
        // Decides how the booked fare is found. With no page token only a stored fare can be used.
        // Otherwise a forced check, a missing fare or an earlier failed fetch reads the page
        // again.
        val source = when {
            reservation.amendToken.isNullOrBlank() -> if (previous != null) SweepFareSource.USE_CACHED else SweepFareSource.SKIP
            forceCheck || previous == null || credentialManager.getCabinFareFetchFailed(id) != null -> SweepFareSource.FETCH
            else -> SweepFareSource.USE_CACHED
        }
        val cabin = when (source) {
            SweepFareSource.SKIP -> return null
            SweepFareSource.USE_CACHED -> previous ?: return null
            SweepFareSource.FETCH -> readCabinFare(reservation, isRC, forceCheck).getOrNull() ?: return null
        }
        val manual = credentialManager.getManualPaidFare(id)
        val now = System.currentTimeMillis()
        // Repricing runs without the fare lock, so page reads for this booking are not held up by
        // it.
        val response = repriceCabin(reservation, isRC)
        val error = response.exceptionOrNull()
        if (error != null) {
            // A sailing the line no longer sells is remembered as unavailable; other failures aren't cached.
            if ((error as? HttpException)?.code() != 404) return null
            cacheCabinRepricing(reservation, CabinAvailability(false, CabinUnavailableReason.SAILING_UNAVAILABLE), now)
            // The booked fare still goes into the outcome, with any manual paid fare applied,
            // alongside null rooms and the time of this sweep.
            return CabinSweepOutcome(cabin.withManualPaidFare(manual), null, false, now, !cabin.needsTermsRefetch(isRC), true)
        }
        val repriced = response.getOrThrow()
        // The itinerary is cached whenever it comes back, even when no room is offered.
        repriced.sailing?.itinerary?.let { cacheCabinItinerary(reservation, it, now) }
        val rooms = repriced.rooms?.firstOrNull()
        // An empty or missing rooms list means the sailing is quoted but the booked category is
        // not on sale.
        if (rooms == null) {
            cacheCabinRepricing(reservation, CabinAvailability(false, CabinUnavailableReason.CATEGORY_SOLD_OUT), now)
            return CabinSweepOutcome(cabin.withManualPaidFare(manual), null, false, now, !cabin.needsTermsRefetch(isRC), true)
        }
        // The night count comes from the repriced itinerary first, then from the booking.
        cacheRoomRepricing(reservation, rooms, repriced.sailing?.itinerary?.sailingNights ?: reservation.nights, now)
        val effective = cabin.withManualPaidFare(manual)
        val unchanged = recordMatchedTodayPrice(cabin, manual, reservation, effective, rooms)
        return CabinSweepOutcome(effective, rooms, true, now, !cabin.needsTermsRefetch(isRC), unchanged)
    }

    /** Reads the booked fare from the booking page under the booking's lock. */
    internal suspend fun readCabinFare(reservation: Reservation, isRC: Boolean, forceRefresh: Boolean): Result<CabinFareData> {
        val id = reservation.reservationId
        // Without a page token nothing is read and the lock is never taken.
        val token = reservation.amendToken ?: return Result.failure(NoAmendTokenException("The booking has no page token"))
        // The lock is held across the whole page read, so two sweeps of one booking can't both
        // read and store its fare at the same time.
        return fareLock(id).withLock {
            val previous = credentialManager.getCabinFareData(id)
            // With a stored fare the mode is REREAD_KEEP_ON_FAILURE and that fare is passed as the
            // last argument; otherwise the mode is FETCH and null is passed.
            val use = if (previous != null) FareCacheUse.REREAD_KEEP_ON_FAILURE else FareCacheUse.FETCH
            try {
                // The page read runs on the IO dispatcher, and the caller's dispatcher is restored
                // afterwards.
                withContext(Dispatchers.IO) {
                    fetchCabinFareDataLocked(
                        pageUrl(isRC), token, reservation.countryCode ?: "USA", pageClient, reservation, previous, use,
                        forceRefresh, isRC, credentialManager.getCabinFareLostAt(id), credentialManager.getCabinFareChartBasis(id),
                        if (use == FareCacheUse.REREAD_KEEP_ON_FAILURE) previous else null
                    )
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine stops; every other exception becomes a
                // failed Result.
                throw e
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }

    /** Today's fares for the booked stateroom category, with the sailing's itinerary. */
    suspend fun repriceCabin(reservation: Reservation, isRC: Boolean): Result<CabinRepricingResponse> = runCatching {
        // Prefers sailDate here, while the add-on check prefers startDate.
        val sailDate = reservation.sailDate ?: reservation.startDate ?: throw CheckPreconditionException(MissingForCheck.CABIN_SAIL_DATE)
        val packageId = reservation.packageCode ?: throw CheckPreconditionException(MissingForCheck.CABIN_PACKAGE)
        val category = reservation.stateroomCategoryCode ?: throw CheckPreconditionException(MissingForCheck.CABIN_CATEGORY)
        // A blank stateroom type is treated as missing.
        val type = reservation.stateroomType?.takeIf { it.isNotBlank() } ?: throw CheckPreconditionException(MissingForCheck.CABIN_TYPE)
        val guests = reservation.guests ?: emptyList()
        // When no loyalty number has been read, an empty one is still sent.
        val loyalty = if (isRC) credentialManager.loyaltyNumber else credentialManager.celebLoyaltyNumber
        val request = CabinRepricingRequest(
            reservation.countryCode, packageId, sailDate, reservation.bookingCurrency ?: "USD", loyaltyNumber = loyalty,
            rooms = listOf(CabinRoomRequest(type, reservation.stateroomSubtype, category,
                occupancy = CabinOccupancy(maxOf(1, guests.size))))
        )
        api.repriceCabin(apiUrl("cabin/repricing", isRC), request)
    }

    /** Adds today's cabin total to the booking's price history when it differs from the last point. */
    suspend fun recordCabinPrice(reservationId: String, currency: String, total: Double) {
        // Cabin totals share the history with add-ons under the fixed product code "__cabin__",
        // one series per reservation.
        dao.mergePriceRecords(listOf(PriceRecord(reservationId = reservationId, productCode = "__cabin__",
            productName = "Cabin", price = total, currency = currency)))
    }

    /** Records [total] only while the stored fare and manual fare are still [usedRaw] and [usedManual]. */
    @Suppress("UNCHECKED_CAST")
    suspend fun recordCabinPriceIfFareUnchanged(usedRaw: CabinFareData, usedManual: ManualPaidFare?, reservation: Reservation,
        total: Double): Boolean = fareLock(reservation.reservationId).withLock {
        // Runs while the booking's fare lock is held, so no page read can replace the stored fare
        // between the comparison and the write.
        val action = RecordCabinPriceIfFareUnchangedAction(usedRaw, usedManual, this, reservation, total, null)
            as suspend CoroutineScope.() -> Any?
        coroutineScope(action) as Boolean
    }

    /** Stores (or, with null, removes) the fare the user says was paid for a booking the page shows none for. */
    suspend fun storeManualPaidFare(reservationId: String, fare: ManualPaidFare?) = fareLock(reservationId).withLock {
        // Runs under the fare lock, so it never interleaves with a page read or with a record that
        // compares against the manual fare.
        credentialManager.setManualPaidFare(reservationId, fare)
    }

    /** Removes the booking's cabin price points; the removed count, or -1 when the history couldn't be changed. */
    @Suppress("UNCHECKED_CAST")
    suspend fun clearCabinFareHistory(reservation: Reservation): Int =
        coroutineScope(RestartCabinChartAction(this, reservation.reservationId, null) as suspend CoroutineScope.() -> Any?) as Int

    /**
     * State shared by every instance in the process: sessions, caches, locks, the HTTP clients and
     * the Retrofit api.
     */
    companion object {
        /**
         * The one setting that points every API and page address at another server (the stand-in
         * for tests and the start command); null uses the cruise lines' own hosts.
         */
        @Volatile var baseUrl: String? = null

        /**
         * Used whenever baseUrl is null.
         */
        const val API_HOST = "https://aws-prd.api.rccl.com"
        const val APP_KEY = "rcpricecheck-android"

        @Volatile var rcToken: String? = null
        @Volatile var rcAccountId: String? = null
        @Volatile var celebToken: String? = null
        @Volatile var celebAccountId: String? = null

        @Volatile var cachedRCBookings: List<Reservation> = emptyList()
        @Volatile var cachedCelebBookings: List<Reservation> = emptyList()
        /**
         * Concurrent maps allow reads and writes from several coroutines at once without outside
         * locking.
         */
        val cachedPriceOutputs: MutableMap<String, PriceCheckOutput> = ConcurrentHashMap()
        val shipNames: MutableMap<String, String> = ConcurrentHashMap()
        private val obcCache: MutableMap<String, Double> = ConcurrentHashMap()
        /**
         * fareLock's getOrPut uses putIfAbsent on this concurrent map, so two first callers for
         * one id still end up with the same Mutex.
         */
        private val fareLocks: MutableMap<String, Mutex> = ConcurrentHashMap()

        /** One lock per booking, held while its stored fare is read and written. */
        fun fareLock(reservationId: String): Mutex = fareLocks.getOrPut(reservationId) { Mutex() }

        /**
         * tryEmit succeeds while fewer than 16 events wait for a slow subscriber. With no
         * subscribers at all, emitted events are dropped, because nothing is replayed.
         */
        val _networkRetryEvents = MutableSharedFlow<NetworkRetryEvent>(extraBufferCapacity = 16)
        val networkRetryEvents: SharedFlow<NetworkRetryEvent> = _networkRetryEvents

        /**
         * Built once, on first use; both interceptors run on every request, in the order they are
         * added.
         */
        val client: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .addInterceptor(RepositoryInterceptor(0))
                .addInterceptor(RepositoryInterceptor(2))
                .build()
        }

        /** The booked-overview page's redirects are followed by hand, only to cruise-line hosts. */
        val pageClient: OkHttpClient by lazy { client.newBuilder().followRedirects(false).followSslRedirects(false).build() }

        /**
         * The base the current api was built for, so the Retrofit api is rebuilt only after
         * baseUrl changes.
         */
        private var retrofitFor: String? = null
        private var retrofitApi: RoyalCaribbeanApi? = null

        /** Every call names its full URL; the Retrofit base is only a placeholder for that. */
        val api: RoyalCaribbeanApi
            /**
             * Synchronized, so concurrent first calls build one instance. Changing baseUrl makes
             * the next access build a new one; setting it and then back to null rebuilds twice.
             */
            @Synchronized get() = retrofitApi.takeIf { retrofitFor == (baseUrl ?: API_HOST) } ?: Retrofit.Builder()
                .baseUrl("${baseUrl ?: API_HOST}/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(RoyalCaribbeanApi::class.java)
                .also { retrofitApi = it; retrofitFor = baseUrl ?: API_HOST }

        fun brandPath(isRC: Boolean) = if (isRC) "royal" else "celebrity"

        /**
         * For example, path "orders" with isRC false and no baseUrl gives API_HOST followed by
         * "/celebrity/orders".
         */
        fun apiUrl(path: String, isRC: Boolean) = "${baseUrl ?: API_HOST}/${brandPath(isRC)}/$path"

        /** The booked-overview page of a booking, on the line's own web site. */
        fun pageUrl(isRC: Boolean) =
            "${baseUrl ?: if (isRC) "https://www.royalcaribbean.com" else "https://www.celebritycruises.com"}/web/${brandPath(isRC)}/booked-overview"

        /**
         * Null unless both halves are set; withReauthRetry checks this to decide whether to sign
         * in first.
         */
        fun session(isRoyalCarribean: Boolean): Pair<String, String>? {
            val token = if (isRoyalCarribean) rcToken else celebToken
            val accountId = if (isRoyalCarribean) rcAccountId else celebAccountId
            return if (token != null && accountId != null) token to accountId else null
        }

        /** The cruise lines' own hosts, and the host that [baseUrl] names. */
        fun isRcclHost(host: String): Boolean =
            host.endsWith("rccl.com") || host.endsWith("royalcaribbean.com") || host.endsWith("celebritycruises.com") ||
                host == baseUrl?.toHttpUrlOrNull()?.host

        /**
         * A booking is linked when it carries a link type and neither names this account among its
         * references nor is booked under the user's last name.
         */
        fun isLinkedBooking(reservation: Reservation, accountId: String?, lastName: String?): Boolean {
            // A booking without a link type is always the user's own.
            if (reservation.linkType.isNullOrBlank()) return false
            // A reference whose vdsId equals the account id, or a last name matching without
            // regard to case, makes the booking the user's own. A null account id or a blank last
            // name can't match.
            val ownReference = accountId != null && reservation.bookingLinkReferences?.any { it.vdsId == accountId } == true
            val ownName = !lastName.isNullOrBlank() && reservation.bookingLastName.equals(lastName, ignoreCase = true)
            return !ownReference && !ownName
        }

        /** True when one of the booked add-ons is the all-included package. */
        fun allIncludedFromAddOns(items: List<DebugPriceItem>): Boolean =
            items.any { it.status != PriceStatus.SKIPPED && it.productName.contains("all included", ignoreCase = true) }

        /** The amount on the booked-overview page's price line of [code], or 0 when the page has none. */
        fun amountFor(page: String, code: String): Double =
            Regex("\"code\"\\s*:\\s*\"${Regex.escape(code)}\"\\s*,\\s*\"amount\"\\s*:\\s*(-?[0-9]+(?:\\.[0-9]+)?)")
                .find(page)?.groupValues?.get(1)?.toDoubleOrNull() ?: 0.0

        /**
         * The all-included package among the page's booked packages. Only a page that lists its
         * packages is conclusive; without the list nothing can be said either way.
         */
        fun scanAllIncluded(page: String, isRC: Boolean): AllIncludedScan {
            // Without a packages array the scan is inconclusive: no package, and false.
            val list = Regex("\"packages\"\\s*:\\s*\\[(.*?)]", RegexOption.DOT_MATCHES_ALL).find(page)?.groupValues?.get(1)
                ?: return AllIncludedScan(null, false)
            // Each package object must list code, description and amount in that order. A JSON
            // null code becomes a null package code, and the first package whose description
            // contains "all included" is chosen.
            val pkg = Regex("\\{\"code\"\\s*:\\s*(null|\"[^\"]*\")\\s*,\\s*\"description\"\\s*:\\s*\"([^\"]*)\"\\s*,\\s*\"amount\"\\s*:\\s*(-?[0-9.]+)")
                .findAll(list)
                .map { AllIncludedPackage(it.groupValues[1].trim('"').takeIf { c -> c != "null" }, it.groupValues[2], it.groupValues[3].toDouble()) }
                .firstOrNull { it.description.contains("all included", ignoreCase = true) }
            // An array that is present but has no such package gives null with true, meaning the
            // package is conclusively absent.
            return AllIncludedScan(pkg, true)
        }

        /**
         * Null until getOnboardCredit has succeeded for this reservation in this process.
         */
        fun findCachedOBC(reservationId: String): Double? = obcCache[reservationId]
    }
}
