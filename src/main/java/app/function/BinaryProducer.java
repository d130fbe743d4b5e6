/*
 * Two-argument function type returning R, usable as a Kotlin Function.
 */
package app.function;

import kotlin.Function;

public interface BinaryProducer<P1, P2, R> extends Function<R> {

    R produce(P1 p1, P2 p2);
}
