/*
 * Turns a suspend lambda into a continuation that runs its body once when resumed, with no
 * dispatcher applied. A compiler-generated lambda is a BaseContinuationImpl, and its create method
 * builds a fresh state machine bound to the completion. Any other suspend function gets a small
 * hand-written state machine. Label 0 calls the function with the machine itself as its
 * continuation. Label 1 takes the function's eventual result after a suspension, and any later
 * resume throws. The restricted base class is used when the completion's context is
 * EmptyCoroutineContext, and ContinuationImpl is used otherwise so that it carries that context.
 * Callers start the coroutine by resuming the returned continuation with Unit, optionally after
 * passing it through intercepted.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package coroutine.intrinsics

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.intrinsics.intercepted as stdlibIntercepted

// Relies on the standard library's internal continuation classes, hence the file-level suppression.
public fun <T> (suspend () -> T).createCoroutineUnintercepted(completion: Continuation<T>): Continuation<Unit> {
    // The returned probe completion is the one every wrapper below completes into, so debug probes
    // can observe the coroutine's end.
    val probeCompletion = probeCoroutineCreated(completion)
    val wrappedCompletion: Continuation<Unit> = if (this is BaseContinuationImpl) {
        // create builds a new instance on each call, so the same lambda can be started many times
        // without sharing state.
        this.create(probeCompletion)
    } else {
        val context = probeCompletion.context
        // This is an identity check, so only the EmptyCoroutineContext singleton selects the
        // restricted variant.
        if (context === EmptyCoroutineContext) {
            object : RestrictedContinuationImpl(probeCompletion as Continuation<Any?>) {
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        0 -> {
                            label = 1
                            // If the coroutine is started with a failed Result, the exception is
                            // rethrown here and the function body never runs.
                            result.getOrThrow()
                            (this@createCoroutineUnintercepted as Function1<Continuation<T>, Any?>).invoke(this)
                        }
                        1 -> {
                            // Reached only when the function suspended earlier; the result it is
                            // resumed with is the function's value, and returning it completes
                            // into the completion.
                            label = 2
                            result.getOrThrow()
                        }
                        else -> throw IllegalStateException("This coroutine had already completed")
                    }
            }
        } else {
            object : ContinuationImpl(probeCompletion as Continuation<Any?>, context) {
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        0 -> {
                            label = 1
                            result.getOrThrow()
                            (this@createCoroutineUnintercepted as Function1<Continuation<T>, Any?>).invoke(this)
                        }
                        1 -> {
                            label = 2
                            result.getOrThrow()
                        }
                        else -> throw IllegalStateException("This coroutine had already completed")
                    }
            }
        }
    }
    return wrappedCompletion
}

/**
 * Same construction as above, except the receiver is captured and passed as the first argument
 * when the function is invoked.
 */
public fun <R, T> (suspend R.() -> T).createCoroutineUnintercepted(receiver: R, completion: Continuation<T>): Continuation<Unit> {

    val probeCompletion = probeCoroutineCreated(completion)
    val wrappedCompletion: Continuation<Unit> = if (this is BaseContinuationImpl)
        // This two-argument create binds both the receiver and the completion into the new
        // instance.
        create(receiver, probeCompletion)
    else {
        val context = probeCompletion.context
        if (context === EmptyCoroutineContext)
            object : RestrictedContinuationImpl(probeCompletion as Continuation<Any?>) {
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        0 -> {
                            label = 1
                            result.getOrThrow()
                            (this@createCoroutineUnintercepted as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
                        }
                        1 -> {
                            label = 2
                            result.getOrThrow()
                        }
                        else -> throw IllegalStateException("This coroutine had already completed")
                    }
            }
        else
            object : ContinuationImpl(probeCompletion as Continuation<Any?>, context) {
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        0 -> {
                            label = 1
                            result.getOrThrow()
                            (this@createCoroutineUnintercepted as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
                        }
                        1 -> {
                            label = 2
                            result.getOrThrow()
                        }
                        else -> throw IllegalStateException("This coroutine had already completed")
                    }
            }
    }

    return wrappedCompletion
}
/**
 * Continuations that are not a ContinuationImpl, including the restricted wrappers above, come
 * back unchanged.
 */
public fun <T> Continuation<T>.intercepted(): Continuation<T> =
    // ContinuationImpl's own intercepted(), reached through the standard library: called here by
    // name, the member is out of reach and the call would resolve to this function, recursing.
    ((this as? ContinuationImpl)?.stdlibIntercepted() ?: this) as Continuation<T>
