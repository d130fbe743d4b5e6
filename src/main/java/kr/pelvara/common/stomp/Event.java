/*
 * Carries one connection event (OPENED, CLOSED or ERROR) and an optional Throwable. @Keep stops
 * shrinking tools from removing or renaming the class.
 */
package kr.pelvara.common.stomp;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

@Keep
public final class Event {
    private EventType type;
    /**
     * Stays null when the one-argument constructor is used.
     */
    private Throwable exception;

    public Event(EventType type) {
        Intrinsics.checkNotNullParameter(type, "type");
        this.type = type;
    }

    public Event(EventType type, Throwable exception) {
        Intrinsics.checkNotNullParameter(type, "type");
        // The failure message names "throwable" for this exception parameter.
        Intrinsics.checkNotNullParameter(exception, "throwable");
        this.type = type;
        this.exception = exception;
    }

    public final Throwable getException() {
        return this.exception;
    }

    public final EventType getType() {
        return this.type;
    }

    /**
     * Unlike the constructors, the setters perform no null check.
     */
    public final void setException(Throwable exception) {
        this.exception = exception;
    }

    public final void setType(EventType eventType) {
        this.type = eventType;
    }

    public enum EventType {
        OPENED,
        CLOSED,
        ERROR
    }
}
