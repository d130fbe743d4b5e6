/*
 * Hides the activity's loading indicator on every value it receives and ignores the value itself.
 */
package kr.pelvara.common.room

import kotlinx.coroutines.flow.FlowCollector

internal class RefreshCollector<T>(
    private val activity: RoomActivity
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        activity.dismissLoading()
    }
}
