/*
 * Runs the random-chat screen: ChattingPresenter does the work and calls back through
 * ChatCallbacks, and this activity turns those calls into views. Backend events arrive as local
 * broadcasts and go to the presenter. Points and room-list changes arrive on the EventBus and
 * refresh the ticker and the drawer's rooms. The state field is set only by updateState; it
 * decides which controls show, whether typing is reported and where hideProgress falls back to.
 * The presenter is built in onCreate before the receiver is registered, and the receiver is
 * removed in onDestroy.
 */
package kr.pelvara.common

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.chatting.balloon.MessageListAdapter
import app.chatting.presenter.ChatCallbacks
import app.chatting.presenter.ChattingPresenter
import app.event.ChatEvent
import app.gender.NicknameChangeDialog
import app.gender.PointTransferDialog
import app.stomp.StompManager
import base.BaseActivity
import binding.DrawerLayoutBinding
import binding.ProfileHeaderBinding
import bus.EventBus
import chat.utils.MessageUtils
import com.bumptech.glide.Glide
import common.utils.ApiClient
import common.utils.FileUtils
import common.utils.TextWatchers
import core.Preferences
import event.PointsChangedEvent
import event.RoomRefreshEvent
import kotlinx.coroutines.launch
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.fcm.FcmType
import kr.pelvara.common.fcm.dto.AbstractFcmDto
import kr.pelvara.common.fcm.dto.ConnectFcmDto
import kr.pelvara.common.friend.FindOtherUserActivity
import kr.pelvara.common.matching.MatchingHistoryActivity
import kr.pelvara.common.message.MailBoxActivity
import kr.pelvara.common.payment.PaymentActivity
import kr.pelvara.common.photo.MediaPickActivity
import kr.pelvara.common.room.RoomActivity
import kr.pelvara.common.setting.FaqActivity
import kr.pelvara.common.setting.SettingActivity
import media.MessageAttachment
import phoneauth.PhoneVerifyDialog
import util.ChatLauncher

/**
 * The random chat: start, wait for a match, talk, end. Events from the backend arrive as local
 * broadcasts named after their FcmType.
 */
class ChattingActivity : BaseActivity(), ChatCallbacks {

    /**
     * The three screen states; updateState maps each one to a set of visible views.
     */
    enum class ChatState { DISCONNECT, WAITING, CHATTING }

    private lateinit var binding: DrawerLayoutBinding
    private lateinit var profile: ProfileHeaderBinding
    private lateinit var presenter: ChattingPresenter
    private lateinit var adapter: MessageListAdapter
    /**
     * Starts as DISCONNECT; the typing watcher and hideProgress both read it.
     */
    private var state = ChatState.DISCONNECT

