/*
 * Zero-argument supplier of R, usable as a Kotlin Function.
 */
package app.function;

import kotlin.Function;

public interface Producer<R> extends Function<R> {

    R produce();

}
