package kr.pelvara.common.setting.premium;

import android.widget.Switch;

import kr.pelvara.common.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Runs after a greeting is added in the dialog.
 */
final class AutoGreetingToggleCallback extends Lambda implements Function0 {
    final AutoGreetingMessageActivity activity;

    AutoGreetingToggleCallback(AutoGreetingMessageActivity activity) {
        super(0);
        this.activity = activity;
    }

    /**
     * Setting the switch here also goes through its change listener, which saves the setting as
     * on.
     */
    public final void applyChange() {
        AutoGreetingMessageActivity.reloadList(activity);
        ((Switch) activity.findViewCached(R.id.switch_auto_greeting)).setChecked(true);
    }

    @Override
    public Object invoke() {
        applyChange();
        return Unit.INSTANCE;
    }
}
