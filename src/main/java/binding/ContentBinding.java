/*
 * Holds typed references to the twenty child views of a content layout whose root is a
 * RelativeLayout. The static bind method looks each view up under the given root by its ViewIds
 * constant, casts it to its widget type and passes them all to the private constructor, so a
 * ContentBinding exists only when every view was found. The first lookup that returns null stops
 * the search and is reported as a NullPointerException carrying that view's resource name. The
 * instance keeps no other state, and its public fields are final and set once.
 */
package binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;

import app.chatting.presenter.ViewIds;
import views.ViewFinder;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.robinhood.ticker.TickerView;

import kr.pelvara.common.ad.banner.AdView;
import kr.pelvara.common.widget.AttachView;

/**
 * Instances are created only through bind, since the constructor is private, and all fields are
 * assigned once and never change.
 */
public final class ContentBinding {

    /**
     * The root passed to bind, kept after a cast to RelativeLayout; unlike the other fields it is
     * private.
     */
    private final RelativeLayout rootView;

    @NonNull
    public final AdView adView;

    @NonNull
    public final AttachView attachView;

    @NonNull
    public final Button button;

    @NonNull
    public final ImageButton imageButton;

    @NonNull
    public final LinearLayoutCompat buttonBar;

    @NonNull
    public final AppCompatImageView icon;

    @NonNull
    public final View divider;

    @NonNull
    public final RelativeLayout emptyPanel;

    @NonNull
    public final RelativeLayout errorPanel;

    @NonNull
    public final AppCompatEditText inputField;

    @NonNull
    public final LottieAnimationView animation;

    @NonNull
    public final RelativeLayout loadingPanel;

    @NonNull
    public final LinearProgressIndicator progressBar;

    @NonNull
    public final ListView list;

    @NonNull
    public final LinearLayout listContainer;

    @NonNull
    public final LinearLayout footerContainer;

    @NonNull
    public final ImageButton closeButton;

    @NonNull
    public final ImageView image;

    @NonNull
    public final TickerView ticker;

    @NonNull
    public final RelativeLayout topPanel;

    /**
     * Parameters follow the order in which bind passes them, which differs from the field
     * declaration order, so a new view must be added to the parameter list and to the call in bind
     * at matching positions.
     */
    private ContentBinding(@NonNull RelativeLayout rootView, @NonNull AdView adView, @NonNull AttachView attachView,
                           @NonNull Button button, @NonNull ImageButton imageButton, @NonNull View divider,
                           @NonNull AppCompatEditText inputField, @NonNull ImageButton closeButton, @NonNull AppCompatImageView icon,
                           @NonNull ImageView image, @NonNull RelativeLayout topPanel, @NonNull LinearLayoutCompat buttonBar,
                           @NonNull RelativeLayout emptyPanel, @NonNull RelativeLayout loadingPanel, @NonNull RelativeLayout errorPanel,
                           @NonNull LinearLayout listContainer, @NonNull LinearLayout footerContainer, @NonNull ListView list,
                           @NonNull LottieAnimationView animation, @NonNull LinearProgressIndicator progressBar, @NonNull TickerView ticker) {
        // Fields are copied straight from the arguments with no checks; the @NonNull guarantee
        // comes from bind, which returns only after every lookup was non-null.
        this.rootView = rootView;
        this.adView = adView;
        this.attachView = attachView;
        this.button = button;
        this.imageButton = imageButton;
        this.divider = divider;
        this.inputField = inputField;
        this.closeButton = closeButton;
        this.icon = icon;
        this.image = image;
        this.topPanel = topPanel;
        this.buttonBar = buttonBar;
        this.emptyPanel = emptyPanel;
        this.loadingPanel = loadingPanel;
        this.errorPanel = errorPanel;
        this.listContainer = listContainer;
        this.footerContainer = footerContainer;
        this.list = list;
        this.animation = animation;
        this.progressBar = progressBar;
        this.ticker = ticker;
    }

