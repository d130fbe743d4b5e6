/*
 * Shows a system message's content as plain text in its own layout. The base class hides or shows
 * that layout by comparing the message type, and calls bindContent only when the type here
 * matches, so this text is set only for SYSTEM messages.
 */
package app.chatting.balloon;

import android.view.View;
import android.widget.TextView;

import app.chatting.presenter.ViewIds;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kr.pelvara.common.chatting.Message;

public final class SystemMessageViewHolder extends BaseMessageViewHolder {

    private final TextView systemText;

    public SystemMessageViewHolder(View parentView, Function0<Unit> notifyDataSetChanged) {
        super(parentView, ViewIds.layoutSystemMessage, notifyDataSetChanged);
        this.systemText = parentView.findViewById(ViewIds.textViewMessageSystem);
    }

    @Override
    public boolean isViewType(Message.MessageType messageType) {
        // Enum identity compare; a null type gives false, so the layout stays hidden.
        return Message.MessageType.SYSTEM == messageType;
    }

    @Override
    public void bindContent(Message message) {
        showSystemMessage(message);
    }

    public void showSystemMessage(Message message) {
        // The content is shown exactly as the message holds it.
        systemText.setText(message.getContent());
    }
}
