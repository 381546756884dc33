package com.weldario.mark.yinjieditor.spinner;

/** An entry of a toolbar drop-down: its title, whether it is checked. */
public class SpinnerItem {
    private final String title;
    private boolean checked;

    public SpinnerItem(String title, boolean checked) {
        this.title = title;
        this.checked = checked;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
