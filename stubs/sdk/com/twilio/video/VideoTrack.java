// Stand-in for the Twilio Video SDK: a video track and the views it renders into.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

public abstract class VideoTrack {
    private final List<VideoView> sinks = new ArrayList<>();
    boolean enabled;

    VideoTrack(boolean enabled) {
        this.enabled = enabled;
    }

    public void addSink(VideoView sink) {
        sinks.add(sink);
        sink.render(this);
    }

    /** What the views show of this track: the camera for a local track, the identity for a remote one. */
    abstract String label();

    void redrawSinks() {
        for (VideoView sink : sinks) {
            sink.invalidate();
        }
    }

    void detachSinks() {
        for (VideoView sink : sinks) {
            sink.render(null);
        }
        sinks.clear();
    }
}
