package app.chatting.balloon;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.chatting.presenter.ColorRes;
import app.chatting.presenter.DrawableRes;
import app.chatting.presenter.ViewIds;

import com.bumptech.glide.Glide;

import app.AppHolder;
import core.Preferences;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kr.pelvara.common.chatting.Message;
import kr.pelvara.common.utils.ContextKt;

/**
 * Base for holders that share one row view, each owning one message layout that it shows only for
 * its own message types.
 */
public abstract class BaseMessageViewHolder {

    private Function0<Unit> notifyCallback;
    private ViewGroup container;
    protected Message message;
    private TextView nameView;
    private CircleImageView profileImage;

    public BaseMessageViewHolder(View parentView, int layoutRes, Function0<Unit> notifyDataSetChanged) {
        this.notifyCallback = notifyDataSetChanged;
        container = parentView.findViewById(layoutRes);
        nameView = parentView.findViewById(ViewIds.textViewStrangerName);
        profileImage = parentView.findViewById(ViewIds.imageViewProfile);
    }

    public void bind(Message message) {
        boolean matches = isViewType(message.getType());
        // Non-matching holders hide their layout, so only one layout is visible in the shared row.
        container.setVisibility(matches ? View.VISIBLE : View.GONE);
        if (matches) {
            setMessage(message);
            bindContent(message);
            showProfile(message);
        }
    }

    /**
     * Shows the other's name and profile on the first of a run of their messages and clears them
     * on the rest and on my own; rows without a holder of their type are shown through it too.
     *
     * @param message the message of the row
     */
    public final void showProfile(Message message) {
        boolean isOtherMessage = message.getType().getOtherMessage();
        if (isOtherMessage) {
            // Consecutive messages from the same side show the name and profile only once
            if (message.getPreviousMessage() != null) {
                // The early return skips the visibility lines below, so the name stays GONE.
                // The profile stays INVISIBLE, which keeps its space while hiding it.
                if (message.getType().getOtherMessage() == message.getPreviousMessage().getType().getOtherMessage()) {
                    nameView.setVisibility(View.GONE);
                    profileImage.setVisibility(View.INVISIBLE);
                    return;
                }
            }
            nameView.setText(Preferences.getStrangerName());
            // "FEMALE".equals(...) is null-safe, so a missing gender falls back to the default
            // colors.
            profileImage.setBorderColor(ContextKt.getColor(AppHolder.INSTANCE.getApplication(), "FEMALE".equals(Preferences.getStrangerGender()) ? ColorRes.profileBorderFemale : ColorRes.profileBorderDefault));
            profileImage.setCircleBackgroundColor(ContextKt.getColor(AppHolder.INSTANCE.getApplication(), "FEMALE".equals(Preferences.getStrangerGender()) ? ColorRes.profileBackgroundFemale : ColorRes.profileBackgroundDefault));
            Glide.with(profileImage).load(Preferences.getStrangerProfileImage()).into(profileImage);
        }
        // Own messages never show a name or profile.
        profileImage.setVisibility(isOtherMessage ? View.VISIBLE : View.GONE);
        nameView.setVisibility(isOtherMessage ? View.VISIBLE : View.GONE);
    }

    protected final ViewGroup getContainer() {
        return container;
    }

    protected final Message getMessage() {
        return message;
    }

    protected final void setMessage(Message message) {
        this.message = message;
    }

    protected final Function0<Unit> getNotifyCallback() {
        return notifyCallback;
    }

    /**
     * 메시지의 타입이 이 View Holder가 받는 타입인가?
     *
     * @param messageType 메시지 타입
     * @return 이 View Holder가 받는 타입이면 <code>true</code>
     */
    public abstract boolean isViewType(Message.MessageType messageType);

    /**
     * 메시지의 타입이 이 View Holder가 받는 타입일 때, content들을 보여준다
     *
     * @param message 실제 data {@link Message}
     */
    public abstract void bindContent(Message message);

    /**
     * Message가 보내진 시각을 보여준다
     *
     * @param textViewSentAt Message가 보내진 시각을 보여줄 TextView
     */
    protected final void showSentAt(TextView textViewSentAt) {
        // The pattern gives an AM/PM marker and a 12-hour clock, e.g. 14:05 becomes "PM 02:05" in
        // an English locale.
        DateFormat sdf = new SimpleDateFormat("a hh:mm");
        textViewSentAt.setText(sdf.format(getMessage().getSentAt()));
    }

    /**
     * Message가 전송이 되지 않았을 때 에러 아이콘을 보여준다
     *
     * @param imageViewError Message가 전송이 되지 않았을 때 보여줄 ImageView
     */
    protected final void showErrorIcon(ImageView imageViewError) {
        imageViewError.setVisibility(getMessage().getFailed() ? View.VISIBLE : View.GONE);
    }

    /**
     * Message를 읽었는지 여부를 보여준다
     *
     * @param imageViewReadCheck 읽은 상태를 보여줄 ImageView
     */
    protected final void showReadCheck(ImageView imageViewReadCheck) {
        // A failed message shows no read check, only the error icon from showErrorIcon.
        if (getMessage().getFailed()) {
            imageViewReadCheck.setVisibility(View.GONE);
        } else {
            imageViewReadCheck.setVisibility(View.VISIBLE);
            // Read takes precedence over delivered, and delivered over sent; one not sent yet shows
            // no icon.
            if (getMessage().isRead()) {
                imageViewReadCheck.setImageResource(DrawableRes.iconRead);
            } else if (getMessage().isDelivered()) {
                imageViewReadCheck.setImageResource(DrawableRes.iconDelivered);
            } else if (getMessage().isSent()) {
                imageViewReadCheck.setImageResource(DrawableRes.iconSent);
            } else {
                imageViewReadCheck.setImageDrawable(null);
            }
        }
    }
}
