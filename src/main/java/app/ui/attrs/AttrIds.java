/*
 * Holds custom attribute ids in three public static int arrays, grouped by name prefix into item,
 * switch and wave attributes. Within each array, a position stays tied to the attribute listed
 * there.
 */
package app.ui.attrs;

import com.ets.qsafe.id.can.R;

/**
 * Attribute id arrays.
 */
public final class AttrIds {

    public static final int[] attrGroupA = {
            R.attr.itemActionIcon,
            R.attr.itemBigIcon,
            R.attr.itemHideSubtitle,
            R.attr.itemIcon,
            R.attr.itemSubtitle,
            R.attr.itemTitle,
            R.attr.itemShowSeparator,
    };
    public static final int[] attrGroupB = {
            R.attr.switchHideSubtitle,
            R.attr.switchShowSeparator,
            R.attr.switchIcon,
            R.attr.switchSubtitle,
            R.attr.switchTitle,
    };
    public static final int[] attrGroupC = {
            R.attr.waveMinRadius,
            R.attr.waveStrokeWidth,
            R.attr.waveColor,
    };

}
