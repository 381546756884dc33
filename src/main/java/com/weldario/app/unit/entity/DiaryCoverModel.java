package com.weldario.app.unit.entity;

import java.io.File;

/**
 * One notebook cover: a cover file (or a built-in resource) with its selection state. property is
 * 0 for a removable cover, 1 for a cover in use and 2 for a preset one.
 */
public class DiaryCoverModel {
    public File file;
    public boolean isSelect;
    public int property;
    public String coverId;
    public String coverName;
    public String imgUrl;
    public int resourcesId;
}
