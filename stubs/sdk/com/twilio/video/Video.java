// Stand-in for the Twilio Video SDK: the entry point that connects to a room.
package com.twilio.video;

import android.content.Context;

public abstract class Video {
    private Video() {
    }

    /**
     * Connects to the room named in the options; the listener hears onConnected (or
     * onConnectFailure for a blank token) on the main looper.
     */
    public static Room connect(Context context, ConnectOptions connectOptions, Room.Listener roomListener) {
        Room room = new Room(connectOptions, roomListener);
        room.connect();
        return room;
    }
}
