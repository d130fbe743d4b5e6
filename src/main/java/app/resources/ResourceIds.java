/*
 * Holds four int ids set in a static initializer. They are therefore not compile-time constants,
 * so callers read them at run time instead of inlining them.
 */
package app.resources;

public final class ResourceIds {

    public static final int stringIdFirst;
    public static final int stringIdFourth;
    public static final int stringIdSecond;
    public static final int stringIdThird;

    static {
        stringIdFirst = 2132017158;
        stringIdSecond = 2132017744;
        stringIdThird = 2132017756;
        stringIdFourth = 2132017757;
    }
}
