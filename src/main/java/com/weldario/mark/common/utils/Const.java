/*
 * Holds three paths computed from GlobalFileAccessor's fields once, at Const's first use, so later
 * changes to those fields never reach them.
 */
package com.weldario.mark.common.utils;

import com.weldario.mark.common.file.GlobalFileAccessor;

import java.io.File;

/**
 * 公共路径常量（取自 GlobalFileAccessor，首次使用前需 CommUtils.initUitls）
 */
public class Const {
    public static final String FILE_ABSOLUTE_PATH = GlobalFileAccessor.getInstance().fileDir.getAbsolutePath();
    public static final String FONT_PATH = GlobalFileAccessor.getInstance().resourcePath + File.separator + "font";
    /**
     * The trailing separator lets callers append a file name directly.
     */
    public static final String SAVE_DIR = GlobalFileAccessor.getInstance().exportRootPath + File.separator;
}
