// Stand-in for the Ranchat backend, state and rules: users, matching, chats, rooms, mail, points, payments, kept in memory.
package standin

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.security.SecureRandom
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** An answer other than 200: the status and the message the app shows (its ErrorDto). */
class ApiError(val status: Int, override val message: String) : RuntimeException(message)

class User(val id: Long, val key: String, val token: String) {
    val signedAt = Date()
    var nickname = "Stranger$id"
    var gender = "UNKNOWN"
    var countryCode = "KR"
    var languageCode = "ko"
    var priorityLanguage: String? = null
    var point = Backend.START_POINT
    var freeUntil = 0L
    var subscribeState = "NONE"
    var subscribeExpiredAt: Date? = null
    var continuousCount = 0
    var useAlarm = true
    var useSearch = true
    var useAllowRoomAccept = true
    var avatarId: Long? = null
    var fcmToken: String? = null
    var clientType = "android"
    var phone: String? = null
    var idToken: String? = null
    var deleted = false
    val searches = mutableListOf<Long>()

    val premium: Boolean
        get() = (subscribeState == "ACTIVE" || subscribeState == "CANCEL") &&
            (subscribeExpiredAt?.after(Date()) ?: false)

    val freeUntilSeconds: Int
        get() = maxOf(0L, (freeUntil - System.currentTimeMillis() + 999) / 1000).toInt()
}

class Waiting(val userId: Long, val gender: String, val wantGender: String)
class History(val ownerId: Long, val otherId: Long, val createdAt: Date)
class Mail(val id: Long, val fromId: Long, val toId: Long, val content: String, val createdAt: Date) {
    var deleted = false
}
class Report(val reporterId: Long, val reportedId: Long, var reasonType: String, var reasonDetail: String?, var createdAt: Date)
class Room(val id: Long, val ownerId: Long, val otherId: Long) {
    var allow = false
    var deleted = false
    var lastMessage: String? = null
    var updatedAt = Date()
    fun has(userId: Long) = userId == ownerId || userId == otherId
    fun otherOf(userId: Long) = if (userId == ownerId) otherId else ownerId
}
class TwilioRoom(val name: String, val sid: String, val type: String, val ownerId: Long, val createdAt: Date) {
    val invited = mutableSetOf<Long>()
}
class SmsCode(val phone: String, val code: String, val userId: Long, val expiresAt: Long) {
    /** The SMS that is sent with the code. */
    val text get() = "Your Ranchat verification code is $code."
}
class Purchase(val userId: Long, val productId: String, val purchaseToken: String, val orderId: String?, val createdAt: Date)
class Feedback(val userId: Long, val text: String, val createdAt: Date)
class ErrorReport(val userId: Long, val fields: Map<String, String>, val createdAt: Date)
class Upload(val id: String, val contentType: String, val bytes: ByteArray, val fileName: String?)
class Event(val userId: Long, val json: String)
class Sku(val skuName: String, val formatAmount: String, val points: Int, val seconds: Long) {
    val isTimeType get() = seconds > 0
}

class Backend {

    /** Everything below is read and changed under this lock. */
    val lock = Any()

    /** Where the server answers, ending in '/'; set when it starts. */
    @Volatile
    var baseUrl = "http://127.0.0.1/"

    /** Takes each event to the user's STOMP queue. */
    var publisher: (userId: Long, json: String) -> Unit = { _, _ -> }

    private val random = SecureRandom()
    private val twilioSecret = ByteArray(32).also { random.nextBytes(it) }
    private var nextUserId = 1L
    private var nextMailId = 1L
    private var nextRoomId = 1L

    private val users = LinkedHashMap<Long, User>()
    private val byKey = HashMap<String, User>()
    private val waiting = LinkedHashMap<Long, Waiting>()
    private val partners = HashMap<Long, Long>()
    private val histories = mutableListOf<History>()
    private val mails = mutableListOf<Mail>()
    private val blocks = LinkedHashSet<Pair<Long, Long>>()
    private val reports = mutableListOf<Report>()
    private val rooms = LinkedHashMap<Long, Room>()
    private val twilioRooms = LinkedHashMap<String, TwilioRoom>()
    private val smsCodes = LinkedHashMap<String, SmsCode>()
    private val purchases = mutableListOf<Purchase>()
    private val feedbacks = mutableListOf<Feedback>()
    private val errorReports = mutableListOf<ErrorReport>()
    private val uploads = LinkedHashMap<String, Upload>()
    private val events = mutableListOf<Event>()

    // ---- who asks

    /**
     * The user a request comes from, made on the first request with a new key. A deleted user's
     * key makes a new user.
     */
    fun identify(key: String?, fcmToken: String?, clientType: String?, language: String?, priorityLanguage: String?): User =
        synchronized(lock) {
            if (key.isNullOrBlank()) throw ApiError(401, "Unknown user: the X-User-Key header is missing.")
            val user = byKey[key]?.takeUnless { it.deleted } ?: newUser(key, language)
            fcmToken?.takeIf { it.isNotBlank() }?.let { user.fcmToken = it }
            clientType?.let { user.clientType = it }
            user.priorityLanguage = priorityLanguage
            if (isBanned(user)) throw ApiError(401, "This account is suspended after reports by other users.")
            user
        }

