package com.weldario.mark.yinjieditor.spinner;

import java.util.ArrayList;

/** The entries of a drop-down and the index of the selected one. */
public class SpinnerItems<T extends SpinnerItem> extends ArrayList<T> {
    private int selectedItem;

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }
}
