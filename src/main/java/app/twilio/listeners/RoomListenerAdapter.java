package app.twilio.listeners;

import com.twilio.video.RemoteParticipant;
import com.twilio.video.Room;
import com.twilio.video.TwilioException;
import com.twilio.video.p1_2;

/**
 * Connect failures and disconnects are ignored unless a subclass overrides them.
 */
public abstract class RoomListenerAdapter implements Room.Listener {
    @Override
    public void onConnectFailure(Room room, TwilioException twilioException) {
    }

    @Override
    public void onDisconnected(Room room, TwilioException twilioException) {
    }

    @Override
    public void onDominantSpeakerChanged(Room room, RemoteParticipant remoteParticipant) {
        // These three callbacks forward to p1_2 with this listener; an override replaces that call
        // unless it calls super.
        p1_2.a(this, room, remoteParticipant);
    }

    @Override
    public void onParticipantReconnected(Room room, RemoteParticipant remoteParticipant) {
        p1_2.b(this, room, remoteParticipant);
    }

    @Override
    public void onParticipantReconnecting(Room room, RemoteParticipant remoteParticipant) {
        p1_2.c(this, room, remoteParticipant);
    }

    @Override
    public void onRecordingStarted(Room room) {
    }

    @Override
    public void onRecordingStopped(Room room) {
    }
}
