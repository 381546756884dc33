package com.weldario.app.unit.entity;

import com.weldario.mark.model.entity.BaseDataInfo;

/**
 * A recycle-bin row: the deleted data and whether it is ticked.
 */
public class TrashModel {
    public BaseDataInfo dataInfo;
    public boolean isSelected;

    public TrashModel(BaseDataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }
}
