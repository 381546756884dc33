package com.weldario.app.unit.compoment;

/**
 * Whether the soft keyboard is showing.
 */
public enum SoftKeyboardState {
    STATE_OPEN, STATE_HIDE
}
