/*
 * Re-exports colour resource ids as Java constants, several of them under more than one name that
 * points at the same resource.
 */
package app.chatting.presenter;

import kr.pelvara.common.R;

/**
 * Colours; the default profile colours are the male ones.
 */
public final class ColorRes {
    public static final int femaleBackground = R.color.femaleBackground;
    /**
     * Same resource as femaleBackground, so the two names are interchangeable.
     */
    public static final int femaleBackgroundColor = R.color.femaleBackground;
    public static final int femaleBorder = R.color.femaleBorder;
    public static final int femaleBorderColor = R.color.femaleBorder;
    public static final int loadingBackground = R.color.loadingBackground;
    public static final int maleBackground = R.color.maleBackground;
    public static final int maleBackgroundColor = R.color.maleBackground;
    /**
     * maleBorderColor and profileBorderDefault name this same resource.
     */
    public static final int maleBorder = R.color.maleBorder;
    public static final int maleBorderColor = R.color.maleBorder;
    /**
     * The default profile colours are the male resources, so changing a male colour also changes
     * the default.
     */
    public static final int profileBackgroundDefault = R.color.maleBackground;
    public static final int profileBackgroundFemale = R.color.femaleBackground;
    public static final int profileBorderDefault = R.color.maleBorder;
    public static final int profileBorderFemale = R.color.femaleBorder;
    public static final int refreshColor = R.color.refreshColor;
}
