// Stands in for the app's backend HTTP API (the game backend the com.calsania.lucy client talks to), which cannot
// be had here: a small in-memory server on 127.0.0.1 answering the client's routes with the JSON its DTOs read.
// The game catalogue, the user definitions and the daily challenge come from the resource /backend/catalogue.json.
package backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

private const val SESSION_MILLIS = 3_600_000L
private const val DEFAULT_AVATAR = "-1"
private const val XP_PER_PLAY = 10
private const val XP_PER_LEVEL = 20
private val DATE_END = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS")

/** An application error: HTTP 200 (when the client mutes errors) with the x-http-error-* headers and a body `{}`. */
private class AppError(val status: Int, val reason: Int, message: String) : Exception(message)

/** A refused request: answered as `{result}` alone. */
private class Refusal(val result: String) : Exception(result)

private class Account(val id: String, var email: String?, var password: String?, val displayName: String) {
    val accountSecret = newSecret()
    val secretSalt = newSecret()
    var renewalSalt = secretSalt
    var previousRenewalSalt: String? = null   // still accepted: requests sent together carry the same salt
    var subscribed = false
    val profiles = mutableListOf<Profile>()
    val identities = linkedMapOf<String, String>()   // linked external ids, by provider
}

private class Session(val account: Account, var profile: Profile?) {
    val expiry = System.currentTimeMillis() + SESSION_MILLIS
}

private class Profile(val id: String, var name: String, var avatar: String) {
    var ageId = ""
    val interestIds = linkedSetOf<String>()
    val bonusStars = linkedMapOf<String, Int>()   // star id -> quantity (> 0)
    val appStars = linkedMapOf<String, Int>()     // app id -> stars earned
    val xp = linkedMapOf<String, Int>()           // category id -> XP total
    val recentAppIds = mutableListOf<String>()
    val favouriteAppIds = mutableListOf<String>()
    var challengeStars = 0
    var challengeRewarded = false
    var challengeEnd: LocalDateTime = endOfToday()
}

// Read from the catalogue with Gson; only the fields the rules need.
private class App(val id: String, val tagIds: List<String>, val starEarnMax: Int)
private class Category(val id: String, val tagIdsIncluded: List<String>, val tagIdsExcluded: List<String>)
private class ChallengeDef(val requirementCategoryId: String, val requirementStarId: String,
                           val requirementStarCount: Int, val rewardStarId: String, val rewardStarCount: Int)

private fun newSecret() = UUID.randomUUID().toString().replace("-", "")
private fun endOfToday(): LocalDateTime = LocalDate.now().atTime(LocalTime.MAX)
private fun hash(text: String): String =
    Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8)))

private fun JsonObject.str(key: String): String = get(key)?.takeUnless { it.isJsonNull }?.asString ?: ""
private fun JsonObject.array(key: String): JsonArray = get(key) as? JsonArray ?: JsonArray()
private fun JsonObject.strings(key: String): List<String> = array(key).map { it.asString }

class ReplacementServer(private val port: Int) {
    @Volatile var minClientVersion: Int = 1
    /** The session length handed to the client (hours:minutes:seconds); in its last five minutes the client renews. */
    @Volatile var sessionExpiry = "01:00:00"

    private val gson = GsonBuilder().serializeNulls().create()
    private val catalogue = JsonParser.parseString(
        ReplacementServer::class.java.getResource("/backend/catalogue.json")!!.readText()).asJsonObject
    private val cache = catalogue.getAsJsonObject("cache")
    private val apps = gson.fromJson(cache["apps"], Array<App>::class.java).associateBy { it.id }
    private val categories = gson.fromJson(cache["categories"], Array<Category>::class.java).toList()
    private val challengeDef = gson.fromJson(catalogue["challengeDef"], ChallengeDef::class.java)

