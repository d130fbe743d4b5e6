// Stand-in for the Twilio Video SDK: the view a video track renders into (frames are drawn as the track's label).
package com.twilio.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class VideoView extends View {
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private VideoTrack track;
    private boolean mirror;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        invalidate();
    }

    void render(VideoTrack track) {
        this.track = track;
        invalidate();
    }

    /** An enabled track shows as a dark frame with its label; a disabled or missing one draws nothing. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (track == null || !track.enabled) {
            return;
        }
        canvas.drawColor(Color.DKGRAY);
        canvas.save();
        if (mirror) {
            canvas.scale(-1f, 1f, getWidth() / 2f, 0f);
        }
        canvas.drawText(track.label(), getWidth() / 2f, getHeight() / 2f, labelPaint);
        canvas.restore();
    }
}
