/*
 * Binds an existing RelativeLayout that holds three ImageViews, looking each up by id in order and
 * throwing a NullPointerException with the resource name of the first one missing. It has no
 * inflate method, so callers such as DrawerLayoutBinding pass in an already inflated view.
 */
package binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import app.chatting.presenter.ViewIds;
import views.ViewFinder;

public final class ImageRowBinding {

    private final RelativeLayout rootView;

    @NonNull
    public final ImageView firstImage;

    @NonNull
    public final ImageView secondImage;

    @NonNull
    public final ImageView thirdImage;

    @NonNull
    public final RelativeLayout wrapper;

    private ImageRowBinding(@NonNull RelativeLayout rootView, @NonNull ImageView firstImage, @NonNull ImageView secondImage, @NonNull ImageView thirdImage, @NonNull RelativeLayout wrapper) {
        this.rootView = rootView;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.thirdImage = thirdImage;
        this.wrapper = wrapper;
    }

    @NonNull
    public static ImageRowBinding bind(@NonNull View rootView) {

        // id always holds the view being looked up, so the error names the missing one
        int id;
        missingId:
        {
            // Lookups run first, second, third; when more than one is missing, only the earliest
            // in this order is reported.
            id = ViewIds.firstImage;
            ImageView firstImage = (ImageView) ViewFinder.findChildView(rootView, id);
            if (firstImage == null) {
                break missingId;
            }

            id = ViewIds.secondImage;
            ImageView secondImage = (ImageView) ViewFinder.findChildView(rootView, id);
            if (secondImage == null) {
                break missingId;
            }

            id = ViewIds.thirdImage;
            ImageView thirdImage = (ImageView) ViewFinder.findChildView(rootView, id);
            if (thirdImage == null) {
                break missingId;
            }

            // The root is cast once per argument and stored as both rootView and wrapper, so the
            // two refer to the same view; a root that is not a RelativeLayout fails here with
            // ClassCastException.
            return new ImageRowBinding((RelativeLayout) rootView, firstImage, secondImage, thirdImage, (RelativeLayout) rootView);
        }
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
