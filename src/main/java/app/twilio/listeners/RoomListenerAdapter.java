/*
 * Implements Room.Listener callbacks for subclasses to override selectively. Connect failure,
 * disconnect and recording events have empty bodies, while dominant-speaker and
 * participant-reconnect events call the interface's defaults. The class is abstract with no
 * abstract members, so it is used only through a subclass.
 */
package app.twilio.listeners;

import com.twilio.video.RemoteParticipant;
import com.twilio.video.Room;
import com.twilio.video.TwilioException;

public abstract class RoomListenerAdapter implements Room.Listener {
    /**
     * Connect failure and disconnect both receive the room and a TwilioException, and neither
     * passes the exception on here.
     */
    @Override
    public void onConnectFailure(Room room, TwilioException twilioException) {
    }

    @Override
    public void onDisconnected(Room room, TwilioException twilioException) {
    }

    @Override
    public void onDominantSpeakerChanged(Room room, RemoteParticipant remoteParticipant) {
        // These three callbacks forward to the interface's defaults; an override replaces that call
        // unless it calls super.
        Room.Listener.super.onDominantSpeakerChanged(room, remoteParticipant);
    }

    @Override
    public void onParticipantReconnected(Room room, RemoteParticipant remoteParticipant) {
        Room.Listener.super.onParticipantReconnected(room, remoteParticipant);
    }

    @Override
    public void onParticipantReconnecting(Room room, RemoteParticipant remoteParticipant) {
        Room.Listener.super.onParticipantReconnecting(room, remoteParticipant);
    }

    /**
     * Recording start and stop receive only the room and do nothing unless overridden.
     */
    @Override
    public void onRecordingStarted(Room room) {
    }

    @Override
    public void onRecordingStopped(Room room) {
    }
}