    /** The user named by a STOMP "user" header ("<id>-<suffix>"), when no key was sent. */
    fun userById(id: Long): User? = synchronized(lock) { users[id]?.takeUnless { it.deleted || isBanned(it) } }

    private fun newUser(key: String, language: String?): User {
        val user = User(nextUserId++, key, "tk-" + UUID.randomUUID())
        val locale = language?.let { Locale.forLanguageTag(it.substringBefore(',').trim()) }
        locale?.country?.takeIf { it.length == 2 }?.let { user.countryCode = it.uppercase() }
        locale?.language?.takeIf { it.isNotEmpty() }?.let { user.languageCode = it }
        users[user.id] = user
        byKey[key] = user
        return user
    }

    private fun isBanned(user: User) = reports.filter { it.reportedId == user.id }.map { it.reporterId }.toSet().size >= BAN_REPORTS

    private fun other(id: Long?): User =
        id?.let { users[it] }?.takeUnless { it.deleted } ?: throw ApiError(404, "No such user.")

    private fun blocked(a: User, b: User) = (a.id to b.id) in blocks || (b.id to a.id) in blocks

    private fun requirePoints(user: User, points: Int) {
        if (user.point < points) throw ApiError(402, "Not enough points: $points needed, ${user.point} left.")
    }

    private fun charge(user: User, points: Int) {
        requirePoints(user, points)
        user.point -= points
    }

    // ---- the user

    fun me(user: User): Map<String, Any?> = synchronized(lock) {
        linkedMapOf(
            "id" to user.id, "nickname" to user.nickname, "gender" to user.gender,
            "countryCode" to user.countryCode, "avatarLink" to avatarLink(user), "point" to user.point,
            "freeUntilSeconds" to user.freeUntilSeconds, "premium" to user.premium, "useAlarm" to user.useAlarm,
            "useSearch" to user.useSearch, "useAllowRoomAccept" to user.useAllowRoomAccept,
            "viewAd" to !user.premium, "admobReward" to ADMOB_REWARD, "adOrder" to if (user.premium) emptyList() else AD_ORDER,
            "everyShowInterstitialAd" to EVERY_SHOW_INTERSTITIAL
        )
    }

    private fun otherUser(user: User) = linkedMapOf(
        "ranchatUserId" to user.id, "gender" to user.gender, "nickname" to user.nickname,
        "countryCode" to user.countryCode, "signedAt" to user.signedAt, "avatarLink" to avatarLink(user)
    )

    private fun avatarLink(user: User) = user.avatarId?.let { "${baseUrl}avatars/$it.png" }

    fun updateNickname(user: User, nickname: String?) = synchronized(lock) {
        val name = nickname?.trim().orEmpty()
        if (name.isEmpty() || name.length > 20) throw ApiError(400, "A nickname has 1 to 20 characters.")
        user.nickname = name
    }

    fun setting(user: User, name: String, use: Boolean?) = synchronized(lock) {
        if (use == null) throw ApiError(400, "use must be true or false.")
        when (name) {
            "use-alarm" -> user.useAlarm = use
            "use-search" -> user.useSearch = use
            else -> user.useAllowRoomAccept = use
        }
    }

    fun updateFcmToken(user: User, token: String?) = synchronized(lock) {
        if (token.isNullOrBlank()) throw ApiError(400, "fcmToken is missing.")
        user.fcmToken = token
    }

    /** The account goes: its chat ends, its key no longer names it. */
    fun deleteUser(user: User) = synchronized(lock) {
        endChat(user)
        waiting.remove(user.id)
        user.deleted = true
    }

    fun myCountry(user: User) = synchronized(lock) { mapOf("countryCode" to user.countryCode, "languageCode" to user.languageCode) }

    fun languages() = LANGUAGES

    fun avatars() = AVATAR_COLORS.indices.map { i ->
        val id = i + 1L
        linkedMapOf("avatarId" to id, "avatarLink" to "${baseUrl}avatars/$id.png")
    }

    fun updateAvatar(user: User, avatarId: Long) = synchronized(lock) {
        if (avatarId !in 1..AVATAR_COLORS.size) throw ApiError(404, "No such avatar.")
        user.avatarId = avatarId
    }

    /** The avatar picture, a PNG of one colour; null for an unknown id. */
    fun avatarPng(avatarId: Long): ByteArray? =
        AVATAR_COLORS.getOrNull((avatarId - 1).toInt())?.let { Png.solid(AVATAR_SIZE, AVATAR_SIZE, it) }

    fun faqs() = FAQS.map { mapOf("title" to it.first, "content" to it.second) }

    fun pointProperty() = mapOf("bulkMessagePrice" to BULK_PRICE, "faceTalkPrice" to FACETALK_PRICE, "voiceTalkPrice" to VOICETALK_PRICE)

    /** How phones are verified, "sms" or "firebase"; a test may switch it. */
    @Volatile
    var authType = AUTH_TYPE

    fun authTypeProperty() = mapOf("authType" to authType)

    // ---- random chat

