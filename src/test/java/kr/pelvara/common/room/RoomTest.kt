/*
 * Covers one-to-one rooms: opening one from user search or a launcher, waiting for the other side
 * to allow it, sending and receiving, reopening from the chat list, leaving, and staying apart
 * from random chat. Each OtherPhone is a second user that calls the backend's HTTP API, and the
 * test reads back the events it receives. Room screens are built with Robolectric from the intents
 * the app started, so each step follows the app's own navigation.
 */
package kr.pelvara.common.room

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import common.utils.PrefUtils
import core.Preferences
import kr.pelvara.common.AppTest
import kr.pelvara.common.ChattingActivity
import kr.pelvara.common.OtherPhone
import kr.pelvara.common.R
import kr.pelvara.common.chatting.ChatScreen
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.friend.FindOtherUserActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import repository.MessageRepository

class RoomTest : AppTest() {

    /**
     * Reads texts from the adapter, not from child views, so messages scrolled out of view still
     * count.
     */
    private fun texts(list: ListView) = (0 until list.adapter.count).map { (list.adapter.getItem(it) as Message).text }

    @Test
    fun roomFromFindUsers() {
        val bob = OtherPhone(server)
        // Bob's nickname is read from the backend through his own API, so the search uses exactly
        // what is stored.
        val nickname = bob.get("api/v1/ranchatusers").asJsonObject["nickname"].asString
        // Waits until this app's user has an id, because later requests and assertions use it.
        waitUntil { Preferences.userId() != 0L }

        // Find users: search bob, press his row, choose start chat
        val find = Robolectric.buildActivity(FindOtherUserActivity::class.java).setup().get()
        // Starts the search the way the keyboard's search action would.
        find.findViewById<EditText>(R.id.editTextNickname).apply { setText(nickname); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        val users = find.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { users.childCount > 0 }
        users.getChildAt(0).performClick()
        val menu = ShadowDialog.getLatestDialog() as AlertDialog
        // Picks the first menu entry, which starts the chat and launches the room.
        menu.listView.performItemClick(null, 0, menu.listView.adapter.getItemId(0))
        waitUntil { shadowOf(find).peekNextStartedActivity() != null }
        val intent = shadowOf(find).nextStartedActivity

        val controller = Robolectric.buildActivity(RoomActivity::class.java, intent).setup()
        val room = controller.get()
        val input = room.findViewById<EditText>(R.id.messageInput)
        // Once loading ends, the input stays disabled until bob allows the room.
        waitUntil { room.findViewById<View>(R.id.roomLoading).visibility == View.GONE }
        assertFalse(input.isEnabled)

        // bob allows: the input opens
        bob.putForm("api/v1/rooms/allow", "roomId" to room.roomInfo.roomId!!)
        waitUntil { input.isEnabled }

        // sent by Enter, and typing status from two characters
        PrefUtils.putBoolean("send.by.enter", true)
        // With send-by-Enter on, the trailing newline sends the text and clears the field.
        input.setText("hello bob\n")
        waitUntil { bob.events("MESSAGE").any { it["message"].asString == "hello bob" } }
        assertEquals("", input.text.toString())
        // Two characters are enough to send a typing event to bob.
        input.setText("ty")
        waitUntil { bob.events("TYPING").isNotEmpty() }
        input.setText("")

        // bob's message reaches the room
        val list = room.findViewById<ListView>(R.id.roomMessageList)
        // The message carries the room id, so it belongs to this room.
        bob.post("api/v3/text-message/send", """{"otherUserId":${Preferences.userId()},"message":"hi there","roomId":${room.roomInfo.roomId}}""")
        waitUntil { "hi there" in texts(list) }

        // The first room is destroyed so the reopened one must load earlier messages from the
        // local store.
        controller.pause().stop().destroy()
        // reopened from the main screen's drawer, the earlier messages come from the local store
        val main = Robolectric.buildActivity(ChattingActivity::class.java).setup().get()
        val rooms = main.findViewById<ListView>(R.id.roomList)
        waitUntil { rooms.adapter != null && rooms.adapter.count > 0 }
        rooms.performItemClick(null, 0, 0)
        // The room is built from the intent the list click started.
        val again = Robolectric.buildActivity(RoomActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val list2 = again.findViewById<ListView>(R.id.roomMessageList)
        waitUntil { texts(list2).containsAll(listOf("hello bob", "hi there")) }

        // bob leaves: the room closes its input
        bob.delete("api/v1/rooms?roomId=${room.roomInfo.roomId}")
        // Bob's deletion of the room disables the input.
        waitUntil { !again.findViewById<EditText>(R.id.messageInput).isEnabled }
    }

    @Test
    fun leaveDeletesTheRoom() {
        val carol = OtherPhone(server)
        waitUntil { Preferences.userId() != 0L }
        val host = Robolectric.buildActivity(FindOtherUserActivity::class.java).setup().get()
        // Opens the chat directly by user id, without the search screen.
        util.ChatLauncher.startChat(host, carol.id)
        waitUntil { shadowOf(host).peekNextStartedActivity() != null }
        val room = Robolectric.buildActivity(RoomActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

        room.findViewById<Button>(R.id.leaveButton).performClick()
        waitUntil { room.isFinishing }
        // The room is still in the backend's list but marked deleted.
        assertTrue(server.backend.rooms().first { it.id == room.roomInfo.roomId }.deleted)
    }

    @Test
    fun roomAndRandomChatKeepTheirOwn() {
        val screen = ChatScreen(this)
        val bob = OtherPhone(server)
        val carol = OtherPhone(server)
        screen.start()
        util.ChatLauncher.startChat(screen.activity, bob.id)
        waitUntil { shadowOf(screen.activity).peekNextStartedActivity() != null }
        val controller = Robolectric.buildActivity(RoomActivity::class.java, shadowOf(screen.activity).nextStartedActivity).setup()
        val room = controller.get()
        bob.putForm("api/v1/rooms/allow", "roomId" to room.roomInfo.roomId!!)
        waitUntil { room.findViewById<EditText>(R.id.messageInput).isEnabled }
        // bob's first message in the empty room shows once
        bob.post("api/v3/text-message/send", """{"otherUserId":${Preferences.userId()},"message":"hi","roomId":${room.roomInfo.roomId}}""")
        waitUntil { "hi" in texts(room.findViewById(R.id.roomMessageList)) }

        // carol is matched and writes while the room is shown: the room keeps bob
        carol.post("api/v3/connect", """{"myGender":"FEMALE","receiverGender":"UNKNOWN"}""")
        // Carol's message has no room id, so it goes to the random chat.
        carol.post("api/v3/text-message/send", """{"otherUserId":${Preferences.userId()},"message":"to the stranger"}""")
        // Waits until her message is stored, so it has arrived before the room sends.
        waitUntil { MessageRepository.loadMessages(null, 5).any { it.toMessage().text == "to the stranger" } }
        room.findViewById<EditText>(R.id.messageInput).setText("for bob only")
        room.findViewById<Button>(R.id.roomSendButton).performClick()
        waitUntil { bob.events("MESSAGE").any { it["message"].asString == "for bob only" } }
        // The room shows only bob's two messages, in order.
        assertEquals(listOf("hi", "for bob only"), texts(room.findViewById(R.id.roomMessageList)))

        // the room closes: the random chat has carol's match and message, and writes to her
        controller.pause().stop().destroy()
        // After the room closes, the random chat shows its controls and carol's message.
        waitUntil { screen.shown(R.id.chatControls) && screen.messages.any { it.text == "to the stranger" } }
        screen.view<EditText>(R.id.inputField).setText("back to carol")
        screen.view<View>(R.id.button).performClick()
        waitUntil { carol.events("MESSAGE").any { it["message"].asString == "back to carol" } }
        // The room's message never reached carol.
        assertTrue(carol.events("MESSAGE").none { it["message"].asString == "for bob only" })
    }
}
