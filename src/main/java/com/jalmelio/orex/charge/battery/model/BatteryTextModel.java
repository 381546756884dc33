/*
 * Holds which of two texts the description line shows, the last stage description or the tip of
 * the last touched stage button, and notifies observers whenever either is set. Whichever setter
 * ran last decides getTextType; the other text is kept, so a view reads getTextType first and then
 * the matching getter.
 */
package com.jalmelio.orex.charge.battery.model;

import java.util.Observable;

/**
 * The charging screen's description line: the charging-stage text, or the tip of the stage button last touched.
 */
public class BatteryTextModel extends Observable {

    public enum TextType {
        BATTERY_DES_TEXT, BATTERY_ACTION_TEXT
    }

    public enum TextAction {
        BATTERY_FAST_BUTON_ACTION("Fast charging: full current up to 80%"),
        BATTERY_NORMAL_BUTTON_ACTION("Continuous charging: steady current up to 100%"),
        BATTERY_SLOW_BUTTON_ACTION("Trickle charging: tops up the battery when full");

        final String text;

        TextAction(String text) {
            this.text = text;
        }
    }

    private static final BatteryTextModel instance = new BatteryTextModel();
    /**
     * Starts as the description type, so before any setter runs the view reads getDesText, which
     * is still null.
     */
    private TextType textType = TextType.BATTERY_DES_TEXT;
    private String desText;
    private TextAction action;

    public static BatteryTextModel getInstance() {
        return instance;
    }

    public void setDesText(String desText) {
        this.desText = desText;
        textType = TextType.BATTERY_DES_TEXT;
        setChanged();
        notifyObservers();
    }

    /**
     * Switches the line to the button tip; a later setDesText switches it back without clearing
     * the stored action.
     */
    public void setAction(TextAction action) {
        this.action = action;
        textType = TextType.BATTERY_ACTION_TEXT;
        setChanged();
        notifyObservers();
    }

    public TextType getTextType() {
        return textType;
    }

    public String getDesText() {
        return desText;
    }

    /**
     * Null until setAction has been called once; afterwards it is the fixed tip string carried by
     * the enum constant.
     */
    public String getActionText() {
        return action == null ? null : action.text;
    }
}
