// Stand-in for the Twilio Video SDK: what Video.connect joins with (token, room name, local tracks).
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

public class ConnectOptions {
    final String accessToken;
    final String roomName;
    final List<LocalAudioTrack> audioTracks;
    final List<LocalVideoTrack> videoTracks;

    private ConnectOptions(Builder builder) {
        accessToken = builder.accessToken;
        roomName = builder.roomName;
        audioTracks = builder.audioTracks;
        videoTracks = builder.videoTracks;
    }

    public static class Builder {
        private final String accessToken;
        private String roomName;
        private final List<LocalAudioTrack> audioTracks = new ArrayList<>();
        private final List<LocalVideoTrack> videoTracks = new ArrayList<>();

        public Builder(String accessToken) {
            this.accessToken = accessToken;
        }

        public Builder roomName(String roomName) {
            this.roomName = roomName;
            return this;
        }

        /** Tracks published on connect; null entries (a track that could not be created) are skipped. */
        public Builder audioTracks(List<LocalAudioTrack> audioTracks) {
            for (LocalAudioTrack track : audioTracks) {
                if (track != null) {
                    this.audioTracks.add(track);
                }
            }
            return this;
        }

        public Builder videoTracks(List<LocalVideoTrack> videoTracks) {
            for (LocalVideoTrack track : videoTracks) {
                if (track != null) {
                    this.videoTracks.add(track);
                }
            }
            return this;
        }

        public ConnectOptions build() {
            return new ConnectOptions(this);
        }
    }
}
