// Stand-in for the Twilio Video SDK: a video track that a remote participant publishes.
package com.twilio.video;

public class RemoteVideoTrack extends VideoTrack {
    private final String identity;

    RemoteVideoTrack(String identity) {
        super(true);
        this.identity = identity;
    }

    @Override
    String label() {
        return identity;
    }
}