    /**
     * Waits until another waiting user fits (each wants the other's gender or anyone), then
     * connects both. Wanting one gender costs GENDER_CHOICE_PRICE outside a free period.
     */
    fun connect(user: User, myGender: String?, wantGender: String?) = synchronized(lock) {
        if (myGender != "MALE" && myGender != "FEMALE") throw ApiError(400, "Choose your gender.")
        val want = wantGender ?: "UNKNOWN"
        if (want !in GENDERS) throw ApiError(400, "Unknown gender $want.")
        val paid = want != "UNKNOWN" && user.freeUntilSeconds == 0
        if (paid) requirePoints(user, GENDER_CHOICE_PRICE)
        endChat(user)
        waiting.remove(user.id)
        if (paid) charge(user, GENDER_CHOICE_PRICE)
        user.gender = myGender
        val fits = waiting.values.filter { w ->
            val other = users.getValue(w.userId)
            (want == "UNKNOWN" || want == w.gender) && (w.wantGender == "UNKNOWN" || w.wantGender == myGender) &&
                !blocked(user, other)
        }
        // A waiting user of my priority language goes first.
        val found = fits.firstOrNull { users.getValue(it.userId).languageCode == user.priorityLanguage } ?: fits.firstOrNull()
        if (found == null) {
            waiting[user.id] = Waiting(user.id, myGender, want)
        } else {
            waiting.remove(found.userId)
            val other = users.getValue(found.userId)
            partners[user.id] = other.id
            partners[other.id] = user.id
            val now = Date()
            histories += History(user.id, other.id, now)
            histories += History(other.id, user.id, now)
            pushConnect(user, other)
            pushConnect(other, user)
        }
    }

    private fun pushConnect(to: User, other: User) = push(
        to, "CONNECT", other, null, linkedMapOf(
            "userId" to other.id, "token" to other.token, "clientType" to other.clientType,
            "nickname" to other.nickname, "gender" to other.gender, "countryCode" to other.countryCode,
            "avatarLink" to avatarLink(other), "message" to "You are now chatting with ${other.nickname}.",
            "notice" to CONNECT_NOTICE
        )
    )

    /** Leaves the queue and the chat; the other user gets DISCONNECT. */
    fun disconnect(user: User, otherUserId: Long?) = synchronized(lock) {
        waiting.remove(user.id)
        val partner = partners[user.id]
        if (partner != null && (otherUserId == null || otherUserId == partner)) endChat(user)
    }

    private fun endChat(user: User) {
        val partnerId = partners.remove(user.id) ?: return
        partners.remove(partnerId)
        users[partnerId]?.let {
            push(it, "DISCONNECT", user, null, linkedMapOf("userId" to user.id, "message" to "${user.nickname} left the chat."))
        }
    }

    fun histories(user: User) = synchronized(lock) {
        histories.filter { it.ownerId == user.id }.sortedByDescending { it.createdAt }.mapNotNull { h ->
            users[h.otherId]?.takeUnless { it.deleted }?.let {
                linkedMapOf("userId" to it.id, "nickname" to it.nickname, "gender" to it.gender, "createdAt" to h.createdAt, "avatarLink" to avatarLink(it))
            }
        }
    }

    // ---- messages of a chat (random or room)

    /** Whom a chat message goes to: the room's other member, or else the user's current match. */
    private fun receiver(user: User, otherUserId: Long?, roomId: Long?): User {
        val other = if (roomId != null) {
            val room = rooms[roomId]?.takeIf { !it.deleted && it.has(user.id) } ?: throw ApiError(404, "No such room.")
            if (!room.allow) throw ApiError(403, "The room waits to be allowed.")
            users.getValue(room.otherOf(user.id)).also {
                if (otherUserId != null && otherUserId != it.id) throw ApiError(400, "That user is not in this room.")
                room.updatedAt = Date()
            }
        } else {
            val partner = partners[user.id]?.let { users[it] } ?: throw ApiError(403, "You are not connected to anyone.")
            if (otherUserId != null && otherUserId != partner.id) throw ApiError(403, "You are not connected to that user.")
            partner
        }
        if (other.deleted) throw ApiError(404, "No such user.")
        if (blocked(user, other)) throw ApiError(403, "You cannot talk to this user.")
        return other
    }

    private fun lastMessage(roomId: Long?, text: String) {
        roomId?.let { rooms[it] }?.lastMessage = text
    }

    fun sendText(user: User, otherUserId: Long?, text: String?, roomId: Long?) = synchronized(lock) {
        val message = text.orEmpty()
        if (message.isBlank()) throw ApiError(400, "The message is empty.")
        if (message.length > MAX_TEXT) throw ApiError(400, "A message has at most $MAX_TEXT characters.")
        val other = receiver(user, otherUserId, roomId)
        lastMessage(roomId, message)
        push(other, "MESSAGE", user, roomId, linkedMapOf("userId" to user.id, "message" to message))
    }

