/*
 * Lets through the first value of each burst and drops values that arrive within windowMillis of
 * the last emitted one.
 */
package common.utils

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun <T> Flow<T>.throttleFirst(windowMillis: Long): Flow<T> = flow {
    var lastEmissionTime = 0L
    collect { value ->
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastEmissionTime > windowMillis) {
            lastEmissionTime = currentTime
            emit(value)
        }
    }
}
