// Stand-in for the cruise lines' account, booking, order, catalog, cabin-repricing and page servers and the app's
// release server; one JDK HttpServer on 127.0.0.1 answering the calls RCRepository makes (under its baseUrl), from the
// accounts, bookings, orders and prices in stubs/data/cruises.json. Test hooks change that data in memory.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.UUID
import stubs.CruiseData.*

// The data file's shape (Gson fills these; every field has a default).
class CruiseData(val ships: Map<String, Map<String, String>> = emptyMap(), val release: Release = Release(),
                 val sailings: List<Sailing> = emptyList(), val accounts: List<Account> = emptyList()) {
    class Offering(val id: String = "", val day: Int = 1, val time: String = "09:00", val hours: Long = 1, val port: String? = null, val portCode: String? = null)
    class Product(val prefix: String = "", val category: String = "", val title: String = "", val salesUnit: String = "PER_PERSON",
                  var adult: Double = 0.0, var child: Double? = null, val infant: Double? = null, val promo: String? = null, val offering: Offering? = null)
    /** A cabin category: today's per-guest fare under each CabinRoomResult key, an optional flash sale per guest and OBC. */
    class Cabin(val type: String = "", var soldOut: Boolean = false, val fares: MutableMap<String, Double> = mutableMapOf(),
                val flashSale: Double = 0.0, val obc: Double = 0.0)
    class Sailing(val packageId: String = "", val shipCode: String = "", val sailDays: Long = 0, val nights: Int = 0, val currency: String = "USD",
                  val taxesPerGuest: Double = 0.0, val gratuityPerNight: Double = 0.0, val itinerary: JsonObject = JsonObject(),
                  val cabins: Map<String, Cabin> = emptyMap(), val catalog: Map<String, Product> = emptyMap())
    class Person(val passengerId: String = "", val firstName: String = "", val lastName: String = "", val type: String = "ADULT",
                 val checkin: String? = null, val arrivalTime: String? = null)
    /** A booked add-on: [paid] is the unit price each guest type paid (per night for nightly items); [guests] null = all. */
    class Item(val product: String = "", val guests: List<String>? = null, val paid: Map<String, Double> = emptyMap())
    /** [bookedByOtherGuest]: another guest booked it for this account, so the order list shows it under theirs. */
    class Order(val orderCode: String = "", val orderedDaysAgo: Long = 0, var fails: Boolean = false, val bookedByOtherGuest: Boolean = false,
                val items: List<Item> = emptyList())
    /** What the booked-overview page shows; a group booking shows no paid fare (amounts 0). */
    class Overview(val refundable: Boolean = false, val gratuitiesIncluded: Boolean = false, val guarantee: Boolean = false, val group: Boolean = false,
                   val cruiseFare: Double = 0.0, val gratuities: Double = 0.0, val taxes: Double = 0.0, val pkg: JsonObject? = null)
    class Booking(val bookingId: String = "", val packageId: String = "", val amendToken: String = "", val country: String = "USA",
                  val stateroomNumber: String = "", val category: String = "", val typeName: String = "", val subtype: String = "",
                  val subtypeName: String = "", val balanceDue: Double = 0.0, val onboardCredit: Double = 0.0,
                  val guests: List<Person> = emptyList(), val orders: List<Order> = emptyList(), val overview: Overview = Overview(),
                  val linkType: String? = null, val links: List<Link> = emptyList())
    /** A booking link's reference: the account ([vdsId]) of the guest with [passengerId] on the booking. */
    class Link(val vdsId: String = "", val passengerId: String = "")
    class Account(val id: String = "", val brand: String = "", val email: String = "", val password: String = "", val firstName: String = "",
                  val lastName: String = "", val loyaltyId: String = "", val tier: String = "", val points: Int = 0, val sharedPoints: Int = 0,
                  val bookings: MutableList<Booking> = mutableListOf())
    class Release(var versionName: String = "", val versionCode: Int = 0, val releaseNotes: String = "", val apkBytes: Int = 0)
}

class CruiseServer(dataFile: File = File("stubs/data/cruises.json")) {
    private val data: CruiseData = dataFile.bufferedReader().use { gson.fromJson(it, CruiseData::class.java) }
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val tokens = mutableMapOf<String, Account>()
    private val failing = mutableMapOf<String, Int>()

    val baseUrl: String get() = "http://127.0.0.1:${http.address.port}"