    /**
     * A picture, time-limited picture, video or recording: kept, served back by url and announced
     * to the receiver. timeout is in milliseconds.
     */
    fun sendMedia(
        user: User, type: String, otherUserId: Long?, roomId: Long?, media: Upload?, thumbnail: Upload?,
        width: Int, height: Int, timeout: Long?
    ) = synchronized(lock) {
        if (media == null || media.bytes.isEmpty()) throw ApiError(400, "The file is missing.")
        if (type == "IMAGE_TIMEOUT_MESSAGE" && (timeout == null || timeout <= 0)) throw ApiError(400, "timeout is missing.")
        val other = receiver(user, otherUserId, roomId)
        val description = MEDIA_DESCRIPTIONS.getValue(type)
        uploads[media.id] = media
        thumbnail?.let { uploads[it.id] = it }
        lastMessage(roomId, description)
        push(
            other, type, user, roomId, linkedMapOf(
                "userId" to user.id, "message" to description, "url" to fileUrl(media),
                "thumbnailUrl" to thumbnail?.let { fileUrl(it) }, "width" to width, "height" to height,
                "gif" to media.isGif(), "timeout" to timeout
            )
        )
    }

    private fun fileUrl(upload: Upload) = "${baseUrl}files/${upload.id}"

    private fun Upload.isGif() = bytes.size > 4 && String(bytes, 0, 4, Charsets.ISO_8859_1) == "GIF8"

    fun upload(contentType: String?, bytes: ByteArray, fileName: String?) =
        Upload(UUID.randomUUID().toString(), contentType ?: "application/octet-stream", bytes, fileName)

    fun file(id: String): Upload? = synchronized(lock) { uploads[id] }

    /** Invites the receiver into a Twilio room the sender made (callId is its name). */
    fun sendTalk(user: User, type: String, otherUserId: Long?, callId: String?, roomId: Long?) = synchronized(lock) {
        val talkType = if (type == "FACETALK_MESSAGE") "FACETALK" else "VOICETALK"
        val twilioRoom = callId?.let { twilioRooms[it] }?.takeIf { it.ownerId == user.id && it.type == talkType }
            ?: throw ApiError(404, "No such call.")
        val other = receiver(user, otherUserId, roomId)
        twilioRoom.invited += other.id
        val description = MEDIA_DESCRIPTIONS.getValue(type)
        lastMessage(roomId, description)
        push(other, type, user, roomId, linkedMapOf("userId" to user.id, "message" to description, "roomName" to twilioRoom.name))
    }

    fun typing(user: User, otherUserId: Long?, roomId: Long?, text: String?) = synchronized(lock) {
        push(receiver(user, otherUserId, roomId), "TYPING", user, roomId, linkedMapOf("message" to text))
    }

    fun read(user: User, otherUserId: Long?, roomId: Long?) = synchronized(lock) {
        push(receiver(user, otherUserId, roomId), "READ_MESSAGE", user, roomId, linkedMapOf())
    }

    // ---- mail

    fun sendMail(user: User, otherUserId: Long?, content: String?) = synchronized(lock) {
        val text = content?.trim().orEmpty()
        if (text.isEmpty() || text.length > MAX_MAIL) throw ApiError(400, "A mail has 1 to $MAX_MAIL characters.")
        val other = other(otherUserId)
        if (other.id == user.id) throw ApiError(400, "You cannot mail yourself.")
        if (blocked(user, other)) throw ApiError(403, "You cannot mail this user.")
        charge(user, MAIL_PRICE)
        mails += Mail(nextMailId++, user.id, other.id, text, Date())
    }

    fun mails(user: User) = synchronized(lock) {
        mails.filter { it.toId == user.id && !it.deleted && (user.id to it.fromId) !in blocks }
            .sortedByDescending { it.createdAt }.mapNotNull { mail ->
                users[mail.fromId]?.let {
                    linkedMapOf(
                        "messageId" to mail.id, "userId" to it.id, "gender" to it.gender, "nickname" to it.nickname,
                        "content" to mail.content, "createdAt" to mail.createdAt, "avatarLink" to avatarLink(it)
                    )
                }
            }
    }

    /** Deletes one mail, or every mail of the user when messageId is null; answers what is left. */
    fun deleteMail(user: User, messageId: Long?) = synchronized(lock) {
        val mine = mails.filter { it.toId == user.id && !it.deleted }
        if (messageId == null) {
            mine.forEach { it.deleted = true }
        } else {
            (mine.firstOrNull { it.id == messageId } ?: throw ApiError(404, "No such mail.")).deleted = true
        }
        mails(user)
    }

    /**
     * The same mail to up to count users of one gender (of the sender's country when equalCountry),
     * newest users first; each costs BULK_PRICE. Answers the receivers' nicknames.
     */
    fun bulkMail(user: User, gender: String?, count: Int, equalCountry: Boolean, message: String?) = synchronized(lock) {
        val text = message?.trim().orEmpty()
        if (gender != "MALE" && gender != "FEMALE") throw ApiError(400, "Choose a gender.")
        if (count !in 1..MAX_BULK) throw ApiError(400, "count is 1 to $MAX_BULK.")
        if (text.isEmpty() || text.length > MAX_MAIL) throw ApiError(400, "A mail has 1 to $MAX_MAIL characters.")
        requirePoints(user, count * BULK_PRICE)
        val receivers = users.values.toList().asReversed().filter {
            it.id != user.id && !it.deleted && it.gender == gender && !blocked(user, it) &&
                (!equalCountry || it.countryCode == user.countryCode)
        }.take(count)
        charge(user, receivers.size * BULK_PRICE)
        val now = Date()
        receivers.forEach { mails += Mail(nextMailId++, user.id, it.id, text, now) }
        receivers.map { it.nickname }
    }

