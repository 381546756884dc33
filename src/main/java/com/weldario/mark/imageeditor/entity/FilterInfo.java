/*
 * Holds a filter name and a flag marking whether that filter is selected.
 */
package com.weldario.mark.imageeditor.entity;

public class FilterInfo {
    public String filterName;
    public boolean isSelected;
}
