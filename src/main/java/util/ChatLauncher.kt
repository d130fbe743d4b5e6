package util

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import bus.EventBus
import common.utils.ApiClient
import common.utils.launchWithProgress
import event.RoomRefreshEvent
import kr.pelvara.common.room.RoomActivity
import kr.pelvara.common.room.RoomDto

/**
 * Opens a chat room with another user: a new one through the backend, or one of my rooms.
 */
object ChatLauncher {

    fun startChat(activity: AppCompatActivity, userId: Long) {
        activity.lifecycleScope.launchWithProgress(activity) {
            // The backend answers with the room's id; the room itself is read from my rooms.
            val roomId = ApiClient.api.createRoom(userId).body() ?: return@launchWithProgress
            val room = ApiClient.api.getRooms().body()?.firstOrNull { it.roomId == roomId.toLong() }
                ?: return@launchWithProgress
            // The room list has one more room
            EventBus.instance.post(RoomRefreshEvent())
            openRoom(activity, room)
        }
    }

    fun openRoom(activity: Activity, room: RoomDto) {
        activity.startActivity(Intent(activity, RoomActivity::class.java).apply {
            putExtra(RoomActivity.EXTRA_ROOM_ID, room.roomId)
            putExtra(RoomActivity.EXTRA_ALLOW, room.allow)
            putExtra(RoomActivity.EXTRA_OWNER, room.owner)
            putExtra(RoomActivity.EXTRA_OTHER_USER_ID, room.otherUserId)
            putExtra(RoomActivity.EXTRA_NICKNAME, room.nickname)
            putExtra(RoomActivity.EXTRA_GENDER, room.gender.name)
            putExtra(RoomActivity.EXTRA_AVATAR_LINK, room.avatarLink)
            putExtra(RoomActivity.EXTRA_TOKEN, room.token)
            putExtra(RoomActivity.EXTRA_CLIENT_TYPE, room.clientType)
        })
    }
}
