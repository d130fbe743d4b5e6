/*
 * Wraps a text flow so that each collection goes through NewlineCollector, which forwards only
 * text ending in a newline.
 */
package kr.pelvara.common.room

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class NewlineFlow(private val upstream: Flow<CharSequence?>) : Flow<CharSequence?> {
    override suspend fun collect(collector: FlowCollector<CharSequence?>) {
        upstream.collect(NewlineCollector(collector))
    }
}