    // ---- other users

    fun block(user: User, otherUserId: Long?) = synchronized(lock) {
        val other = other(otherUserId)
        if (other.id == user.id) throw ApiError(400, "You cannot block yourself.")
        blocks += user.id to other.id
        if (partners[user.id] == other.id) endChat(user)
    }

    fun unblock(user: User, otherUserId: Long?) = synchronized(lock) {
        if (!blocks.remove(user.id to (otherUserId ?: -1L))) throw ApiError(404, "That user is not blocked.")
    }

    fun blockedUsers(user: User) = synchronized(lock) {
        blocks.filter { it.first == user.id }.mapNotNull { users[it.second] }.map { otherUser(it) }
    }

    fun report(user: User, otherUserId: Long?, reasonType: String?, reasonDetail: String?) = synchronized(lock) {
        val other = other(otherUserId)
        if (other.id == user.id) throw ApiError(400, "You cannot report yourself.")
        if (reasonType.isNullOrBlank()) throw ApiError(400, "Choose a reason.")
        val report = reports.firstOrNull { it.reporterId == user.id && it.reportedId == other.id }
        if (report == null) {
            reports += Report(user.id, other.id, reasonType, reasonDetail, Date())
        } else {
            report.reasonType = reasonType
            report.reasonDetail = reasonDetail
            report.createdAt = Date()
        }
    }

    fun cancelReport(user: User, reportedUserId: Long) = synchronized(lock) {
        if (!reports.removeAll { it.reporterId == user.id && it.reportedId == reportedUserId }) {
            throw ApiError(404, "That user is not reported.")
        }
    }

    fun reportedUsers(user: User) = synchronized(lock) {
        reports.filter { it.reporterId == user.id }.sortedByDescending { it.createdAt }.mapNotNull { users[it.reportedId] }.map { otherUser(it) }
    }

    /**
     * Users who can be found, by part of the nickname. SEARCH_FREE searches per SEARCH_HOURS are
     * free, each one after costs SEARCH_PRICE; premium users search freely.
     */
    fun search(user: User, query: String?) = synchronized(lock) {
        val word = query?.trim().orEmpty()
        if (word.isEmpty()) throw ApiError(400, "Type a nickname.")
        if (!user.premium && searchesInWindow(user) >= SEARCH_FREE) charge(user, SEARCH_PRICE)
        user.searches += System.currentTimeMillis()
        users.values.toList().asReversed().filter {
            it.id != user.id && !it.deleted && it.useSearch && !blocked(user, it) && it.nickname.contains(word, ignoreCase = true)
        }.take(MAX_SEARCH_RESULTS).map { otherUser(it) }
    }

    private fun searchesInWindow(user: User): Int {
        val since = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(SEARCH_HOURS.toLong())
        user.searches.removeAll { it < since }
        return user.searches.size
    }

    fun searchProperty(user: User) = synchronized(lock) {
        linkedMapOf(
            "premium" to user.premium, "hour" to SEARCH_HOURS, "maxCount" to SEARCH_FREE,
            "remainCount" to maxOf(0, SEARCH_FREE - searchesInWindow(user)), "searchPoint" to SEARCH_PRICE,
            "currentPoint" to user.point
        )
    }

    /** A rewarded ad watched, as AdMob's server-side verification tells: its custom data is "<user key>-ranchat". */
    fun admobReward(customData: String?): Boolean = synchronized(lock) {
        val user = customData?.removeSuffix("-ranchat")?.let { byKey[it] }?.takeUnless { it.deleted } ?: return false
        user.point += ADMOB_REWARD
        true
    }

    fun transferPoint(user: User, otherUserId: Long, amount: Int?) = synchronized(lock) {
        if (amount == null || amount <= 0) throw ApiError(400, "amount must be more than 0.")
        val other = other(otherUserId)
        if (other.id == user.id) throw ApiError(400, "You cannot send points to yourself.")
        if (blocked(user, other)) throw ApiError(403, "You cannot send points to this user.")
        charge(user, amount)
        other.point += amount
    }

    // ---- rooms

    /**
     * Asks the other user (the current match when otherUserId is null) for a lasting room; the
     * other one allows it. An existing room between the two is answered instead.
     */
    fun createRoom(user: User, otherUserId: Long?): Long = synchronized(lock) {
        val other = other(otherUserId ?: partners[user.id] ?: throw ApiError(400, "There is no one to make a room with."))
        if (other.id == user.id) throw ApiError(400, "You cannot make a room with yourself.")
        if (blocked(user, other)) throw ApiError(403, "You cannot make a room with this user.")
        rooms.values.firstOrNull { !it.deleted && it.has(user.id) && it.has(other.id) }?.let { return@synchronized it.id }
        if (!other.useAllowRoomAccept) throw ApiError(403, "${other.nickname} does not take room invitations.")
        val room = Room(nextRoomId++, user.id, other.id)
        rooms[room.id] = room
        room.id
    }

