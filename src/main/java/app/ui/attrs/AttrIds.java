package app.ui.attrs;

/**
 * Attribute id arrays.
 */
public final class AttrIds {

    /**
     * final only fixes the array references; any caller can still overwrite the elements.
     */
    public static final int[] attrGroupA = {
            2130968615,
            2130968679,
            2130969077,
            2130969088,
            2130969112,
            2130969113,
            2130969492,
    };
    public static final int[] attrGroupB = {
            2130969078,
            2130969493,
            2130969561,
            2130969562,
            2130969563,
    };
    public static final int[] attrGroupC = {
            2130969116,
            2130969534,
            2130969750,
    };

}