    /**
     * Looks up each view in a fixed order and returns only when all twenty are present; when
     * several are missing, only the first one in this order is named. A found view of the wrong
     * type fails at its cast with a ClassCastException rather than the missing-view error.
     */
    @NonNull
    public static ContentBinding bind(@NonNull View rootView) {

        // id always holds the view being looked up, so the error names the missing one
        int id;
        // Every null check jumps to the end of this labeled block with break, skipping the return,
        // so control reaches the throw below only when a lookup failed.
        missingId:
        {
            // Each step assigns id before searching with it, so after a break id still holds the
            // id of the view that was not found.
            id = ViewIds.adView;
            AdView adView = (AdView) ViewFinder.findChildView(rootView, id);
            if (adView == null) {
                break missingId;
            }

            id = ViewIds.attachView;
            AttachView attachView = (AttachView) ViewFinder.findChildView(rootView, id);
            if (attachView == null) {
                break missingId;
            }

            id = ViewIds.button;
            Button button = (Button) ViewFinder.findChildView(rootView, id);
            if (button == null) {
                break missingId;
            }

            id = ViewIds.imageButton;
            ImageButton imageButton = (ImageButton) ViewFinder.findChildView(rootView, id);
            if (imageButton == null) {
                break missingId;
            }

            id = ViewIds.divider;
            // divider is kept as a plain View, so any view type under this id is accepted without
            // a cast.
            View divider = ViewFinder.findChildView(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = ViewIds.inputField;
            AppCompatEditText inputField = (AppCompatEditText) ViewFinder.findChildView(rootView, id);
            if (inputField == null) {
                break missingId;
            }

            id = ViewIds.closeButton;
            ImageButton closeButton = (ImageButton) ViewFinder.findChildView(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = ViewIds.icon;
            AppCompatImageView icon = (AppCompatImageView) ViewFinder.findChildView(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = ViewIds.image;
            ImageView image = (ImageView) ViewFinder.findChildView(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = ViewIds.topPanel;
            RelativeLayout topPanel = (RelativeLayout) ViewFinder.findChildView(rootView, id);
            if (topPanel == null) {
                break missingId;
            }

            id = ViewIds.buttonBar;
            LinearLayoutCompat buttonBar = (LinearLayoutCompat) ViewFinder.findChildView(rootView, id);
            if (buttonBar == null) {
                break missingId;
            }

            id = ViewIds.emptyPanel;
            RelativeLayout emptyPanel = (RelativeLayout) ViewFinder.findChildView(rootView, id);
            if (emptyPanel == null) {
                break missingId;
            }

            id = ViewIds.loadingPanel;
            RelativeLayout loadingPanel = (RelativeLayout) ViewFinder.findChildView(rootView, id);
            if (loadingPanel == null) {
                break missingId;
            }

            id = ViewIds.errorPanel;
            RelativeLayout errorPanel = (RelativeLayout) ViewFinder.findChildView(rootView, id);
            if (errorPanel == null) {
                break missingId;
            }

            id = ViewIds.listContainer;
            LinearLayout listContainer = (LinearLayout) ViewFinder.findChildView(rootView, id);
            if (listContainer == null) {
                break missingId;
            }

            id = ViewIds.footerContainer;
            LinearLayout footerContainer = (LinearLayout) ViewFinder.findChildView(rootView, id);
            if (footerContainer == null) {
                break missingId;
            }

            id = ViewIds.list;
            ListView list = (ListView) ViewFinder.findChildView(rootView, id);
            if (list == null) {
                break missingId;
            }

            id = ViewIds.animation;
            LottieAnimationView animation = (LottieAnimationView) ViewFinder.findChildView(rootView, id);
            if (animation == null) {
                break missingId;
            }

            // The progressBar field is filled from the progressIndicator id, so the field name and
            // the id name differ here.
            id = ViewIds.progressIndicator;
            LinearProgressIndicator progressBar = (LinearProgressIndicator) ViewFinder.findChildView(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = ViewIds.ticker;
            TickerView ticker = (TickerView) ViewFinder.findChildView(rootView, id);
            if (ticker == null) {
                break missingId;
            }

            // The root is cast to RelativeLayout only here, after all children were found; a root
            // of another type throws ClassCastException at this point.
            return new ContentBinding((RelativeLayout) rootView, adView, attachView, button, imageButton, divider, inputField, closeButton, icon, image, topPanel, buttonBar, emptyPanel, loadingPanel, errorPanel, listContainer, footerContainer, list, animation, progressBar, ticker);
        }
        // Turns the numeric id left by the failed step into its full resource name, in the
        // package:type/entry form, for the message.
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
