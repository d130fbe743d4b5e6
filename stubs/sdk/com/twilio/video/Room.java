// Stand-in for the Twilio Video SDK: a room joined by name; others join or leave it only through the test hooks below.
package com.twilio.video;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Room {
    // Who is in each named room besides this device: identity -> {publishes audio, publishes video}
    private static final Map<String, Map<String, boolean[]>> others = new HashMap<>();
    private static final List<Room> connectedRooms = new ArrayList<>();

    private final ConnectOptions options;
    private final Listener listener;
    private final List<RemoteParticipant> remoteParticipants = new ArrayList<>();
    private boolean connected;
    private boolean disconnected;

    Room(ConnectOptions options, Listener listener) {
        this.options = options;
        this.listener = listener;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** A blank token fails as the service would; otherwise the room connects with whoever is in it. */
    void connect() {
        post(() -> {
            if (disconnected) {
                return;
            }
            if (options.accessToken == null || options.accessToken.trim().isEmpty()) {
                disconnected = true;
                listener.onConnectFailure(this, new TwilioException("Invalid Access Token"));
                return;
            }
            connected = true;
            connectedRooms.add(this);
            Map<String, boolean[]> present = others.get(options.roomName);
            if (present != null) {
                for (Map.Entry<String, boolean[]> entry : present.entrySet()) {
                    remoteParticipants.add(new RemoteParticipant(entry.getKey(), entry.getValue()[0], entry.getValue()[1]));
                }
            }
            listener.onConnected(this);
            for (RemoteParticipant participant : remoteParticipants) {
                participant.subscribeTracks();
            }
        });
    }

    public List<RemoteParticipant> getRemoteParticipants() {
        return new ArrayList<>(remoteParticipants);
    }

    public void disconnect() {
        if (disconnected) {
            return;
        }
        disconnected = true;
        connected = false;
        connectedRooms.remove(this);
        for (RemoteParticipant participant : remoteParticipants) {
            participant.present = false;
        }
        remoteParticipants.clear();
        post(() -> listener.onDisconnected(this, null));
    }

    /**
     * Test hook: a participant with this identity joins the named room, publishing an audio
     * and/or a video track. Rooms connected under that name hear onParticipantConnected, then the
     * participant's listener hears its tracks subscribed; a room that connects later finds it
     * there. An identity already in the room is left as it is.
     */
    public static void addRemoteParticipant(String roomName, String identity, boolean publishesAudio, boolean publishesVideo) {
        Map<String, boolean[]> present = others.get(roomName);
        if (present == null) {
            present = new LinkedHashMap<>();
            others.put(roomName, present);
        }
        if (present.containsKey(identity)) {
            return;
        }
        present.put(identity, new boolean[]{publishesAudio, publishesVideo});
        for (Room room : new ArrayList<>(connectedRooms)) {
            if (!sameName(room, roomName)) {
                continue;
            }
            RemoteParticipant participant = new RemoteParticipant(identity, publishesAudio, publishesVideo);
            room.remoteParticipants.add(participant);
            post(() -> {
                if (participant.present) {
                    room.listener.onParticipantConnected(room, participant);
                    participant.subscribeTracks();
                }
            });
        }
    }

    /** Test hook: the participant with this identity leaves the named room; connected rooms hear onParticipantDisconnected. */
    public static void removeRemoteParticipant(String roomName, String identity) {
        Map<String, boolean[]> present = others.get(roomName);
        if (present == null || present.remove(identity) == null) {
            return;
        }
        for (Room room : new ArrayList<>(connectedRooms)) {
            if (!sameName(room, roomName)) {
                continue;
            }
            for (RemoteParticipant participant : new ArrayList<>(room.remoteParticipants)) {
                if (participant.identity.equals(identity)) {
                    participant.present = false;
                    room.remoteParticipants.remove(participant);
                    post(() -> room.listener.onParticipantDisconnected(room, participant));
                }
            }
        }
    }

    /** Test hook, as the others in the room hear it: whether this device publishes an enabled microphone track there. */
    public static boolean isPublishingAudio(String roomName) {
        for (Room room : connectedRooms) {
            if (sameName(room, roomName)) {
                for (LocalAudioTrack track : room.options.audioTracks) {
                    if (track.isEnabled()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Test hook, as the others in the room see it: whether this device publishes an enabled camera track there. */
    public static boolean isPublishingVideo(String roomName) {
        for (Room room : connectedRooms) {
            if (sameName(room, roomName)) {
                for (LocalVideoTrack track : room.options.videoTracks) {
                    if (track.isPublishable()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean sameName(Room room, String roomName) {
        return room.connected && roomName != null && roomName.equals(room.options.roomName);
    }

    /**
     * Dominant speaker and participant reconnection events are default methods that do nothing,
     * as in the SDK, so a listener implements them only when it wants them.
     */
    public interface Listener {
        void onConnected(Room room);

        void onConnectFailure(Room room, TwilioException twilioException);

        void onReconnecting(Room room, TwilioException twilioException);

        void onReconnected(Room room);

        void onDisconnected(Room room, TwilioException twilioException);

        void onParticipantConnected(Room room, RemoteParticipant remoteParticipant);

        void onParticipantDisconnected(Room room, RemoteParticipant remoteParticipant);

        default void onDominantSpeakerChanged(Room room, RemoteParticipant remoteParticipant) {
        }

        default void onParticipantReconnecting(Room room, RemoteParticipant remoteParticipant) {
        }

        default void onParticipantReconnected(Room room, RemoteParticipant remoteParticipant) {
        }

        void onRecordingStarted(Room room);

        void onRecordingStopped(Room room);
    }
}
