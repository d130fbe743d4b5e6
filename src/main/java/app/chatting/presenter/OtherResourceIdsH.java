/*
 * Holds one literal int constant, stringIdA, which Java copies into every class that reads it.
 */
package app.chatting.presenter;

public final class OtherResourceIdsH {
    public static final int stringIdA = 2131886080;
}
