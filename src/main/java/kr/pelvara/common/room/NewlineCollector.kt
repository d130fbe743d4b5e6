/*
 * Forwards text downstream only when its last character is a newline.
 */
package kr.pelvara.common.room

import kotlinx.coroutines.flow.FlowCollector

internal class NewlineCollector(
    private val downstream: FlowCollector<CharSequence?>
) : FlowCollector<CharSequence?> {
    override suspend fun emit(value: CharSequence?) {
        // Null or empty text yields null here and is dropped; "hi\n" passes and "hi" does not.
        if (value?.lastOrNull() == '\n') {
            downstream.emit(value)
        }
    }
}
