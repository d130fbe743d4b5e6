/*
 * Re-exports the raw sound resource id as a Java constant.
 */
package app.chatting.presenter;

import kr.pelvara.common.R;

/**
 * Raw sounds.
 */
public final class RawIds {
    public static final int ringback = R.raw.ringback;
}