    fun rooms(user: User) = synchronized(lock) {
        rooms.values.filter { !it.deleted && it.has(user.id) && !users.getValue(it.otherOf(user.id)).deleted }
            .sortedByDescending { it.updatedAt }.map { room ->
                val other = users.getValue(room.otherOf(user.id))
                linkedMapOf(
                    "roomId" to room.id, "otherUserId" to other.id, "nickname" to other.nickname, "gender" to other.gender,
                    "countryCode" to other.countryCode, "avatarLink" to avatarLink(other), "token" to other.token,
                    "clientType" to other.clientType, "owner" to (room.ownerId == user.id), "allow" to room.allow,
                    "lastMessage" to room.lastMessage, "updatedAt" to room.updatedAt
                )
            }
    }

    /** The invited user allows the room; its owner gets ROOM_ALLOW. */
    fun allowRoom(user: User, roomId: Long?) = synchronized(lock) {
        val room = roomId?.let { rooms[it] }?.takeIf { !it.deleted && it.has(user.id) } ?: throw ApiError(404, "No such room.")
        if (room.otherId != user.id) throw ApiError(403, "Only the invited user allows a room.")
        if (!room.allow) {
            room.allow = true
            room.updatedAt = Date()
            push(users.getValue(room.ownerId), "ROOM_ALLOW", user, room.id, linkedMapOf(
                "nickname" to user.nickname, "message" to "${user.nickname} allowed your room."
            ))
        }
    }

    fun deleteRoom(user: User, roomId: Long?) = synchronized(lock) {
        val room = roomId?.let { rooms[it] }?.takeIf { !it.deleted && it.has(user.id) } ?: throw ApiError(404, "No such room.")
        room.deleted = true
        // The other member is told that the room is over.
        push(users.getValue(room.otherOf(user.id)), "DISCONNECT", user, room.id,
            linkedMapOf("userId" to user.id, "message" to "${user.nickname} left the room."))
    }

    // ---- Twilio

    /** A new video or voice room, paid by its maker. */
    fun createTwilioRoom(user: User, type: String?) = synchronized(lock) {
        val roomType = type.orEmpty()
        val price = when (roomType) {
            "FACETALK" -> FACETALK_PRICE
            "VOICETALK" -> VOICETALK_PRICE
            else -> throw ApiError(400, "Unknown room type $type.")
        }
        charge(user, price)
        // The room exists only in this map, with a name and a random "RM" SID made here. Twilio
        // itself creates a room through its REST API and assigns the SID there, so Twilio has no
        // room under this name or SID.
        val room = TwilioRoom("room-" + hex(8), "RM" + hex(16), roomType, user.id, Date())
        twilioRooms[room.name] = room
        mapOf("name" to room.name, "sid" to room.sid)
    }

