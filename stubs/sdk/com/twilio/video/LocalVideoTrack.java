// Stand-in for the Twilio Video SDK: the camera track, which can be turned off and released.
package com.twilio.video;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class LocalVideoTrack extends VideoTrack {
    private final Camera2Capturer capturer;
    private boolean released;

    private LocalVideoTrack(boolean enabled, Camera2Capturer capturer) {
        super(enabled);
        this.capturer = capturer;
    }

    /** As in the SDK, null when CAMERA is not granted; the capturer feeds this track from now on. */
    public static LocalVideoTrack create(Context context, boolean enabled, Camera2Capturer capturer) {
        if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocalVideoTrack track = new LocalVideoTrack(enabled, capturer);
        capturer.track = track;
        return track;
    }

    public void enable(boolean enabled) {
        if (!released) {
            this.enabled = enabled;
            redrawSinks();
        }
    }

    boolean isPublishable() {
        return enabled && !released;
    }

    /** Stops the capturer and clears the views. */
    public void release() {
        released = true;
        enabled = false;
        if (capturer.track == this) {
            capturer.track = null;
        }
        detachSinks();
    }

    @Override
    String label() {
        return "camera " + capturer.getCameraId();
    }
}
