/*
 * A drop-down entry that carries a font size alongside its title and checked state; the size is
 * kept as given.
 */
package com.weldario.mark.yinjieditor.spinner;

public class FontSizeSpinnerItem extends SpinnerItem {
    private final int fontSize;

    public FontSizeSpinnerItem(int fontSize, String title, boolean checked) {
        super(title, checked);
        this.fontSize = fontSize;
    }

    public int getFontSize() {
        return fontSize;
    }
}
