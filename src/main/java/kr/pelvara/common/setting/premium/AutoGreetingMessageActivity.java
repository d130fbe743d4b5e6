/*
 * Lists the stored auto greetings in a RecyclerView and ties an on/off switch to the
 * "auto.greeting.message" preference. Tapping a greeting's text asks for confirmation, then
 * deletes it by id through GreetingRepository and rebuilds the list with bindAdapter. The floating
 * button opens AddAutoGreetingDialog with an AutoGreetingToggleCallback, which refreshes the list
 * and turns the switch on. View lookups go through findViewCached, so setContentView must run
 * before any of them.
 */
package kr.pelvara.common.setting.premium;

import dialog.AddAutoGreetingDialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;
import kr.pelvara.common.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import common.utils.PrefUtils;
import common.utils.DisplayUtils;

import app.gender.GridSpacingItemDecoration;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.AppHolder;
import model.GreetingItem;
import repository.GreetingRepository;

public final class AutoGreetingMessageActivity extends BaseActivity {

    /**
     * Maps resource id to view; only non-null lookups are stored, so an id that is not found is
     * searched again on every call.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * The callback holds this activity, so when the dialog invokes it the list is rebuilt from the
     * repository and the switch is checked.
     */
    private static final void onAddClicked(AutoGreetingMessageActivity activity, View view) {
        AddAutoGreetingDialog dialog = new AddAutoGreetingDialog();
        dialog.setListener(new AutoGreetingToggleCallback(activity));
        activity.getSupportFragmentManager().beginTransaction().add(dialog, "AddAutoGreetingDialog").commit();
    }

    /**
     * Stores the new state directly. Because onCreate attaches this listener before restoring the
     * switch, the restoring setChecked may also land here and write back the value it just read.
     */
    private static final void onAutoGreetingToggled(CompoundButton compoundButton, boolean checked) {
        PrefUtils.putBoolean("auto.greeting.message", checked);
    }

    /**
     * Replaces the adapter with a new one over a freshly fetched list rather than notifying the
     * old adapter, so the screen matches the repository at the moment of the call.
     */
    final void bindAdapter() {
        ((RecyclerView) findViewCached(R.id.recycler_view)).setAdapter(new GreetingAdapter(GreetingRepository.INSTANCE.getGreetings()));
    }

    /**
     * Looks in viewCache first and falls back to findViewById. A repeated lookup of the same id
     * returns the cached view, even if the layout has since been replaced.
     */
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewCached calls below; without it findViewById returns null
        // and the casts lead to a NullPointerException.
        setContentView(R.layout.activity_auto_greeting_message);
        setTitle(R.string.auto_greeting_message);
        ((RecyclerView) findViewCached(R.id.recycler_view)).setLayoutManager(new LinearLayoutManager(this));
        ((RecyclerView) findViewCached(R.id.recycler_view)).addItemDecoration(new GridSpacingItemDecoration(DisplayUtils.dpToPx(3), 0));
        ((RecyclerView) findViewCached(R.id.recycler_view)).setAdapter(new GreetingAdapter(GreetingRepository.INSTANCE.getGreetings()));
        AutoGreetingMessageActivity activity = this;
        ((FloatingActionButton) findViewCached(R.id.fab_add)).setOnClickListener(view -> onAddClicked(activity, view));
        ((Switch) findViewCached(R.id.switch_auto_greeting)).setOnCheckedChangeListener((compoundButton, checked) -> onAutoGreetingToggled(compoundButton, checked));
        ((Switch) findViewCached(R.id.switch_auto_greeting)).setChecked(PrefUtils.getBoolean("auto.greeting.message", false));
    }

    /**
     * Inner class, so onBindViewHolder can reach the enclosing activity. It keeps the list it is
     * given and does not copy it.
     */
    public final class GreetingAdapter extends RecyclerView.Adapter<GreetingAdapter.GreetingViewHolder> {
        private final List<GreetingItem> items;

        public GreetingAdapter(List<GreetingItem> dataList) {
            this.items = dataList;
        }

        /**
         * Dialog texts come from the application context through AppHolder. The cancel button has
         * a null listener, so it only closes the dialog.
         */
        private final void showDeleteDialog(AutoGreetingMessageActivity activity, GreetingItem item, View view) {
            new AlertDialog.Builder(activity).setTitle(AppHolder.INSTANCE.getApplication().getString(R.string.auto_greeting_message)).setMessage(AppHolder.INSTANCE.getApplication().getString(R.string.confirm_delete)).setPositiveButton(AppHolder.INSTANCE.getApplication().getString(R.string.delete), (dialogInterface, which) -> deleteItem(item, activity, dialogInterface, which)).setNegativeButton(AppHolder.INSTANCE.getApplication().getString(R.string.cancel), null).show();
        }

        /**
         * Deletes by the item's id, then rebuilds the whole list through the activity instead of
         * removing one row from this adapter.
         */
        private final void deleteItem(GreetingItem item, AutoGreetingMessageActivity activity, DialogInterface dialogInterface, int which) {
            GreetingRepository.INSTANCE.deleteGreeting(item.getId());
            activity.bindAdapter();
        }

        @Override
        public GreetingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GreetingViewHolder(parent);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(GreetingViewHolder holder, int position) {
            // The click listener is set again on every bind, so a recycled holder always deletes
            // the item it currently shows, not the one it showed before.
            GreetingItem item = this.items.get(position);
            View view = holder.itemView;
            AutoGreetingMessageActivity activity = AutoGreetingMessageActivity.this;
            ((TextView) view.findViewById(R.id.text_message)).setText(item.getText());
            ((TextView) view.findViewById(R.id.text_message)).setOnClickListener(view2 -> showDeleteDialog(activity, item, view2));
        }

        public final class GreetingViewHolder extends RecyclerView.ViewHolder {
            public GreetingViewHolder(ViewGroup parent) {
                // Passing the parent supplies layout params, and attachToRoot is false because
                // RecyclerView attaches the row itself.
                super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_auto_greeting_message, parent, false));
            }
        }
    }

}
