/*
 * Forwards text downstream only when it is at least two characters long.
 */
package kr.pelvara.common.room

import kotlinx.coroutines.flow.FlowCollector

internal class MinLengthCollector(
    private val downstream: FlowCollector<CharSequence?>
) : FlowCollector<CharSequence?> {
    override suspend fun emit(value: CharSequence?) {
        // Null counts as length 0, so "a" is dropped and "ab" passes.
        if ((value?.length ?: 0) >= 2) {
            downstream.emit(value)
        }
    }
}
