package app.chatting.presenter;

import kr.pelvara.common.R;

/**
 * Menus that a ConfirmDialog shows as its choices.
 */
public final class MessageIds {
    public static final int unblockConfirm = R.menu.unblock_confirm;
}