    /**
     * Registered for UNKNOWN and every FcmType name; each broadcast that passes the room check
     * goes to the presenter with its action and whole intent.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A room's events are its own screen's, but for the allow that refreshes my room list.
            val roomId = (intent.getSerializableExtra("fcmDto") as? AbstractFcmDto)?.roomId
            // Example: a ROOM_ALLOW with roomId 5 passes, a chat message with roomId 5 is dropped,
            // and an event whose extra has no roomId, or is not an AbstractFcmDto, passes.
            if (roomId != null && intent.action != FcmType.ROOM_ALLOW.name) return
            // The filter matches by action name only, so any intent that arrives has an action.
            presenter.onMessageReceived(intent.action!!, intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DrawerLayoutBinding.inflate(layoutInflater)
        setContentView(binding.drawer)
        setSupportActionBar(binding.toolbar)
        // The navigation icon opens the drawer from the start edge.
        binding.toolbar.setNavigationOnClickListener { binding.drawer.openDrawer(GravityCompat.START) }

        // Attached to profileContainer at once, so profile.root is already in the layout when
        // updateState toggles it.
        profile = ProfileHeaderBinding.inflate(layoutInflater, findViewById(R.id.profileContainer), true)
        // Tapping the avatar offers a point transfer to the opponent.
        profile.avatar.setOnClickListener { showPointTransfer() }

        adapter = MessageListAdapter(this)
        binding.content.list.adapter = adapter

        // Built before the attach view and the receiver, since both call into it.
        presenter = ChattingPresenter(this)
        binding.content.attachView.setPresenter(presenter)
        binding.content.attachView.setEditText(binding.content.inputField)
        // The keyboard's height, once it shows, is the height the attach panel opens to.
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { decor, insets ->
            val keyboard = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom - insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            if (keyboard > 0) binding.content.attachView.setKeyboardHeight(keyboard)
            // The insets are still passed on, so the decor view lays out as usual.
            ViewCompat.onApplyWindowInsets(decor, insets)
        }

        // Start only asks the presenter for the interstitial ad; onRetry and reconnect do the
        // same.
        findViewById<Button>(R.id.startButton).setOnClickListener { presenter.showInterstitialAd() }
        // The field's text is handed over as it stands, untrimmed.
        binding.content.button.setOnClickListener { presenter.sendTextMessage(binding.content.inputField.text.toString()) }
        // What I type is told to the other side while chatting.
        TextWatchers.onTextChanged(binding.content.inputField) {
            // Blank text is not reported, so clearing the field sends nothing.
            if (state == ChatState.CHATTING && it.isNotBlank()) MessageUtils.sendTypingStatus(it)
        }
        binding.content.imageButton.setOnClickListener { binding.content.attachView.toggleAttachPanel() }
        // An empty callback is passed, so nothing runs here after the disconnect.
        findViewById<Button>(R.id.disconnectButton).setOnClickListener { presenter.disconnect {} }
        findViewById<Button>(R.id.reportButton).setOnClickListener { presenter.showReportDialog() }
        // Once the block is done, the chat is finished through the presenter as well.
        findViewById<Button>(R.id.blockButton).setOnClickListener { presenter.blockUser { presenter.finish {} } }
        setUpDrawer()

        // The filter starts with UNKNOWN and then takes every FcmType name as an action.
        val filter = IntentFilter("UNKNOWN")
        FcmType.values().forEach { filter.addAction(it.name) }
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter)

        // Both subscriptions run in lifecycleScope, which is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch {
            EventBus.instance.subscribe(PointsChangedEvent::class.java) { binding.content.ticker.setText(it.points.toString(), true) }
        }
        lifecycleScope.launch { EventBus.instance.subscribe(RoomRefreshEvent::class.java) { loadRooms() } }
        // The first load fills the ticker and the drawer nickname; the first state shows only the
        // start control.
        loadPoints()
        updateState(ChatState.DISCONNECT)
    }

    override fun onDestroy() {
        // Unregistered before super, undoing the registration made in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onDestroy()
    }

    // The drawer reaches the screens that nothing else opens, and lists my rooms.
    private fun setUpDrawer() {
        // Each entry ties a drawer view to the screen it starts with a plain intent.
        mapOf(
            R.id.drawerFindUser to FindOtherUserActivity::class.java,
            R.id.drawerMailBox to MailBoxActivity::class.java,
            R.id.drawerMatchingHistory to MatchingHistoryActivity::class.java,
            R.id.drawerSettings to SettingActivity::class.java,
            R.id.drawerFaq to FaqActivity::class.java,
            R.id.drawerPayment to PaymentActivity::class.java
        ).forEach { (id, screen) -> findViewById<View>(id).setOnClickListener { startActivity(Intent(this, screen)) } }
        findViewById<View>(R.id.drawerNickname).setOnClickListener {
            supportFragmentManager.beginTransaction().add(NicknameChangeDialog().apply {
                // The dialog's callback writes the new nickname back into the drawer.
                callback = { nickname -> findViewById<TextView>(R.id.drawerNickname).text = nickname }
            }, "NicknameChangeDialog").commit()
        }
        findViewById<View>(R.id.drawerPhoneVerify).setOnClickListener {
            supportFragmentManager.beginTransaction().add(PhoneVerifyDialog(), "PhoneVerifyDialog").commit()
        }
        // Rooms load once here and again on each RoomRefreshEvent.
        loadRooms()
    }

    private fun loadRooms() {
        lifecycleScope.launch {
            // With no body the list keeps what it showed before.
            val rooms = ApiClient.api.getRooms().body() ?: return@launch
            findViewById<ListView>(R.id.roomList).apply {
                adapter = android.widget.ArrayAdapter(this@ChattingActivity, android.R.layout.simple_list_item_1, rooms.map { it.nickname })
                // The click reads the rooms of this same load, so positions line up with the
                // adapter's rows.
                setOnItemClickListener { _, _, position, _ -> ChatLauncher.openRoom(this@ChattingActivity, rooms[position]) }
            }
        }
    }

    private fun loadPoints() {
        lifecycleScope.launch {
            // With no body the ticker and the nickname stay as they were.
            val user = ApiClient.api.getRanchatUser().body() ?: return@launch
            binding.content.ticker.setText(user.point.toString(), false)
            findViewById<TextView>(R.id.drawerNickname).text = user.nickname
        }
    }

    // Points go to the opponent of the chat.
    private fun showPointTransfer() {
        // Without a stored opponent id no dialog opens.
        val userId = Preferences.getOtherUserId() ?: return
        supportFragmentManager.beginTransaction().add(PointTransferDialog().apply {
            targetUserId = userId
            // A missing name becomes the empty string.
            nickname = Preferences.getStrangerName().orEmpty()
        }, "PointTransferDialog").commit()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed pick sends nothing.
        if (resultCode != Activity.RESULT_OK) return
        // The request codes are AttachView's: 0 picked from the device, 2 photo, 3 video, 4 photo
        // after the confirm dialog (time limited).
        when (requestCode) {
            // The picked file's type decides between image and video; only the image path clears
            // the time-limit flag first.
            0 -> data?.getParcelableExtra<Uri>(MediaPickActivity.getMediaKey())?.let { uri ->
                val attachment = MessageAttachment(uri = uri)
                if (attachment.isImage) {
                    presenter.clearImageFlag(uri)
                    presenter.sendImageMessage(attachment)
                } else {
                    presenter.sendVideoMessage(attachment)
                }
            }
            // Captures are read from FileUtils.lastFile: code 4 marks the image as time limited,
            // code 2 clears the mark, and nothing is sent when no file is there.
            2, 4 -> FileUtils.lastFile?.let { file ->
                val uri = Uri.fromFile(file)
                if (requestCode == 4) presenter.setImageFlag(uri) else presenter.clearImageFlag(uri)
                presenter.sendImageMessage(MessageAttachment(uri = uri))
            }
            3 -> FileUtils.lastFile?.let { presenter.sendVideoMessage(MessageAttachment(uri = Uri.fromFile(it))) }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back first closes the attach panel; the screen handles back only when the panel was not
        // open.
        if (!binding.content.attachView.hideIfOpen()) super.onBackPressed()
    }

    override fun addMessage(message: Message) {
        adapter.add(message)
        // Scrolls to the newest row after each add.
        binding.content.list.setSelection(adapter.count - 1)
    }

    // DISCONNECT shows the start control, WAITING the loading panel, CHATTING the input and the
    // opponent; the disconnect control also leaves the queue while waiting.
    override fun updateState(state: ChatState) {
        // Stored first, so the typing watcher and hideProgress see the new state.
        this.state = state
        fun show(view: View, shown: Boolean) {
            view.visibility = if (shown) View.VISIBLE else View.GONE
        }
        show(findViewById(R.id.startButton), state == ChatState.DISCONNECT)
        show(binding.content.loadingPanel, state == ChatState.WAITING)
        show(binding.content.buttonBar, state != ChatState.DISCONNECT)
        show(findViewById(R.id.chatControls), state == ChatState.CHATTING)
        show(profile.root, state != ChatState.DISCONNECT)
        show(profile.spinner, state == ChatState.WAITING)
        show(profile.infoContainer, state == ChatState.CHATTING)
        if (state != ChatState.CHATTING) {
            binding.content.attachView.hideIfOpen()
        }
    }

    /**
     * Both clear methods empty the same adapter.
     */
    override fun clearMessages() = adapter.clear()

