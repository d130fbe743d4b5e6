/*
 * Wraps a text flow so that each collection goes through EnterKeyCollector, which forwards values
 * only while send-by-Enter is on.
 */
package kr.pelvara.common.room

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class EnterKeyFlow(private val upstream: Flow<CharSequence?>) : Flow<CharSequence?> {
    override suspend fun collect(collector: FlowCollector<CharSequence?>) {
        upstream.collect(EnterKeyCollector(collector))
    }
}
