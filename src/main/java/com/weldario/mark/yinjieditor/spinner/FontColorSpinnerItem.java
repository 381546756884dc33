/*
 * A drop-down colour entry; isCustom is stored as given and only read back.
 */
package com.weldario.mark.yinjieditor.spinner;

public class FontColorSpinnerItem extends SpinnerItem {
    private final int color;
    private final boolean isCustom;

    public FontColorSpinnerItem(int color, String title, boolean checked, boolean isCustom) {
        super(title, checked);
        // Forces full alpha, so 0xFF0000 becomes 0xFFFF0000 and SpinnerItemAdapter paints the
        // title visibly.
        this.color = 0xFF000000 | color;
        this.isCustom = isCustom;
    }

    public int getColor() {
        return color;
    }

    public boolean isCustom() {
        return isCustom;
    }
}
