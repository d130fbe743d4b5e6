package kr.pelvara.common.room

import common.utils.PrefUtils
import kotlinx.coroutines.flow.FlowCollector

internal class EnterKeyCollector(
    private val downstream: FlowCollector<CharSequence?>
) : FlowCollector<CharSequence?> {
    override suspend fun emit(value: CharSequence?) {
        // Passes values on only while sending by Enter is switched on
        if (PrefUtils.getBoolean("send.by.enter", false)) {
            downstream.emit(value)
        }
    }
}
