/*
 * Wraps the file path of one picked picture so that lists of them can travel as intent extras.
 */
package com.weldario.multiphoto;

import java.io.Serializable;

/** A picked picture. */
public class ImageItem implements Serializable {
    public String path;

    public ImageItem(String path) {
        this.path = path;
    }
}
