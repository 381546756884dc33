package com.weldario.mark.imageeditor.crop;

/** The image editor's crop screen is the picker's (same extras and results). */
public class CropImageActivity extends com.weldario.multiphoto.crop.CropImageActivity {
}
