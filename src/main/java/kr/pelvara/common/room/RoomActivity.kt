package kr.pelvara.common.room

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.chatting.balloon.MessageListAdapter
import app.chatting.presenter.ChatCallbacks
import app.chatting.presenter.ChattingPresenter
import app.event.ChatEvent
import app.network.PageResult
import app.stomp.StompManager
import base.BaseActivity
import bus.EventBus
import common.utils.launchWithProgress
import core.Preferences
import event.RoomAllowEvent
import event.RoomRefreshEvent
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import kr.pelvara.common.ChattingActivity
import kr.pelvara.common.R
import kr.pelvara.common.ad.banner.AdView
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.entity.ChatMessage
import kr.pelvara.common.fcm.FcmType
import kr.pelvara.common.fcm.dto.AbstractFcmDto
import kr.pelvara.common.fcm.dto.ConnectFcmDto
import kr.pelvara.common.utils.showToastText
import kr.pelvara.common.widget.ReversedPageableListView
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A lasting chat with one other user. Older messages are paged from the local store; the input
 * opens once the room is allowed; only this room's events reach it.
 */
class RoomActivity : BaseActivity(), ChatCallbacks {

    companion object {
        const val EXTRA_ROOM_ID = "extra.room.id"
        const val EXTRA_ALLOW = "extra.room.allow"
        const val EXTRA_OWNER = "extra.room.owner"
        const val EXTRA_OTHER_USER_ID = "extra.room.other.user.id"
        const val EXTRA_NICKNAME = "extra.room.nickname"
        const val EXTRA_GENDER = "extra.room.gender"
        const val EXTRA_AVATAR_LINK = "extra.room.avatar.link"
        const val EXTRA_TOKEN = "extra.room.token"
        const val EXTRA_CLIENT_TYPE = "extra.room.client.type"

        private const val PAGE_SIZE = 20
    }

    /**
     * The room shown here; allow turns true once the other user has allowed it.
     */
    class RoomInfo(val roomId: Long?, var allow: Boolean)

    /**
     * Whom the chat functions address (kept in Preferences), so the room can take the place of
     * the chat that was open and give it back.
     */
    private class Partner(
        val token: String?,
        val userId: Long?,
        val clientType: String?,
        val roomId: Long?,
        val name: String?,
        val gender: String?,
        val profileImage: String?
    ) {
        fun apply() {
            Preferences.setOtherToken(token)
            Preferences.setOtherUserId(userId)
            Preferences.setOtherClientType(clientType)
            Preferences.setRoomId(roomId)
            Preferences.setStrangerName(name)
            Preferences.setStrangerGender(gender)
            Preferences.setStrangerProfileImage(profileImage)
        }

        companion object {
            fun current() = Partner(
                Preferences.getOtherToken(), Preferences.getOtherUserId(), Preferences.getOtherClientType(),
                Preferences.getRoomId(), Preferences.getStrangerName(), Preferences.getStrangerGender(),
                Preferences.getStrangerProfileImage()
            )
        }
    }

    lateinit var roomInfo: RoomInfo
    lateinit var presenter: ChattingPresenter
    private lateinit var adapter: MessageListAdapter
    private lateinit var previous: Partner
    private var owner = false
    private var state = ChattingActivity.ChatState.CHATTING

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only this room's events; the random chat's wait in FcmType.held until the room closes
            val fcmDto = intent.getSerializableExtra("fcmDto") as? AbstractFcmDto
            if (fcmDto?.roomId == roomInfo.roomId) presenter.onMessageReceived(intent.action!!, intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room)

        roomInfo = RoomInfo(
            if (intent.hasExtra(EXTRA_ROOM_ID)) intent.getLongExtra(EXTRA_ROOM_ID, 0L) else null,
            intent.getBooleanExtra(EXTRA_ALLOW, false)
        )
        owner = intent.getBooleanExtra(EXTRA_OWNER, false)
        title = intent.getStringExtra(EXTRA_NICKNAME)

        // Messages, typing and the local store go to the room's other user while the room is open
        previous = Partner.current()
        Partner(
            intent.getStringExtra(EXTRA_TOKEN),
            if (intent.hasExtra(EXTRA_OTHER_USER_ID)) intent.getLongExtra(EXTRA_OTHER_USER_ID, 0L) else null,
            intent.getStringExtra(EXTRA_CLIENT_TYPE),
            roomInfo.roomId,
            intent.getStringExtra(EXTRA_NICKNAME),
            intent.getStringExtra(EXTRA_GENDER),
            intent.getStringExtra(EXTRA_AVATAR_LINK)
        ).apply()
        FcmType.held = CopyOnWriteArrayList()

        adapter = MessageListAdapter(this)
        messageList().adapter = adapter
        presenter = ChattingPresenter(this)

        val input = findViewById<AppCompatEditText>(R.id.messageInput)
        findViewById<Button>(R.id.roomSendButton).setOnClickListener { presenter.sendTextMessage(input.text.toString()) }
        findViewById<Button>(R.id.allowButton).setOnClickListener {
            lifecycleScope.launchWithProgress(this) { RoomAllowCoroutine(this@RoomActivity)() }
        }
        findViewById<Button>(R.id.leaveButton).setOnClickListener {
            lifecycleScope.launchWithProgress(this) { RoomFinishCoroutine(this@RoomActivity)() }
        }

        // A line ending in Enter sends the input when sending by Enter is on
        val submit = SubmitCoroutine(this)
        lifecycleScope.launch { EnterKeyFlow(NewlineFlow(textChanges(input))).collect { submit(it) } }
        // Two characters or more tell the other user that this one is typing
        val inputLog = InputLogCoroutine()
        lifecycleScope.launch { MinLengthFlow(textChanges(input)).collect { inputLog(it) } }

