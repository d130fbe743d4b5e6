// Stand-in for the Twilio Video SDK: a track that a remote participant publishes.
package com.twilio.video;

public class RemoteDataTrack {
    RemoteDataTrack() {
    }
}
