// Stand-in for the Twilio Video SDK: a remote participant's publication of a audio track.
package com.twilio.video;

public class RemoteAudioTrackPublication {
    RemoteAudioTrackPublication() {
    }
}