        val allowRoom = AllowRoomCoroutine(this)
        lifecycleScope.launch { FlowMapper(this@RoomActivity).wrapFlow(allowEvents()).collect { allowRoom(it) } }

        val filter = IntentFilter("UNKNOWN")
        FcmType.values().forEach { filter.addAction(it.name) }
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter)

        findViewById<AdView>(R.id.adView).apply {
            // Shown by AdLoadedListener once an ad has loaded
            visibility = View.GONE
            setAdLoadListener(AdLoadedListener(this@RoomActivity))
            loadAd()
        }

        refreshInputState()
        loadMessages()
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        // The chat that was open before gets its partner back, unless another chat has taken over,
        // then the events that came for it meanwhile
        if (Preferences.getRoomId() == roomInfo.roomId) {
            previous.apply()
        }
        FcmType.held?.also { FcmType.held = null }?.forEach { it() }
        super.onDestroy()
    }

    private fun messageList() = findViewById<ReversedPageableListView<ChatMessage>>(R.id.roomMessageList)

    // Every text of the input, as it changes
    private fun textChanges(input: EditText): Flow<CharSequence?> = callbackFlow {
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                trySend(s?.toString())
            }

            override fun afterTextChanged(s: Editable?) {}
        }
        input.addTextChangedListener(watcher)
        awaitClose { input.removeTextChangedListener(watcher) }
    }

    // Allow events of every room; FlowMapper keeps this room's
    private fun allowEvents(): Flow<ChatEvent> = channelFlow {
        EventBus.instance.subscribe(RoomAllowEvent::class.java) { trySend(it) }
    }

    /**
     * Pages come newest first, starting from the newest message; each goes above the rows shown.
     * The loading indicator goes when the first page arrives, even an empty one.
     */
    private fun loadMessages() {
        adapter.clear()
        showProgress()
        val firstPage = MutableSharedFlow<PageResult<ChatMessage>>(replay = 1)
        lifecycleScope.launch { firstPage.take(1).collect(RefreshCollector(this@RoomActivity)) }
        messageList().load(
            // The newest page is read once: after an empty one, nothing older is left to fetch
            { if (firstPage.replayCache.isEmpty()) PageLoader(null, this, PAGE_SIZE)().also { firstPage.tryEmit(it) } else PageResult(emptyList(), true, false) },
            { last -> PageLoader(last, this, PAGE_SIZE) },
            { page -> prepend(page) }
        )
    }

    private fun prepend(page: List<ChatMessage>) {
        val messages = adapter.messages
        messages.addAll(0, page.asReversed().map { it.toMessage() })
        // Each row's previous message decides whether the name and profile show
        messages.forEachIndexed { i, message -> message.previousMessage = messages.getOrNull(i - 1) }
        adapter.notifyDataSetChanged()
    }

    // The input is open only in an allowed room whose other user is still there
    fun refreshInputState() {
        val open = roomInfo.allow && state != ChattingActivity.ChatState.DISCONNECT
        findViewById<View>(R.id.messageInput).isEnabled = open
        findViewById<View>(R.id.roomSendButton).isEnabled = open
        // The user asked to join allows the room; the one who asked waits
        findViewById<View>(R.id.allowButton).visibility = if (roomInfo.allow || owner) View.GONE else View.VISIBLE
    }

    override fun dismissLoading() {
        findViewById<View>(R.id.roomLoading).visibility = View.GONE
    }

    override fun addMessage(message: Message) = adapter.add(message)

    override fun updateState(state: ChattingActivity.ChatState) {
        this.state = state
        refreshInputState()
    }

    override fun clearMessages() = adapter.clear()

    override fun clearChatList() = adapter.clear()

    override fun showTyping(message: String?) {
        supportActionBar?.subtitle = getString(R.string.typing_format, Preferences.getStrangerName())
    }

    override fun hideTyping() {
        supportActionBar?.subtitle = null
    }

    // Keeps the event channel open while the room is shown
    override fun startPing() {
        if (!StompManager.isConnected()) StompManager.init()
    }

    override fun showOpponentProfile(fcmDto: AbstractFcmDto) {
        title = Preferences.getStrangerName()
    }

    override fun onDisconnected() = refreshInputState()

    override fun isCurrentRoom(roomId: Long?): Boolean = roomId == roomInfo.roomId

    // The room list shows each room's latest state
    override fun refreshRoom() = EventBus.instance.post(RoomRefreshEvent())

    override fun clearInput() {
        findViewById<AppCompatEditText>(R.id.messageInput).setText("")
    }

    override fun onMessageReceived(message: Message) = addMessage(message)

    override fun onRetry() = loadMessages()

    override fun showToast(text: String) = showToastText(text)

    override fun showProgress() {
        findViewById<View>(R.id.roomLoading).visibility = View.VISIBLE
    }

    override fun hideProgress() = dismissLoading()

    override fun onFcmConnect(connectFcmDto: ConnectFcmDto) = showOpponentProfile(connectFcmDto)

    // A room keeps no block list of its own
    override fun isUserBlocked(receiverId: Long?): Boolean = false

    override fun handleChatEvent(event: ChatEvent) {
        if (isCurrentRoom(event.roomId())) refreshRoom()
    }

    override fun reconnect() = startPing()

    // Redraws the rows once a send has changed a message's state
    override fun getPendingRequest(): () -> Unit = { runOnUiThread { adapter.notifyDataSetChanged() } }
}
