/*
 * Re-exports the popup menu resource id as a Java constant.
 */
package app;

import kr.pelvara.common.R;

/**
 * Popup menus.
 */
public final class MenuIds {
    public static final int menuMessage = R.menu.menu_message;
}