    /** An access token (a signed JWT with a video grant) for the room's maker or an invited user. */
    fun twilioToken(user: User, roomName: String) = synchronized(lock) {
        val room = twilioRooms[roomName] ?: throw ApiError(404, "No such room.")
        if (room.ownerId != user.id && user.id !in room.invited) throw ApiError(403, "You are not invited to this room.")
        val now = System.currentTimeMillis() / 1000
        val header = mapOf("typ" to "JWT", "alg" to "HS256", "cty" to "twilio-fpa;v=1")
        val payload = linkedMapOf(
            "jti" to "SK-standin-$now", "iss" to "SK-standin", "sub" to "AC-standin", "iat" to now,
            "exp" to now + TWILIO_TOKEN_SECONDS,
            "grants" to mapOf("identity" to "user-${user.id}", "video" to mapOf("room" to room.name))
        )
        val base64 = Base64.getUrlEncoder().withoutPadding()
        val unsigned = base64.encodeToString(plainGson.toJson(header).toByteArray()) + "." +
            base64.encodeToString(plainGson.toJson(payload).toByteArray())
        // The HMAC key is the random twilioSecret drawn when this backend is built, and "iss" and
        // "sub" are fixed strings rather than a real API key SID and account SID. Twilio checks an
        // access token against the secret of the API key named in "iss", so it would reject this
        // token even though the token has the header, grants and one-hour lifetime of a Twilio
        // access token.
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(twilioSecret, "HmacSHA256")) }
        mapOf("token" to unsigned + "." + base64.encodeToString(mac.doFinal(unsigned.toByteArray())))
    }

    private fun hex(bytes: Int) = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    // ---- phone verification

    fun requestSms(user: User, phone: String?) = synchronized(lock) {
        val number = normalizePhone(phone)
        smsCodes[number] = SmsCode(number, "%06d".format(random.nextInt(1_000_000)), user.id,
            System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(SMS_MINUTES))
    }

    fun approveSms(user: User, phone: String?, code: String?) = synchronized(lock) {
        val number = normalizePhone(phone)
        val sms = smsCodes[number]
        if (sms == null || sms.userId != user.id || sms.code != code?.trim() || sms.expiresAt < System.currentTimeMillis()) {
            throw ApiError(400, "The code is wrong or has expired.")
        }
        smsCodes.remove(number)
        user.phone = number
    }

    private fun normalizePhone(phone: String?): String {
        val number = phone?.filterNot { it == '-' || it == ' ' }.orEmpty()
        if (!number.removePrefix("+").all { it.isDigit() } || number.removePrefix("+").length !in 9..15) {
            throw ApiError(400, "That is not a phone number.")
        }
        return number
    }

    fun authenticateIdToken(user: User, idToken: String?) = synchronized(lock) {
        if (idToken.isNullOrBlank()) throw ApiError(400, "idToken is missing.")
        user.idToken = idToken
    }

    // ---- payments

    fun skus() = SKUS.map { linkedMapOf("skuName" to it.skuName, "formatAmount" to it.formatAmount, "isTimeType" to it.isTimeType) }

    fun subscribe() = mapOf("productId" to SUBSCRIPTION_PRODUCT)

    fun benefit(user: User) = synchronized(lock) {
        val expired = user.subscribeExpiredAt?.before(Date()) ?: false
        if (expired && user.subscribeState != "NONE") user.subscribeState = "EXPIRED"
        linkedMapOf(
            "basicPoint" to SUBSCRIPTION_POINT, "extraPoint" to extraPoint(user.continuousCount + 1),
            "benefitDescription" to "Every month $SUBSCRIPTION_POINT points, $SUBSCRIPTION_EXTRA more for each month in a row, no ads, free searches.",
            "continuousCount" to user.continuousCount, "state" to user.subscribeState, "expiredAt" to user.subscribeExpiredAt
        )
    }

    private fun extraPoint(month: Int) = minOf(SUBSCRIPTION_EXTRA * (month - 1), SUBSCRIPTION_EXTRA_MAX)

    /** Credits a completed purchase once: points, free time, or a month of premium. */
    fun charge(user: User, productId: String?, purchaseToken: String?, purchaseState: Int?, orderId: String?) = synchronized(lock) {
        if (purchaseToken.isNullOrBlank()) throw ApiError(400, "purchaseToken is missing.")
        if (purchaseState != PURCHASED) throw ApiError(400, "The purchase is not complete.")
        if (purchases.any { it.purchaseToken == purchaseToken }) throw ApiError(409, "This purchase was credited already.")
        if (productId == SUBSCRIPTION_PRODUCT) {
            val now = Date()
            val continuing = user.premium
            user.continuousCount = if (continuing) user.continuousCount + 1 else 1
            val from = user.subscribeExpiredAt?.takeIf { continuing } ?: now
            user.subscribeExpiredAt = Date(from.time + TimeUnit.DAYS.toMillis(SUBSCRIPTION_DAYS))
            user.subscribeState = "ACTIVE"
            user.point += SUBSCRIPTION_POINT + extraPoint(user.continuousCount)
        } else {
            val sku = SKUS.firstOrNull { it.skuName == productId } ?: throw ApiError(404, "Unknown product $productId.")
            user.point += sku.points
            if (sku.isTimeType) user.freeUntil = maxOf(user.freeUntil, System.currentTimeMillis()) + sku.seconds * 1000
        }
        purchases += Purchase(user.id, productId.orEmpty(), purchaseToken, orderId, Date())
    }

    // ---- reports from the app

    fun feedback(user: User, text: String?) = synchronized(lock) {
        if (text.isNullOrBlank()) throw ApiError(400, "The feedback is empty.")
        feedbacks += Feedback(user.id, text, Date())
    }

    fun errorReport(user: User, fields: Map<String, String>) = synchronized(lock) {
        errorReports += ErrorReport(user.id, fields, Date())
    }

    // ---- events

    /** A notice for every user; the app shows it to users of that country. */
    fun notice(countryCode: String, message: String) = synchronized(lock) {
        users.values.filter { !it.deleted }.forEach {
            push(it, "NOTICE", null, null, linkedMapOf("countryCode" to countryCode, "message" to message))
        }
    }

    private fun push(to: User, type: String, from: User?, roomId: Long?, fields: Map<String, Any?>) {
        val event = linkedMapOf<String, Any?>("type" to type, "roomId" to roomId, "fromToken" to from?.token)
        event.putAll(fields)
        event["createdAt"] = Date()
        val json = gson.toJson(event)
        events += Event(to.id, json)
        publisher(to.id, json)
    }

    // ---- what a test may look at (copies, taken under the lock)

    fun user(id: Long): User? = synchronized(lock) { users[id] }
    fun userByKey(key: String): User? = synchronized(lock) { byKey[key] }
    fun waitingUsers(): List<Long> = synchronized(lock) { waiting.keys.toList() }
    fun partnerOf(userId: Long): Long? = synchronized(lock) { partners[userId] }
    fun mails(): List<Mail> = synchronized(lock) { mails.toList() }
    fun blocks(): List<Pair<Long, Long>> = synchronized(lock) { blocks.toList() }
    fun reports(): List<Report> = synchronized(lock) { reports.toList() }
    fun rooms(): List<Room> = synchronized(lock) { rooms.values.toList() }
    fun twilioRooms(): List<TwilioRoom> = synchronized(lock) { twilioRooms.values.toList() }
    fun sms(phone: String): String? = synchronized(lock) { smsCodes[phone.filterNot { it == '-' || it == ' ' }]?.text }
    fun purchases(): List<Purchase> = synchronized(lock) { purchases.toList() }
    fun feedbacks(): List<Feedback> = synchronized(lock) { feedbacks.toList() }
    fun errorReports(): List<ErrorReport> = synchronized(lock) { errorReports.toList() }
    fun events(userId: Long): List<String> = synchronized(lock) { events.filter { it.userId == userId }.map { it.json } }

    companion object {
        const val DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
        val gson: Gson = GsonBuilder().setDateFormat(DATE_PATTERN).serializeNulls().disableHtmlEscaping().create()
        private val plainGson = GsonBuilder().disableHtmlEscaping().create()

        const val START_POINT = 0
        const val GENDER_CHOICE_PRICE = 10
        const val MAIL_PRICE = 10
        const val BULK_PRICE = 5
        const val FACETALK_PRICE = 30
        const val VOICETALK_PRICE = 20
        const val SEARCH_HOURS = 24
        const val SEARCH_FREE = 5
        const val SEARCH_PRICE = 5
        const val MAX_SEARCH_RESULTS = 50
        const val MAX_TEXT = 2000
        const val MAX_MAIL = 1000
        const val MAX_BULK = 50
        const val BAN_REPORTS = 3
        const val SMS_MINUTES = 3L
        const val TWILIO_TOKEN_SECONDS = 3600
        const val ADMOB_REWARD = 10
        const val EVERY_SHOW_INTERSTITIAL = 3
        const val AUTH_TYPE = "sms"
        const val PURCHASED = 1
        const val SUBSCRIPTION_PRODUCT = "ranchat_premium_monthly_9900"
        const val SUBSCRIPTION_DAYS = 30L
        const val SUBSCRIPTION_POINT = 300
        const val SUBSCRIPTION_EXTRA = 50
        const val SUBSCRIPTION_EXTRA_MAX = 250
        const val AVATAR_SIZE = 96
        const val CONNECT_NOTICE = "Be kind. Users reported by others are suspended."

        val GENDERS = setOf("MALE", "FEMALE", "UNKNOWN")
        val AD_ORDER = listOf("admob")
        val LANGUAGES = listOf("ko", "en", "ja", "zh", "es", "fr", "de", "pt", "ru", "vi", "th", "id")
        val AVATAR_COLORS = intArrayOf(0xE57373, 0xF06292, 0xBA68C8, 0x7986CB, 0x4FC3F7, 0x4DB6AC, 0xAED581, 0xFFB74D)
        val SKUS = listOf(
            Sku("point_100", "100P", 100, 0),
            Sku("point_500", "500P", 500, 0),
            Sku("point_1200", "1,200P", 1200, 0),
            Sku("free_1hour", "1 hour", 0, 3600),
            Sku("free_1day", "1 day", 0, 86400)
        )
        val MEDIA_DESCRIPTIONS = mapOf(
            "IMAGE_MESSAGE" to "Photo", "IMAGE_TIMEOUT_MESSAGE" to "Timed photo", "VIDEO_MESSAGE" to "Video",
            "AUDIO_MESSAGE" to "Voice message", "FACETALK_MESSAGE" to "Face talk", "VOICETALK_MESSAGE" to "Voice talk"
        )
        val FAQS = listOf(
            "How do I meet someone?" to "Choose your gender and whom you want to meet. Choosing a gender costs $GENDER_CHOICE_PRICE points unless you are in a free period.",
            "What do points pay for?" to "Choosing a gender ($GENDER_CHOICE_PRICE), mail ($MAIL_PRICE each), bulk mail ($BULK_PRICE per receiver), face talk ($FACETALK_PRICE), voice talk ($VOICETALK_PRICE) and searches beyond $SEARCH_FREE a day ($SEARCH_PRICE).",
            "How do I keep talking to someone?" to "Ask for a room. The other user allows it from their room list.",
            "Someone is rude to me." to "Block or report them from the menu. Users reported by several people are suspended.",
            "What does premium give?" to "Monthly points, no ads and free searches."
        )
    }
}