    private val accounts = linkedMapOf<String, Account>()   // by id
    private val sessions = linkedMapOf<String, Session>()   // by session token
    private val passwordResets = mutableListOf<String>()
    private val messages = mutableListOf<Pair<String, JsonObject>>()   // support and mailing requests, by user id
    private var nextAccountId = 1
    private var nextProfileId = 1

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    fun start() {
        val pool = Executors.newFixedThreadPool(4)
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { handle(it) }
            executor = pool
            start()
        }
        executor = pool
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    /** The only way an account becomes subscribed. */
    @Synchronized
    fun subscribe(email: String) {
        val account = accountByEmail(email.trim().lowercase()) ?: throw IllegalArgumentException("No account for $email")
        account.subscribed = true
    }

    private fun handle(exchange: HttpExchange) {
        val route = exchange.requestMethod + " " + exchange.requestURI.path
        val query = parseQuery(exchange.requestURI.rawQuery)
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val headers = linkedMapOf<String, String>()
        var status = 200
        val json = synchronized(this) {
            val answer = try {
                val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
                route(route, exchange, query, body, headers)
            } catch (e: Refusal) {
                mapOf("result" to e.result)
            } catch (e: Exception) {
                val error = e as? AppError ?: AppError(400, 0, "Bad request: $e")
                headers["x-http-error-status"] = error.status.toString()
                headers["x-http-error-reason"] = error.reason.toString()
                headers["x-http-error-description"] = error.message ?: ""
                if (exchange.requestHeaders.getFirst("x-http-errors-mute") != "true") status = error.status
                emptyMap<String, Any>()
            }
            gson.toJson(answer)
        }
        val bytes = json.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        (raw ?: "").split('&').filter { it.isNotEmpty() }.associate {
            // google-http-client sends a parameter with an empty value as a bare key
            val pair = it.split('=', limit = 2)
            URLDecoder.decode(pair[0], Charsets.UTF_8) to URLDecoder.decode(pair.getOrElse(1) { "" }, Charsets.UTF_8)
        }

    /** Routes open before a login; every other route needs a session. */
    private fun route(route: String, exchange: HttpExchange, query: Map<String, String>, body: JsonObject,
                      headers: MutableMap<String, String>): Any = when (route) {
        "GET /healthcheck" -> mapOf(
            "result" to if ((query["clientVersion"]?.toIntOrNull() ?: 0) < minClientVersion) "NeedsUpgrade" else "Ok",
            "loginSalt" to (accounts[query["salt_userid"]]?.secretSalt ?: newSecret()))
        "POST /account/create" -> loginResponse(newAccount(null, null, body.str("DisplayName")))
        "POST /account/login" -> login(body)
        "POST /account/password/reset" -> { passwordResets += body.str("Email"); emptyMap<String, Any>() }
        else -> sessionRoute(route, authenticate(exchange, headers), query, body)
    }

    private fun sessionRoute(route: String, session: Session, query: Map<String, String>, body: JsonObject): Any {
        val account = session.account
        return when (route) {
            "POST /account/update" -> updateAccount(account, body)
            "POST /account/logout" -> { sessions.values.remove(session); emptyMap<String, Any>() }
            "POST /account/link" -> {
                body.array("ExternalIdentities").forEach { account.identities[(it as JsonObject).str("Provider")] = it.str("ExternalUserId") }
                mapOf("user" to userJson(account))
            }
            "POST /account/unlink" -> {
                body.array("IdentitiesToRemove").forEach { account.identities.remove((it as JsonObject).str("provider"), it.str("id")) }
                mapOf("user" to userJson(account))
            }
            "POST /rpuser/init" -> mapOf(
                "isSubscribed" to account.subscribed,
                "cache" to cacheUnless(body.str("cacheId")),
                "userProfiles" to account.profiles.map { mapOf("id" to it.id, "name" to it.name, "avatar" to it.avatar) },
                "userAgeDefs" to catalogue["userAgeDefs"],
                "userAvatarDefs" to catalogue["userAvatarDefs"],
                "userInterestDefs" to catalogue["userInterestDefs"],
                "offerDefs" to emptyList<Any>(),
                "offerInstances" to emptyList<Any>())
            "POST /rpuser/profile/select" -> {
                val profile = profileOf(session, body.str("profileId").ifEmpty { query["profileId"] ?: "" })
                session.profile = profile
                mapOf("result" to "Success", "profile" to profileJson(profile))
            }
            "POST /rpuser/profile/create" -> {
                val profile = Profile(nextProfileId.toString(), "", DEFAULT_AVATAR)
                editProfile(profile, body, body.strings("interestIds"), emptyList())
                nextProfileId++
                account.profiles += profile
                session.profile = profile
                mapOf("result" to "Success", "profile" to profileJson(profile))
            }
            "POST /rpuser/profile/update" -> {
                val profile = profileOf(session, body.str("profileId"))
                editProfile(profile, body, body.strings("interestIdsToAdd"), body.strings("interestIdsToRemove"))
                mapOf("result" to "Success", "profile" to profileJson(profile))
            }
            "POST /rpuser/play/start" -> { profileOf(session, body.str("profileId")); emptyMap<String, Any>() }
            "POST /rpuser/play/end" -> playEnd(profileOf(session, body.str("profileId")), body.str("appId"))
            "POST /rpuser/bonusstar/redeem" -> redeem(profileOf(session, body.str("profileId")), body.str("categoryId"), body.str("starId"))
            "POST /rpuser/favourite" -> {
                val profile = profileOf(session, body.str("profileId"))
                val appId = body.str("appId")
                if (appId !in apps) throw Refusal("Failure_App_Not_Found")
                when (body.str("action")) {
                    "Add" -> if (appId !in profile.favouriteAppIds) profile.favouriteAppIds += appId
                    "Remove" -> profile.favouriteAppIds.remove(appId)
                    else -> throw Refusal("Failure_Invalid_Action")
                }
                mapOf("result" to "Success")
            }
            "POST /rpuser/app" -> {
                val profile = session.profile ?: throw Refusal("Failure_Profile_Not_Found")
                val appIds = body.array("apps").map { (it as JsonObject).str("appId") }.filter { it in apps }.distinct()
                profile.recentAppIds.removeAll(appIds)
                profile.recentAppIds.addAll(0, appIds)
                mapOf("apps" to body.array("apps"))
            }
            "POST /rpuser/profile/challenge" -> {
                val profile = profileOf(session, body.str("profileId"))
                mapOf("result" to "Success", "challengeDef" to challengeDef, "challengeInstance" to challengeInstance(profile))
            }
            "POST /rpuser/support", "POST /rpuser/mailing" -> { messages += account.id to body; emptyMap<String, Any>() }
            // Nothing here takes a payment: the flag changes only through subscribe(email).
            "POST /rpsubscription/subscribe", "POST /rpsubscription/revoke" ->
                mapOf("result" to "Failure_Unpaid", "isSubscribed" to account.subscribed)
            "POST /rpoffer/redeem" -> mapOf("result" to "Failure_No_Offer")
            "GET /rpapp/cache" -> mapOf("cache" to cacheUnless(query["cacheId"] ?: ""))
            else -> throw AppError(404, 0, "No route $route")
        }
    }

    /**
     * A live x-session-token, or the renewal pair: uid + Base64(SHA-256(accountSecret + renewal salt)), where the
     * renewal salt is the secret salt after a login and then the last x-session-salt handed out, or the one handed
     * out just before it (requests sent together are signed with the same salt). A renewal opens a
     * fresh session (keeping the selected profile) and returns its token, expiry and next salt.
     */
    private fun authenticate(exchange: HttpExchange, headers: MutableMap<String, String>): Session {
        val request = exchange.requestHeaders
        val token = request.getFirst("x-session-token")
        if (token != null) {
            val session = sessions[token] ?: throw AppError(401, 1001, "Session token invalid")
            if (session.expiry < System.currentTimeMillis()) throw AppError(401, 1002, "Session token expired")
            return session
        }
        val account = accounts[request.getFirst("x-session-renew-uid")]
        val salts = listOfNotNull(account?.renewalSalt, account?.previousRenewalSalt)
        if (account == null || salts.none { request.getFirst("x-session-renew-token") == hash(account.accountSecret + it) }) {
            throw AppError(401, 1001, "Session token invalid")
        }
        val previous = sessions.values.lastOrNull { it.account === account }
        val session = Session(account, previous?.profile)
        headers["x-session-token"] = newSession(session)
        headers["x-session-expiry"] = sessionExpiry
        account.previousRenewalSalt = account.renewalSalt
        account.renewalSalt = newSecret()
        headers["x-session-salt"] = account.renewalSalt
        return session
    }

    private fun newSession(session: Session): String = newSecret().also { sessions[it] = session }

    private fun accountByEmail(email: String) = accounts.values.find { it.email == email }

    private fun newAccount(email: String?, password: String?, displayName: String): Account {
        val account = Account((nextAccountId++).toString(), email, password, displayName)
        account.profiles += Profile((nextProfileId++).toString(), "", DEFAULT_AVATAR)   // the guest profile
        accounts[account.id] = account
        return account
    }

    private fun login(body: JsonObject): Any {
        val identity = body["ExternalIdentity"] as? JsonObject
        if (identity == null) {
            val account = accounts[body.str("UserId")] ?: throw Refusal("Failure_Invalid_Login")
            if (body.str("AccountSecretHash") != hash(account.accountSecret + account.secretSalt)) {
                throw Refusal("Failure_Invalid_Account_Secret")
            }
            return loginResponse(account)
        }
        if (identity.str("Provider") != "Email") throw Refusal("Failure_Provider_Not_Supported")
        val email = identity.str("ExternalUserId").trim().lowercase()
        val password = identity.str("Token")
        if (email.isEmpty() || password.isEmpty()) throw Refusal("Failure_Invalid_Login")
        val account = accountByEmail(email)
        if (body.get("Resolve")?.asBoolean == true) {
            if (account != null) throw Refusal("Failure_Email_Taken")
            return loginResponse(newAccount(email, password, ""))
        }
        if (account == null) throw Refusal("Failure_Email_Not_Found")
        if (account.password != password) throw Refusal("Failure_Invalid_Login")
        return loginResponse(account)
    }

    private fun loginResponse(account: Account): Any {
        account.renewalSalt = account.secretSalt
        return mapOf(
            "result" to "Success",
            "user" to userJson(account),
            "accountSecret" to account.accountSecret,
            "sessionToken" to newSession(Session(account, null)),
            "relativeSessionTokenExpiry" to sessionExpiry)
    }

    private fun userJson(account: Account) = mapOf(
        "id" to account.id,
        "username" to "user" + account.id,
        "displayName" to account.displayName,
        "email" to account.email,
        "avatar" to DEFAULT_AVATAR,
        "isPasswordSet" to (account.email != null && account.password != null),
        "facebookUserId" to account.identities["Facebook"],
        "secretSalt" to account.secretSalt)

    private fun updateAccount(account: Account, body: JsonObject): Any {
        val email = body.str("email").trim().lowercase()
        if (email.isNotEmpty()) {
            if (accountByEmail(email).let { it != null && it !== account }) throw AppError(400, 10005, "Email in use")
            account.email = email
        }
        body.str("password").takeIf { it.isNotEmpty() }?.let { account.password = it }
        return mapOf("result" to "SUCCESS", "user" to userJson(account))
    }

    private fun cacheUnless(cacheId: String) = if (cacheId == cache.str("cacheId")) null else cache

    private fun profileOf(session: Session, profileId: String) =
        session.account.profiles.find { it.id == profileId } ?: throw Refusal("Failure_Profile_Not_Found")

    private fun editProfile(profile: Profile, body: JsonObject, interestsAdded: List<String>, interestsRemoved: List<String>) {
        val name = body.str("name").trim()
        if (name.isEmpty()) throw Refusal("Failure_Name_Required")
        profile.name = name
        profile.avatar = body.str("avatarId").ifEmpty { profile.avatar }
        profile.ageId = body.str("ageId")
        profile.interestIds += interestsAdded
        profile.interestIds -= interestsRemoved.toSet()
    }

    private fun profileJson(profile: Profile) = mapOf(
        "id" to profile.id,
        "name" to profile.name,
        "avatar" to profile.avatar,
        "bonusStars" to bonusStarsJson(profile),
        "appProgress" to profile.appStars.map { (appId, stars) -> mapOf("appId" to appId, "starTotal" to stars) },
        "categoryProgress" to categories.map { progressJson(profile, it.id) },
        "recentAppIds" to profile.recentAppIds,
        "favouriteAppIds" to profile.favouriteAppIds,
        "challengeDef" to challengeDef,
        "challengeInstance" to challengeInstance(profile))

    private fun bonusStarsJson(profile: Profile) =
        profile.bonusStars.map { (starId, quantity) -> mapOf("starId" to starId, "quantity" to quantity) }

    private fun progressJson(profile: Profile, categoryId: String): Any {
        val xp = profile.xp[categoryId] ?: 0
        return mapOf("categoryId" to categoryId, "level" to 1 + xp / XP_PER_LEVEL, "xpRemainder" to xp % XP_PER_LEVEL,
            "xpToNextLevel" to XP_PER_LEVEL - xp % XP_PER_LEVEL, "xpTotal" to xp)
    }

    /** The day's challenge; a new one (no stars, no reward yet, ending tonight) once the last day has ended. */
    private fun challengeInstance(profile: Profile): Any {
        if (LocalDateTime.now().isAfter(profile.challengeEnd)) {
            profile.challengeStars = 0
            profile.challengeRewarded = false
            profile.challengeEnd = endOfToday()
        }
        return mapOf("starTotal" to profile.challengeStars, "dateEnd" to profile.challengeEnd.format(DATE_END))
    }

    // The app's categories, as the client works them out: a tag in tagIdsIncluded and none in tagIdsExcluded.
    private fun categoriesOf(app: App) =
        categories.filter { c -> app.tagIds.any { it in c.tagIdsIncluded } && app.tagIds.none { it in c.tagIdsExcluded } }

    /**
     * Rules: a finished play earns the app 1 star until it holds starEarnMax, and 10 XP in each of the app's
     * categories (level = 1 + XP / 20); stars earned in the challenge's requirement category count towards the day's
     * challenge, and reaching requirementStarCount grants rewardStarCount bonus stars of rewardStarId once a day.
     * A redeemed bonus star gives its category 10 XP.
     */
    private fun playEnd(profile: Profile, appId: String): Any {
        val app = apps[appId] ?: throw Refusal("Failure_App_Not_Found")
        val stars = profile.appStars[app.id] ?: 0
        val starDelta = if (stars < app.starEarnMax) 1 else 0
        profile.appStars[app.id] = stars + starDelta
        val appCategories = categoriesOf(app)
        appCategories.forEach { profile.xp[it.id] = (profile.xp[it.id] ?: 0) + XP_PER_PLAY }
        challengeInstance(profile)
        if (appCategories.any { it.id == challengeDef.requirementCategoryId }) {
            profile.challengeStars += starDelta
            if (!profile.challengeRewarded && profile.challengeStars >= challengeDef.requirementStarCount) {
                profile.challengeRewarded = true
                profile.bonusStars[challengeDef.rewardStarId] =
                    (profile.bonusStars[challengeDef.rewardStarId] ?: 0) + challengeDef.rewardStarCount
            }
        }
        return mapOf(
            "appProgress" to mapOf("appId" to app.id, "starTotal" to stars + starDelta),
            "challengeInstance" to challengeInstance(profile),
            "bonusStars" to bonusStarsJson(profile),
            "categoryProgress" to appCategories.map { progressJson(profile, it.id) },
            "starDelta" to starDelta)
    }

    private fun redeem(profile: Profile, categoryId: String, starId: String): Any {
        val held = profile.bonusStars[starId] ?: 0
        val result = when {
            categories.none { it.id == categoryId } -> "Failure_Category_Not_Found"
            held <= 0 -> "Failure_No_Bonus_Star"
            else -> {
                if (held == 1) profile.bonusStars.remove(starId) else profile.bonusStars[starId] = held - 1
                profile.xp[categoryId] = (profile.xp[categoryId] ?: 0) + XP_PER_PLAY
                "Success"
            }
        }
        return mapOf("result" to result, "bonusStars" to bonusStarsJson(profile), "progress" to progressJson(profile, categoryId))
    }
}
