// Stand-in for the Twilio Video SDK: a remote participant's publication of a data track.
package com.twilio.video;

public class RemoteDataTrackPublication {
    RemoteDataTrackPublication() {
    }
}