    fun start(): CruiseServer = apply { http.createContext("/", ::serve); http.start() }
    fun stop() = http.stop(0)

    // Test hooks: they change the data in memory.
    /** Today's catalog price of [productCode] on every sailing that sells it. */
    @Synchronized fun setCatalogPrice(productCode: String, adult: Double, child: Double? = null) =
        data.sailings.mapNotNull { it.catalog[productCode] }.also { require(it.isNotEmpty()) { productCode } }
            .forEach { it.adult = adult; it.child = child }
    /** Today's per-guest [fare] ("baseFare", "baseRefundableFare", "allIncludedFare", "allIncludedRefundableFare"); null removes it. */
    @Synchronized fun setCabinFare(packageId: String, category: String, fare: String, perGuest: Double?) {
        cabin(packageId, category).fares.apply { if (perGuest == null) remove(fare) else put(fare, perGuest) }
    }
    @Synchronized fun setSoldOut(packageId: String, category: String, soldOut: Boolean = true) { cabin(packageId, category).soldOut = soldOut }
    /** The next [count] requests whose path starts with [pathPrefix] answer 503. */
    @Synchronized fun failNext(pathPrefix: String, count: Int = 1) { failing[pathPrefix] = count }
    @Synchronized fun expireTokens() = tokens.clear()
    @Synchronized fun setOrderFails(orderCode: String, fails: Boolean = true) =
        data.accounts.flatMap { it.bookings }.flatMap { it.orders }.filter { it.orderCode == orderCode }.forEach { it.fails = fails }
    @Synchronized fun clearBookings(email: String) = data.accounts.filter { it.email.equals(email, true) }.forEach { it.bookings.clear() }
    @Synchronized fun setReleaseVersion(versionName: String) { data.release.versionName = versionName }

    private fun cabin(packageId: String, category: String) = sailing(packageId).cabins.getValue(category)
    private fun sailing(packageId: String) = data.sailings.first { it.packageId == packageId }
    private fun date(s: Sailing) = LocalDate.now().plusDays(s.sailDays).format(DateTimeFormatter.BASIC_ISO_DATE)

    private class Reply(val code: Int, val body: ByteArray, val type: String = "application/json")
    private class Fail(val code: Int, message: String) : Exception(message)

