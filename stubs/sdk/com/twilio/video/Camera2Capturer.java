// Stand-in for the Twilio Video SDK: captures from one camera2 device and can switch devices.
package com.twilio.video;

import android.content.Context;

public class Camera2Capturer {
    private String cameraId;
    LocalVideoTrack track;

    public Camera2Capturer(Context context, String cameraId) {
        this.cameraId = cameraId;
    }

    public String getCameraId() {
        return cameraId;
    }

    public void switchCamera(String newCameraId) {
        cameraId = newCameraId;
        if (track != null) {
            track.redrawSinks();
        }
    }
}
