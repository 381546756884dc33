/*
 * Two constant keyboard states, open or hidden, with no data or behavior.
 */
package com.weldario.mark.imageeditor.component;

public enum KeyboardState {
    STATE_OPEN,
    STATE_HIDE
}
