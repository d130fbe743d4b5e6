// Stand-in for the Twilio Video SDK: a remote participant's publication of an audio track.
package com.twilio.video;

public class RemoteAudioTrackPublication {
    RemoteAudioTrackPublication() {
    }
}
