/*
 * Holds one literal int constant, resourceIdA, which Java copies into every class that reads it.
 */
package app.chatting.presenter;

public final class OtherResourceIdsJ {
    public static final int resourceIdA = 2132017161;
}
