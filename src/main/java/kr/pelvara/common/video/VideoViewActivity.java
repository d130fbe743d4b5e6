package kr.pelvara.common.video;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import kr.pelvara.common.R;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import base.BaseActivity;

/**
 * Plays one video from the URI passed in the intent, with the orientation chosen from the given
 * width and height.
 */
public final class VideoViewActivity extends BaseActivity {

    /**
     * Extra names that callers use to build the intent for this screen.
     */
    public static final ExtraKeys keys;
    private static final String videoUrlKey;
    private static final String videoWidthKey;
    private static final String videoHeightKey;
    private ExoPlayer player;

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    static {
        keys = new ExtraKeys(null);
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
        Map<Integer, View> map = this.viewCache;
        View view = map.get(id);
        if (view == null) {
            View findViewById = findViewById(id);
            if (findViewById != null) {
                map.put(id, findViewById);
                view = findViewById;
            } else {
                view = null;
            }
        }
        return view;
    }

    public static final class ExtraKeys {
        private ExtraKeys() {
        }

        public ExtraKeys(DefaultConstructorMarker marker) {
            this();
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

    /**
     * The URL extra is required and the check below throws when it is missing; width and height
     * default to 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(8192);
        setContentView(R.layout.activity_video_view);
        Uri videoUri = (Uri) getIntent().getParcelableExtra(videoUrlKey);
        int videoWidth = getIntent().getIntExtra(videoWidthKey, 0);
        int videoHeight = getIntent().getIntExtra(videoHeightKey, 0);
        ExoPlayer build = new ExoPlayer.Builder(this).build();
        Intrinsics.checkNotNullExpressionValue(build, "Builder(this).build()");
        this.player = build;
        ((PlayerView) findViewCached(R.id.player_view)).setPlayer(this.player);
        ((PlayerView) findViewCached(R.id.player_view)).setKeepScreenOn(true);
        // Throws here if no URI extra was passed, before any media is set on the player.
        Intrinsics.checkNotNull(videoUri);
        MediaItem mediaItem = MediaItem.fromUri(videoUri);
        Intrinsics.checkNotNullExpressionValue(mediaItem, "fromUri(videoUri!!)");
        ExoPlayer exoPlayer = this.player;
        ExoPlayer exoPlayer2 = null;
        if (exoPlayer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("player");
            exoPlayer = null;
        }
        exoPlayer.setMediaItem(mediaItem);
        ExoPlayer exoPlayer3 = this.player;
        if (exoPlayer3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("player");
            exoPlayer3 = null;
        }
        exoPlayer3.prepare();
        ExoPlayer exoPlayer4 = this.player;
        if (exoPlayer4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("player");
            exoPlayer4 = null;
        }
        exoPlayer4.play();
        PlayerView playerView = (PlayerView) findViewCached(R.id.player_view);
        Intrinsics.checkNotNull(playerView);
        playerView.requestFocus();
        // Landscape only when strictly wider, e.g. 1920x1080 picks 0, while 1080x1920, equal sizes
        // or both missing (0x0) pick 1.
        setRequestedOrientation(videoWidth > videoHeight ? 0 : 1);
        ExoPlayer exoPlayer5 = this.player;
        if (exoPlayer5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("player");
        } else {
            exoPlayer2 = exoPlayer5;
        }
        // onPause passes false to this same call, and nothing passes true again on resume.
        exoPlayer2.setPlayWhenReady(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ExoPlayer exoPlayer = this.player;
        if (exoPlayer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("player");
            exoPlayer = null;
        }
        // The player is created in onCreate and released only here.
        exoPlayer.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ExoPlayer exoPlayer = this.player;
        if (exoPlayer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("player");
            exoPlayer = null;
        }
        exoPlayer.setPlayWhenReady(false);
    }

}
