/*
 * Inflates or binds a drawer screen whose root is a DrawerLayout, exposing its fragment container,
 * toolbar, bottom bar and two nested bindings. inflate builds the view tree from
 * LayoutIds.layoutDrawer and hands it to bind. bind finds the direct views by id and delegates the
 * header and content subtrees to ImageRowBinding.bind and ContentBinding.bind, so a missing view
 * anywhere in the tree aborts construction with a NullPointerException.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;

import app.chatting.presenter.LayoutIds;
import app.chatting.presenter.ViewIds;
import views.ViewFinder;

public final class DrawerLayoutBinding {

    private final DrawerLayout rootView;

    @NonNull
    public final FragmentContainerView container;

    @NonNull
    public final DrawerLayout drawer;

    @NonNull
    public final ImageRowBinding header;

    @NonNull
    public final ContentBinding content;

    @NonNull
    public final LinearLayout bottomBar;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public DrawerLayout getRoot() {
        return rootView;
    }

    private DrawerLayoutBinding(@NonNull DrawerLayout rootView, @NonNull FragmentContainerView container,
                                @NonNull DrawerLayout drawer, @NonNull ImageRowBinding header,
                                @NonNull ContentBinding content, @NonNull LinearLayout bottomBar,
                                @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.container = container;
        this.drawer = drawer;
        this.header = header;
        this.content = content;
        this.bottomBar = bottomBar;
        this.toolbar = toolbar;
    }

    @NonNull
    public static DrawerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent and without attaching, so the root gets no layout params from
        // a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DrawerLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is never asked to attach; parent is passed so the root's layout params can
        // be generated from it, and attaching is done separately below. With attachToParent true
        // and a null parent, addView throws a NullPointerException.
        View root = inflater.inflate(LayoutIds.layoutDrawer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DrawerLayoutBinding bind(@NonNull View rootView) {

        // id always holds the view being looked up, so the error names the missing one
        int id;
        missingId:
        {
            id = ViewIds.fragmentContainer;
            FragmentContainerView container = (FragmentContainerView) ViewFinder.findChildView(rootView, id);
            if (container == null) {
                break missingId;
            }

            // The root itself is the drawer, so it is cast rather than looked up; a root of
            // another type throws ClassCastException.
            DrawerLayout drawer = (DrawerLayout) rootView;

            id = ViewIds.header;
            View headerView = ViewFinder.findChildView(rootView, id);
            if (headerView == null) {
                break missingId;
            }
            // Binding the header can throw its own missing-view error naming an id inside the
            // header, which passes straight through this method; the same holds for the content
            // binding below.
            ImageRowBinding header = ImageRowBinding.bind(headerView);

            id = ViewIds.content;
            View contentView = ViewFinder.findChildView(rootView, id);
            if (contentView == null) {
                break missingId;
            }
            ContentBinding content = ContentBinding.bind(contentView);

            id = ViewIds.bottomBar;
            LinearLayout bottomBar = (LinearLayout) ViewFinder.findChildView(rootView, id);
            if (bottomBar == null) {
                break missingId;
            }

            id = ViewIds.toolbar;
            Toolbar toolbar = (Toolbar) ViewFinder.findChildView(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // The same DrawerLayout is passed as both rootView and drawer, so getRoot and the
            // drawer field return one object.
            return new DrawerLayoutBinding(drawer, container, drawer, header, content, bottomBar, toolbar);
        }
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
