package views;

import android.view.View;
import android.view.ViewGroup;

/**
 * Lookup used by the view bindings: a view with the id below the root, or null so that the binding
 * can name the missing id.
 */
public final class ViewFinder {

    private ViewFinder() {
    }

    public static View findChildView(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup root = (ViewGroup) rootView;
        for (int i = 0; i < root.getChildCount(); i++) {
            View view = root.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
