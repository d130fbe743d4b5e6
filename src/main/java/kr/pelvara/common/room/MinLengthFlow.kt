/*
 * Wraps a text flow so that each collection goes through MinLengthCollector, which drops values
 * shorter than two characters.
 */
package kr.pelvara.common.room

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MinLengthFlow(private val upstream: Flow<CharSequence?>) : Flow<CharSequence?> {
    override suspend fun collect(collector: FlowCollector<CharSequence?>) {
        upstream.collect(MinLengthCollector(collector))
    }
}
