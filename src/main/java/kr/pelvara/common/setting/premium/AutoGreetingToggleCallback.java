/*
 * Listener given to AddAutoGreetingDialog. When invoked, it rebuilds the activity's greeting list
 * and checks the switch. The switch's change listener then stores true under the auto greeting
 * preference.
 */
package kr.pelvara.common.setting.premium;

import android.widget.Switch;

import kr.pelvara.common.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

final class AutoGreetingToggleCallback implements Function0<Unit> {
    final AutoGreetingMessageActivity activity;

    AutoGreetingToggleCallback(AutoGreetingMessageActivity activity) {
        this.activity = activity;
    }

    public final void applyChange() {
        activity.bindAdapter();
        ((Switch) activity.findViewCached(R.id.switch_auto_greeting)).setChecked(true);
    }

    @Override
    public Unit invoke() {
        applyChange();
        return Unit.INSTANCE;
    }
}
