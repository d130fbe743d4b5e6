// Stand-in for the Twilio Video SDK: the publish priority of a remote track.
package com.twilio.video;

public enum TrackPriority {
    LOW,
    STANDARD,
    HIGH
}
