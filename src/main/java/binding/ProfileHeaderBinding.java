/*
 * Inflates or binds a profile header whose root is a RelativeLayout, exposing an avatar, an info
 * container, two progress views and two text views. inflate creates the tree from
 * LayoutIds.layoutProfileHeader and passes it to bind. bind looks up each child by id in order and
 * builds the binding only when all are found; otherwise it throws a NullPointerException naming
 * the first missing id.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;

import app.chatting.presenter.LayoutIds;
import app.chatting.presenter.ViewIds;
import views.ViewFinder;

import com.github.ybq.android.spinkit.SpinKitView;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ProfileHeaderBinding {

    private final RelativeLayout rootView;

    @NonNull
    public final CircleImageView avatar;

    @NonNull
    public final LinearLayout infoContainer;

    @NonNull
    public final RelativeLayout contentPanel;

    @NonNull
    public final ContentLoadingProgressBar progressBar;

    @NonNull
    public final SpinKitView spinner;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    /**
     * Returns the root view, which is the same object as contentPanel.
     */
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    private ProfileHeaderBinding(@NonNull RelativeLayout rootView, @NonNull CircleImageView avatar,
                                 @NonNull LinearLayout infoContainer, @NonNull RelativeLayout contentPanel,
                                 @NonNull ContentLoadingProgressBar progressBar, @NonNull SpinKitView spinner,
                                 @NonNull TextView titleText, @NonNull TextView subtitleText) {
        this.rootView = rootView;
        this.avatar = avatar;
        this.infoContainer = infoContainer;
        this.contentPanel = contentPanel;
        this.progressBar = progressBar;
        this.spinner = spinner;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    @NonNull
    public static ProfileHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut that inflates with no parent and does not attach the result.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProfileHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here; when a parent is given, its layout params are used
        // for the root. The root is added to the parent only below when attachToParent is set, and
        // that throws a NullPointerException if parent is null.
        View root = inflater.inflate(LayoutIds.layoutProfileHeader, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProfileHeaderBinding bind(@NonNull View rootView) {

        // id always holds the view being looked up, so the error names the missing one
        int id;
        missingId:
        {
            id = ViewIds.avatar;
            CircleImageView avatar = (CircleImageView) ViewFinder.findChildView(rootView, id);
            if (avatar == null) {
                break missingId;
            }

            id = ViewIds.infoContainer;
            LinearLayout infoContainer = (LinearLayout) ViewFinder.findChildView(rootView, id);
            if (infoContainer == null) {
                break missingId;
            }

            // contentPanel is the root itself, cast rather than found by id, so no id is recorded
            // for it and a missing-view error can never name it; a root that is not a
            // RelativeLayout throws ClassCastException.
            RelativeLayout contentPanel = (RelativeLayout) rootView;

            // The progressBar field comes from the loadingProgressBar id.
            id = ViewIds.loadingProgressBar;
            ContentLoadingProgressBar progressBar = (ContentLoadingProgressBar) ViewFinder.findChildView(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = ViewIds.spinner;
            SpinKitView spinner = (SpinKitView) ViewFinder.findChildView(rootView, id);
            if (spinner == null) {
                break missingId;
            }

            id = ViewIds.titleText;
            TextView titleText = (TextView) ViewFinder.findChildView(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ViewIds.subtitleText;
            TextView subtitleText = (TextView) ViewFinder.findChildView(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            // contentPanel is passed twice, once as rootView and once as the contentPanel field.
            return new ProfileHeaderBinding(contentPanel, avatar, infoContainer, contentPanel, progressBar, spinner, titleText, subtitleText);
        }
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