/** Writes PNG pictures of one colour. */
object Png {
    fun solid(width: Int, height: Int, rgb: Int): ByteArray {
        val raw = java.io.ByteArrayOutputStream()
        repeat(height) {
            raw.write(0)
            repeat(width) { raw.write(rgb shr 16 and 0xff); raw.write(rgb shr 8 and 0xff); raw.write(rgb and 0xff) }
        }
        val out = java.io.ByteArrayOutputStream()
        out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        val header = java.nio.ByteBuffer.allocate(13).putInt(width).putInt(height).put(8.toByte()).put(2.toByte()).put(0.toByte()).put(0.toByte()).put(0.toByte()).array()
        chunk(out, "IHDR", header)
        val deflated = java.io.ByteArrayOutputStream()
        java.util.zip.DeflaterOutputStream(deflated).use { it.write(raw.toByteArray()) }
        chunk(out, "IDAT", deflated.toByteArray())
        chunk(out, "IEND", ByteArray(0))
        return out.toByteArray()
    }

    private fun chunk(out: java.io.ByteArrayOutputStream, type: String, data: ByteArray) {
        val crc = java.util.zip.CRC32()
        crc.update(type.toByteArray())
        crc.update(data)
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.size).array())
        out.write(type.toByteArray())
        out.write(data)
        out.write(java.nio.ByteBuffer.allocate(4).putInt(crc.value.toInt()).array())
    }
}
