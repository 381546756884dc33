package com.weldario.mark.yinjieditor.effect;

import android.widget.EditText;

/**
 * EditText文本的效果处理类
 * 有样式处理的都继承该类
 * @param <T>
 */
public abstract class Effect<T> {
    /**
     * 选择区是否存在该样式
     * @param editor
     * @return
     */
    public abstract boolean existsInSelection(EditText editor);

    /**
     * 选择区该效果的样式值
     * @param editor
     * @return
     */
    public abstract T valueInSelection(EditText editor);

    /**
     * 对选择区赋予新值
     * @param editor
     * @param newValue
     */
    public abstract void applyToSelection(EditText editor, T newValue);
}
