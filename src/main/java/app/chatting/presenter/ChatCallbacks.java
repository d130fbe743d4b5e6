/*
 * Declares the callbacks an implementer provides for a chat screen: handling received and added
 * messages, toasts, progress and loading indicators, typing display, connection events such as
 * reconnect, ping start and disconnect, room checks, and clearing of lists and input. The
 * interface holds no state and fixes no call order; all behaviour comes from the implementing
 * class.
 */
package app.chatting.presenter;

import app.event.ChatEvent;
import kr.pelvara.common.ChattingActivity;
import kr.pelvara.common.chatting.Message;
import kr.pelvara.common.fcm.dto.AbstractFcmDto;
import kr.pelvara.common.fcm.dto.ConnectFcmDto;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface ChatCallbacks {
    void onMessageReceived(Message message);

    void onRetry();

    void showToast(String text);

    void showProgress();

    void hideProgress();

    void onFcmConnect(ConnectFcmDto connectFcmDto);

    boolean isUserBlocked(Long receiverId);

    void clearChatList();

    void handleChatEvent(ChatEvent event);

    void reconnect();

    /**
     * Returns a Kotlin Function0<Unit>, a no-argument callable whose invoke() returns Unit; Java
     * code runs it by calling invoke() on the returned object.
     */
    Function0<Unit> getPendingRequest();

    void dismissLoading();

    void addMessage(Message message);

    void updateState(ChattingActivity.ChatState state);

    void clearMessages();

    void showTyping(String message);

    void hideTyping();

    void startPing();

    void showOpponentProfile(AbstractFcmDto fcmDto);

    void onDisconnected();

    boolean isCurrentRoom(Long roomId);

    void refreshRoom();

    void clearInput();
}
