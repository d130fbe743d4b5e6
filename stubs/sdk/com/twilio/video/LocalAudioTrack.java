// Stand-in for the Twilio Video SDK: the microphone track, which can be muted and released.
package com.twilio.video;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class LocalAudioTrack {
    private boolean enabled;
    private boolean released;

    private LocalAudioTrack(boolean enabled) {
        this.enabled = enabled;
    }

    /** As in the SDK, null when RECORD_AUDIO is not granted. */
    public static LocalAudioTrack create(Context context, boolean enabled) {
        if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        return new LocalAudioTrack(enabled);
    }

    /** A released track stays disabled. */
    public void enable(boolean enabled) {
        if (!released) {
            this.enabled = enabled;
        }
    }

    public boolean isEnabled() {
        return enabled && !released;
    }

    public void release() {
        released = true;
    }
}
