package com.weldario.mark.yinjieditor.selectemoj;

/** One emoji of assets/brow.xml; its name is also its drawable's name. */
public class Smile {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
