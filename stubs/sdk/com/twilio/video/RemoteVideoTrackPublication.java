// Stand-in for the Twilio Video SDK: a remote participant's publication of a video track.
package com.twilio.video;

public class RemoteVideoTrackPublication {
    RemoteVideoTrackPublication() {
    }
}