    override fun clearChatList() = adapter.clear()

    override fun showTyping(message: String?) {
        findViewById<TextView>(R.id.typingText).apply {
            // The text is built from the stored stranger name.
            text = getString(R.string.typing_format, Preferences.getStrangerName())
            visibility = View.VISIBLE
        }
    }

    override fun hideTyping() {
        findViewById<TextView>(R.id.typingText).visibility = View.GONE
    }

    // Keeps the event channel open while chatting.
    override fun startPing() {
        // StompManager is started only when it is not connected, so repeated calls add nothing.
        if (!StompManager.isConnected()) StompManager.init()
    }

    override fun showOpponentProfile(fcmDto: AbstractFcmDto) {
        // Name, gender and image are read from Preferences.
        profile.titleText.text = Preferences.getStrangerName()
        profile.subtitleText.text = Preferences.getStrangerGender()
        Glide.with(profile.avatar).load(Preferences.getStrangerProfileImage()).into(profile.avatar)
        // Matched: the gender choice has been paid for by now.
        loadPoints()
    }

    /**
     * Points are loaded again once the chat ends.
     */
    override fun onDisconnected() {
        loadPoints()
    }

    // The random chat has no room: only events without one belong here.
    override fun isCurrentRoom(roomId: Long?): Boolean = roomId == null

    override fun refreshRoom() = adapter.notifyDataSetChanged()

    override fun clearInput() {
        binding.content.inputField.setText("")
    }

    /**
     * A received message is shown the same way as my own, at the end of the list.
     */
    override fun onMessageReceived(message: Message) = addMessage(message)

    override fun onRetry() = presenter.showInterstitialAd()

    override fun showToast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

    override fun showProgress() = updateState(ChatState.WAITING)

    /**
     * Example: from WAITING it falls back to DISCONNECT; from CHATTING or DISCONNECT the state is
     * kept and the views are drawn again.
     */
    override fun hideProgress() = updateState(state.takeIf { it != ChatState.WAITING } ?: ChatState.DISCONNECT)

    override fun onFcmConnect(connectFcmDto: ConnectFcmDto) = showOpponentProfile(connectFcmDto)

    /**
     * On this screen no receiver is treated as blocked.
     */
    override fun isUserBlocked(receiverId: Long?): Boolean = false

    override fun handleChatEvent(event: ChatEvent) = refreshRoom()

    override fun reconnect() = presenter.showInterstitialAd()

    /**
     * The returned request only redraws the list when it is run.
     */
    override fun getPendingRequest(): () -> Unit = { adapter.notifyDataSetChanged() }

    override fun dismissLoading() {
        // Hides the panel without changing state, so the next updateState decides its visibility
        // again.
        binding.content.loadingPanel.visibility = View.GONE
    }
}
