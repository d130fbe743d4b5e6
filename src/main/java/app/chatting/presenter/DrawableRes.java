/*
 * Re-exports drawable resource ids as Java constants under the names the screens use, which mix
 * snake_case and camelCase.
 */
package app.chatting.presenter;

import kr.pelvara.common.R;

/**
 * Drawables, by the names the screens use.
 */
public final class DrawableRes {
    public static final int ic_faq_collapsed = R.drawable.ic_faq_collapsed;
    public static final int ic_faq_expanded = R.drawable.ic_faq_expanded;
    /**
     * These names drop the underscores of the resource names, e.g. iconDelivered for
     * icon_delivered.
     */
    public static final int iconDelivered = R.drawable.icon_delivered;
    public static final int iconRead = R.drawable.icon_read;
    public static final int iconSent = R.drawable.icon_sent;
    public static final int icPlay = R.drawable.ic_play;
    public static final int icRecord = R.drawable.ic_record;
    public static final int icStop = R.drawable.ic_stop;
    /**
     * micOff and micOn point at ic_mic_off and ic_mic_on, with the ic_ prefix dropped.
     */
    public static final int micOff = R.drawable.ic_mic_off;
    public static final int micOn = R.drawable.ic_mic_on;
    public static final int speakerOff = R.drawable.ic_speaker_off;
    public static final int speakerOn = R.drawable.ic_speaker_on;
}
