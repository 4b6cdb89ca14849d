/*
 * Declares the Retrofit service for the cruise line's remote endpoints, each a suspend function
 * awaited from a coroutine. Every method receives its full address through @Url, so the caller
 * chooses the host and path per call instead of relying on a fixed base URL. Most calls send an
 * Access-Token header with an AppKey. The exceptions are authenticate, repriceCabin and
 * fetchBookedOverview, which send neither, and getShips, which sends only an AppKey. Profile,
 * booking and catalog calls identify the user with a vds-id header, while order, credit and
 * loyalty calls use Account-Id.
 */
package com.belvito.rcpricecheck.data.api

import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface RoyalCaribbeanApi {

    @FormUrlEncoded
    @POST
    suspend fun authenticate(
        @Url url: String,
        @Field("grant_type") grantType: String,
        @Field("username")    username: String,
        @Field("password")    password: String,
        @Field("scope")       scope: String,
    ): AuthResponse

    @GET
    suspend fun getProfile(
        @Url url: String,
        @Header("Access-Token") accessToken: String,
        @Header("AppKey")       appKey: String,
        @Header("vds-id")       vdsId: String,
    ): ProfileResponse

    /**
     * includeCheckin is a non-null Boolean, so it is always sent as true or false.
     */
    @GET
    suspend fun getBookings(
        @Url url: String,
        @Header("Access-Token") accessToken: String,
        @Header("AppKey")       appKey: String,
        @Header("vds-id")       vdsId: String,
        @Query("brand")         brand: String,
        @Query("includeCheckin") includeCheckin: Boolean,
    ): BookingsResponse

    @GET
    suspend fun getOrderList(
        @Url url: String,
        @Header("Access-Token") accessToken: String,
        @Header("AppKey")       appKey: String,
        @Header("Account-Id")   accountId: String,
        @Query("passengerId")   passengerId: String?,
        @Query("reservationId") reservationId: String?,
        @Query("sailingId")     sailingId: String?,
        @Query("currencyIso")   currencyIso: String?,
        @Query("includeMedia")  includeMedia: Boolean = false,
    ): OrderListResponse

    /**
     * Unlike getOrderList, every query value here is non-null, so all four identifiers must be
     * known before calling.
     */
    @GET
    suspend fun getOrderDetail(
        @Url url: String,
        @Header("Access-Token") accessToken: String,
        @Header("AppKey")       appKey: String,
        @Header("Account-Id")   accountId: String,
        @Query("reservationId") reservationId: String,
        @Query("sailingId")     sailingId: String,
        @Query("currencyIso")   currencyIso: String,
        @Query("passengerId")   passengerId: String,
    ): OrderDetailResponse

    @GET
    suspend fun getCatalogProduct(
        @Url url: String,
        @Header("Access-Token") accessToken: String,
        @Header("AppKey")       appKey: String,
        @Header("vds-id")       vdsId: String,
        @Query("reservationId") reservationId: String,
        @Query("startDate")     startDate: String,
        @Query("currencyIso")   currencyIso: String,
        @Query("passengerId")   passengerId: String,
    ): CatalogProductResponse

    /**
     * Sends no headers of its own. The request object becomes the body through Retrofit's
     * configured converter.
     */
    @POST
    suspend fun repriceCabin(@Url url: String, @Body request: CabinRepricingRequest): CabinRepricingResponse

    @GET
    suspend fun getOnboardCredit(
        @Url url: String,
        @Header("Access-Token") accessToken: String,
        @Header("AppKey") appKey: String,
        @Header("Account-Id") accountId: String,
        @Query("passengerId") passengerId: String,
        @Query("sailingId") sailingId: String,
        @Query("currencyIso") currencyIso: String,
    ): OBCResponse

    // Requests a React Server Components payload and returns the raw body.
    @GET
    @Headers("Accept: text/x-component", "RSC: 1")
    suspend fun fetchBookedOverview(
        @Url url: String,
        @Query("token") token: String,
        @Query("country") country: String,
    ): ResponseBody

    /**
     * Needs only the AppKey header, so no signed-in token is involved.
     */
    @GET
    suspend fun getShips(
        @Url url: String,
        @Header("AppKey") appKey: String,
    ): ShipsResponse

    /**
     * Identifies the account only through the Account-Id header and sends no query parameters.
     */
    @GET
    suspend fun getLoyaltyInfo(
        @Url url: String,
        @Header("Access-Token") accessToken: String,
        @Header("AppKey") appKey: String,
        @Header("Account-Id") accountId: String,
    ): LoyaltyDetailResponse
}
