/*
 * Plays one video URI passed in the intent with ExoPlayer, with the window marked secure. The
 * player is built and started in onCreate, loses play-when-ready in onPause and is released in
 * onDestroy. Screen orientation comes from the width and height extras. Callers get the extra key
 * names from the static accessors or from the keys instance.
 */
package kr.pelvara.common.video;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import kr.pelvara.common.R;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import base.BaseActivity;

public final class VideoViewActivity extends BaseActivity {

    /**
     * Single instance whose getters return the same key strings as the static methods; its private
     * constructor means this is the only instance.
     */
    public static final ExtraKeys keys;
    private static final String videoUrlKey;
    private static final String videoWidthKey;
    private static final String videoHeightKey;
    private ExoPlayer player;

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    static {
        keys = new ExtraKeys();
        videoUrlKey = "key.video.url";
        videoWidthKey = "key.video.width";
        videoHeightKey = "key.video.height";
    }

    public static final String heightKeyName() {
        return videoHeightKey;
    }

    public static final String urlKeyName() {
        return videoUrlKey;
    }

    public static final String widthKeyName() {
        return videoWidthKey;
    }

    public View findViewCached(int id) {
        View view = this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                this.viewCache.put(id, view);
            }
        }
        return view;
    }

    public static final class ExtraKeys {
        private ExtraKeys() {
        }

        public final String getHeightKey() {
            return heightKeyName();
        }

        public final String getUrlKey() {
            return urlKeyName();
        }

        public final String getWidthKey() {
            return widthKeyName();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_video_view);
        // The URL extra is read as a Parcelable Uri, so callers must put a Uri rather than a
        // String under this key.
        Uri videoUri = getIntent().getParcelableExtra(videoUrlKey);
        // Missing size extras default to 0.
        int videoWidth = getIntent().getIntExtra(videoWidthKey, 0);
        int videoHeight = getIntent().getIntExtra(videoHeightKey, 0);
        this.player = new ExoPlayer.Builder(this).build();
        ((PlayerView) findViewCached(R.id.player_view)).setPlayer(this.player);
        ((PlayerView) findViewCached(R.id.player_view)).setKeepScreenOn(true);
        // Throws a NullPointerException when the URL extra is absent. By that point the player has
        // already been built and attached to the view.
        Intrinsics.checkNotNull(videoUri);
        MediaItem mediaItem = MediaItem.fromUri(videoUri);
        this.player.setMediaItem(mediaItem);
        this.player.prepare();
        this.player.play();
        ((PlayerView) findViewCached(R.id.player_view)).requestFocus();
        // Landscape only when strictly wider, e.g. 1920x1080 picks landscape, while 1080x1920, equal
        // sizes or both missing (0x0) pick portrait.
        setRequestedOrientation(videoWidth > videoHeight ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.player.setPlayWhenReady(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.player.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This only pauses playback; the player and its position are kept until onDestroy releases
        // it.
        this.player.setPlayWhenReady(false);
    }

}
