package app.chatting.balloon;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import app.chatting.presenter.ViewIds;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kr.pelvara.common.chatting.Message;

/**
 * Row for messages of UNKNOWN type; it shows only the received time and links to the store.
 */
public final class UnknownMessageViewHolder extends BaseMessageViewHolder {

    private final View itemView;
    private final TextView receivedAtView;

    public UnknownMessageViewHolder(View parentView, Function0<Unit> notifyDataSetChanged) {
        super(parentView, ViewIds.layoutUnknownMessage, notifyDataSetChanged);
        // The parent view is kept as the source of its Context.
        this.itemView = parentView;
        receivedAtView = parentView.findViewById(ViewIds.textViewUnknownReceivedAt);
    }

    @Override
    public boolean isViewType(Message.MessageType messageType) {
        return Message.MessageType.UNKNOWN == messageType;
    }

    @Override
    public void bindContent(Message message) {
        // Same 12-hour "a hh:mm" format as showSentAt.
        DateFormat sdf = new SimpleDateFormat("a hh:mm");
        receivedAtView.setText(sdf.format(message.getSentAt()));

        // Opens the app's store page, e.g. to update to a version that knows this message type; the
        // tap is this layout's, which other messages' rows hide
        getContainer().setOnClickListener((View v) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + itemView.getContext().getPackageName()));
            try {
                itemView.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No store app on this device: the tap does nothing.
            }
        });
    }
}
