/*
 * Holds constant arrays of integer attribute ids, each named after its first element, so the name
 * alone shows which id leads the array.
 */
package app.resources;

/**
 * Generated styleable attribute id arrays.
 */
public final class StyleableAttributes {
    /**
     * Nine ids, listed in ascending numeric order like every other array here.
     */
    public static final int[] styleable2130968668 = {2130968668, 2130968669, 2130968998, 2130969000, 2130969001,
            2130969250, 2130969251, 2130969252, 2130969253};
    public static final int[] styleable2130968611 = {2130968611, 2130968613};
    public static final int[] styleable2130968706 = {2130968706, 2130968707, 2130968708, 2130968711, 2130968712,
            2130968713, 2130968716, 2130968717};
    public static final int[] styleable2130968918 = {2130968918, 2130968919, 2130969204};
    /**
     * The first two ids here are numerically far smaller than the rest, but the ascending order
     * still holds.
     */
    public static final int[] styleable16842904 = {16842904, 16843087, 2130969031, 2130969373};
    public static final int[] styleable2130969196 = {2130969196};
    public static final int[] styleable2130968999 = {2130968999};
    /**
     * This array and the duplicate below hold the same eight ids in the same order, so an edit to
     * one should be copied to the other.
     */
    public static final int[] styleable2130968688 = {2130968688, 2130968698, 2130968700, 2130968701, 2130969335,
            2130969336, 2130969337, 2130969338};
    // Same attribute set as styleable2130968688, declared for a second styleable.
    public static final int[] styleable2130968688Duplicate = {2130968688, 2130968698, 2130968700, 2130968701,
            2130969335, 2130969336, 2130969337, 2130969338};
}
