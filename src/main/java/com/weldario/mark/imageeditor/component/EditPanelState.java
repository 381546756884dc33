/*
 * Four constant states for an edit panel, with no data or behavior.
 */
package com.weldario.mark.imageeditor.component;

public enum EditPanelState {
    STATE_RELOAD_AND_FIRST_CLICK,
    STATE_NEW_ADD_MTV,
    STATE_PANEL_CREATED,
    STATE_OTHER
}