    private fun serve(ex: HttpExchange) {
        val reply = try {
            synchronized(this) { route(ex) }
        } catch (e: Fail) {
            json(obj("error" to e.message), e.code)
        } catch (e: Exception) {
            json(obj("error" to e.toString()), 500)
        }
        ex.responseHeaders.add("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        ex.responseBody.use { it.write(reply.body) }
    }

    private fun route(ex: HttpExchange): Reply {
        val path = ex.requestURI.path
        failing.entries.find { path.startsWith(it.key) && it.value > 0 }?.let { it.setValue(it.value - 1); throw Fail(503, "unavailable") }
        val q = params(ex.requestURI.rawQuery)
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val seg = path.trim('/').split('/')
        val post = ex.requestMethod == "POST"
        if (seg[0] == "releases") return release(seg.getOrNull(1))
        if (seg[0] == "web" && seg.getOrNull(2) == "booked-overview") return overview(seg[1], q["token"])
        val brand = seg[0]
        val ships = data.ships[brand] ?: throw Fail(404, "unknown brand")
        when (seg.drop(1).joinToString("/")) {
            "auth/token" -> if (post) return token(brand, params(body))
            "cabin/repricing" -> if (post) return reprice(ships, JsonParser.parseString(body).asJsonObject)
        }
        val h = ex.requestHeaders
        if (h.getFirst("AppKey").isNullOrBlank()) throw Fail(401, "missing AppKey")
        if (seg.getOrNull(1) == "ships") return json(obj("ships" to ships.map { (code, name) -> obj("shipCode" to code, "name" to name) }))
        val acct = tokens[h.getFirst("Access-Token")]?.takeIf { it.brand == brand } ?: throw Fail(401, "invalid token")
        if ((h.getFirst("vds-id") ?: h.getFirst("Account-Id")) != acct.id) throw Fail(403, "not this account")
        val royal = brand == "royal"
        return json(obj("payload" to when (seg.getOrNull(1)) {
            "profile" -> obj("loyaltyInformation" to obj((if (royal) "crownAndAnchorId" else "captainsClubId") to acct.loyaltyId,
                "loyaltyTier" to acct.tier, "totalPoints" to acct.points, "cAndASharedPoints" to acct.sharedPoints.takeIf { royal }))
            "loyalty" -> obj("loyaltyInformation" to if (royal) obj("crownAndAnchorId" to acct.loyaltyId,
                "crownAndAnchorSocietyLoyaltyTier" to acct.tier, "crownAndAnchorSocietyLoyaltyIndividualPoints" to acct.points,
                "crownAndAnchorSocietyLoyaltyRelationshipPoints" to acct.sharedPoints)
            else obj("captainsClubId" to acct.loyaltyId, "captainsClubLoyaltyTier" to acct.tier,
                "captainsClubLoyaltyIndividualPoints" to acct.points, "captainsClubLoyaltyRelationshipPoints" to acct.sharedPoints))
            "profileBookings" -> obj("profileBookings" to acct.bookings.map(::reservation))
            "orders" -> if (seg.size > 2) orderDetail(acct, seg[2], q["reservationId"])
                else acct.bookings.filter { q["reservationId"] in listOf(null, it.bookingId) }
                    .flatMap { b -> b.orders.map { it to summary(b, it) } }.partition { it.first.bookedByOtherGuest }
                    .let { (forMe, mine) -> obj("myOrders" to mine.map { it.second }, "ordersOthersHaveBookedForMe" to forMe.map { it.second }) }
            "catalog" -> catalog(ships, seg.getOrNull(2), seg.getOrNull(3), seg.getOrNull(4))
            "onboard-credit" -> acct.bookings.find { "${sailing(it.packageId).shipCode}${date(sailing(it.packageId))}" == q["sailingId"] }
                ?.let { obj("amount" to it.onboardCredit, "currencyIso" to sailing(it.packageId).currency) } ?: throw Fail(404, "no such sailing")
            else -> throw Fail(404, "no such call")
        }))
    }

    private fun token(brand: String, form: Map<String, String>): Reply {
        if (form["grant_type"] != "password") throw Fail(400, "unsupported_grant_type")
        val acct = data.accounts.find { it.brand == brand && it.email.equals(form["username"], true) && it.password == form["password"] }
            ?: throw Fail(401, "invalid_grant")
        val token = UUID.randomUUID().toString().also { tokens[it] = acct }
        val b64 = { o: JsonObject -> Base64.getUrlEncoder().withoutPadding().encodeToString(o.toString().toByteArray()) }
        // The id token is unsigned: its header says alg none and its third part is a fixed word. A
        // signed token from an OpenID Connect provider would carry a real signature.
        val idToken = b64(obj("alg" to "none", "typ" to "JWT")) + "." +
            b64(obj("sub" to acct.id, "given_name" to acct.firstName, "family_name" to acct.lastName, "email" to acct.email)) + ".stub"
        // The reply says the token lasts 3600 seconds, but it stays valid until expireTokens or
        // stop. An OAuth 2.0 server stops honoring a token once that lifetime runs out.
        return json(obj("access_token" to token, "id_token" to idToken, "token_type" to "Bearer", "expires_in" to 3600))
    }

    private fun reservation(b: Booking): JsonObject {
        val s = sailing(b.packageId)
        val day = date(s)
        return obj("bookingId" to b.bookingId, "passengerId" to b.guests.first().passengerId, "sailDate" to day, "startDate" to day,
            "numberOfNights" to s.nights, "shipCode" to s.shipCode, "stateroomNumber" to b.stateroomNumber,
            "stateroomType" to s.cabins.getValue(b.category).type, "stateroomTypeName" to b.typeName, "stateroomSubtype" to b.subtype,
            "stateroomCategoryCode" to b.category, "packageCode" to s.packageId, "bookingCurrency" to s.currency,
            "bookingOfficeCountryCode" to b.country, "amendToken" to b.amendToken, "balanceDue" to (b.balanceDue > 0),
            "balanceDueAmount" to b.balanceDue, "lastName" to b.guests.first().lastName, "linkType" to b.linkType,
            "bookingLinkReferences" to b.links.takeIf { it.isNotEmpty() }?.map { l ->
                val g = b.guests.first { it.passengerId == l.passengerId }
                obj("vdsId" to l.vdsId, "firstName" to g.firstName, "lastName" to g.lastName, "passengerId" to l.passengerId.toLong())
            },
            "passengersInStateroom" to b.guests.map { g ->
                obj("passengerId" to g.passengerId, "firstName" to g.firstName, "lastName" to g.lastName, "stateroomCategoryCode" to b.category,
                    "stateroomNumber" to b.stateroomNumber, "onlineCheckinStatus" to g.checkin, "arrivalTime" to g.arrivalTime)
            })
    }

    /** Units each guest bought: the nights for a nightly item, else one. */
    private fun units(s: Sailing, p: Product) = if (p.salesUnit == "PER_NIGHT" || p.salesUnit == "PER_DAY") s.nights else 1

    /** Each guest on [i] with what they paid for it in all. */
    private fun paidLines(b: Booking, i: Item): List<Pair<Person, Double>> {
        val s = sailing(b.packageId)
        val units = units(s, s.catalog.getValue(i.product))
        return b.guests.filter { i.guests == null || it.passengerId in i.guests }.mapNotNull { g -> i.paid[g.type]?.let { g to round(it * units) } }
    }

    private fun summary(b: Booking, o: Order): JsonObject {
        val total = round(o.items.sumOf { i -> paidLines(b, i).sumOf { it.second } })
        return obj("orderCode" to o.orderCode, "orderDate" to LocalDate.now().minusDays(o.orderedDaysAgo).toString(),
            "orderTotals" to obj("total" to total, "basePrice" to total))
    }

    private fun orderDetail(acct: Account, code: String, reservationId: String?): JsonObject {
        val b = acct.bookings.find { b -> reservationId in listOf(null, b.bookingId) && b.orders.any { it.orderCode == code } }
            ?: throw Fail(404, "no such order")
        val o = b.orders.first { it.orderCode == code }
        if (o.fails) throw Fail(500, "order detail failed")
        val s = sailing(b.packageId)
        return obj("orderHistoryDetailItems" to o.items.map { i ->
            val p = s.catalog.getValue(i.product)
            val lines = paidLines(b, i)
            obj("productSummary" to obj("title" to p.title, "baseOptions" to listOf(obj("selected" to obj("code" to i.product))),
                    "salesUnit" to p.salesUnit, "productTypeCategory" to obj("id" to p.prefix, "categoryDisplayName" to p.category),
                    "defaultVariantId" to i.product),
                "offering" to p.offering?.let { offering(s, it) }, "priceDetails" to obj("quantity" to lines.size),
                "guests" to lines.map { (g, paid) ->
                    obj("id" to g.passengerId, "firstName" to g.firstName, "guestType" to g.type, "orderStatus" to "CONFIRMED",
                        "stateroomNumber" to b.stateroomNumber,
                        "priceDetails" to obj("subtotal" to paid, "quantity" to units(s, p), "currency" to s.currency))
                })
        })
    }

    private fun catalog(ships: Map<String, String>, sailingId: String?, prefix: String?, code: String?): JsonObject {
        val s = data.sailings.find { it.shipCode in ships && it.shipCode + date(it) == sailingId } ?: throw Fail(404, "no such sailing")
        val p = s.catalog[code]?.takeIf { it.prefix == prefix } ?: throw Fail(404, "not sold on this sailing")
        return obj("title" to p.title,
            "startingFromPrice" to obj("adultPromotionalPrice" to p.adult, "childPromotionalPrice" to p.child,
                "infantPromotionalPrice" to p.infant, "salesUnit" to p.salesUnit),
            "promoDescription" to p.promo?.let { obj("displayName" to it) },
            "bookingOfferingData" to obj("offerings" to listOfNotNull(p.offering?.let { offering(s, it) })))
    }

    private fun offering(s: Sailing, o: Offering): JsonObject {
        val start = LocalDate.now().plusDays(s.sailDays + o.day - 1).atTime(LocalTime.parse(o.time))
        val f = DateTimeFormatter.ISO_LOCAL_DATE_TIME
        return obj("id" to o.id, "dateTime" to start.format(f), "meetingTime" to start.minusMinutes(15).format(f),
            "endDateTime" to start.plusHours(o.hours).format(f), "dayOfCruise" to o.day, "portLocation" to o.port, "portCode" to o.portCode)
    }

    /** Prices each asked room for its occupancy; a sold-out or unknown category gives no room. */
    private fun reprice(ships: Map<String, String>, req: JsonObject): Reply {
        val day = req.str("sailDate")?.replace("-", "")
        val s = data.sailings.find { it.shipCode in ships && it.packageId == req.str("packageId") && date(it) == day }
            ?: throw Fail(404, "no such sailing")
        val rooms = req.getAsJsonArray("rooms").mapNotNull { r ->
            r as JsonObject
            val c = s.cabins[r.str("categoryCode")]?.takeIf { !it.soldOut && r.str("stateroomTypeCode") in listOf(null, it.type) }
                ?: return@mapNotNull null
            val occupancy = r.getAsJsonObject("occupancy")
            val guests = listOf("adultCount", "childCount").sumOf { occupancy.get(it)?.asInt ?: 0 }
            JsonObject().apply { c.fares.forEach { (key, perGuest) -> add(key, fare(s, c, perGuest, guests)) } }
        }
        val itinerary = s.itinerary.deepCopy().apply { addProperty("sailingNights", s.nights); addProperty("totalNights", s.nights) }
        return json(obj("rooms" to rooms, "sailing" to obj("itinerary" to itinerary)))
    }

    /** One fare for the cabin: fare plus taxes for [guests], with its invoice, flash-sale discount and gratuities. */
    private fun fare(s: Sailing, c: Cabin, perGuest: Double, guests: Int): JsonObject {
        val flash = c.flashSale * guests
        val items = if (flash > 0) listOf(obj("amount" to -flash, "description" to "Flash Sale: save \$${"%.2f".format(c.flashSale)} per guest",
            "code" to "FLASH", "fareCode" to "BESTRATE", "type" to "flash_sale")) else emptyList()
        return obj("pricing" to obj("amount" to round((perGuest + s.taxesPerGuest) * guests),
                "invoice" to obj("subtotal" to round(perGuest * guests), "onboardCredits" to c.obc,
                    "discount" to obj("amount" to 0.0 - flash, "items" to items))),
            "gratuities" to round(s.gratuityPerNight * s.nights * guests))
    }

    /** The booked-overview page, as an RSC text payload whose line 1 holds the booking's fare facts. */
    private fun overview(brand: String, token: String?): Reply {
        val b = data.accounts.filter { it.brand == brand }.flatMap { it.bookings }.find { it.amendToken == token }
            ?: throw Fail(404, "no such booking")
        val o = b.overview
        val price = { code: String, amount: Double -> obj("code" to code, "amount" to if (o.group) 0.0 else amount) }
        val page = obj("bookingId" to b.bookingId, "isRefundable" to o.refundable, "gratuitiesIncluded" to o.gratuitiesIncluded,
            "guarantee" to o.guarantee, "stateroomType" to obj("initial" to cabin(b.packageId, b.category).type, "name" to b.typeName),
            "stateroomSubtype" to obj("code" to b.subtype, "name" to b.subtypeName),
            "priceSummary" to listOf(price("DISCOUNTED_CRUISE_FARE", o.cruiseFare), price("GRATUITIES", o.gratuities),
                price("TAXES_AND_FEES", o.taxes)),
            "packages" to listOfNotNull(o.pkg))
        val text = "0:[\"\$\",\"\$L1\",null,{\"page\":\"booked-overview\"}]\n1:${obj("json" to page)}\n"
        return Reply(200, text.toByteArray(), "text/x-component")
    }

    private fun release(file: String?): Reply {
        val r = data.release
        return when (file) {
            "latest" -> json(obj("versionName" to r.versionName, "versionCode" to r.versionCode, "releaseNotes" to r.releaseNotes,
                "apkUrl" to "$baseUrl/releases/app.apk", "releasePageUrl" to "$baseUrl/releases"))
            "app.apk" -> Reply(200, ByteArray(r.apkBytes) { (it % 251).toByte() }, "application/vnd.android.package-archive")
            else -> throw Fail(404, "no such release file")
        }
    }

    private fun params(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8) }
    private fun JsonObject.str(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString
    private fun json(o: JsonObject, code: Int = 200) = Reply(code, o.toString().toByteArray())
    private fun round(x: Double) = Math.round(x * 100) / 100.0

    private companion object {
        val gson = Gson()
        /** A JSON object of the pairs whose value isn't null. */
        fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply { pairs.forEach { (k, v) -> if (v != null) add(k, gson.toJsonTree(v)) } }
    }
}

/** Runs the stand-in alone: `[data file]`; prints its base URL and serves until stopped. */
fun main(args: Array<String>) {
    val server = CruiseServer(File(args.firstOrNull() ?: "stubs/data/cruises.json")).start()
    println("CruiseServer serving at ${server.baseUrl}")
}
