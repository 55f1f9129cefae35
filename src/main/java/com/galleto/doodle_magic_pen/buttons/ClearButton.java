/*
 * A toolbar text button that clears the editing screen when clicked, placed left of the save
 * button it is given.
 */
package com.galleto.doodle_magic_pen.buttons;

import com.badlogic.gdx.graphics.Color;
import com.galleto.doodle_magic_pen.DoodleMagicPen;
import com.galleto.doodle_magic_pen.screens.EditingScreen;

public class ClearButton extends SuperTextButton {

    public ClearButton(SuperTextButton saveButton) {
        super(DoodleMagicPen.getLocalizer().getFontFIle(), DoodleMagicPen.getLocalizer().getLocalizedString("clear"), "buttons/buttons.atlas", "button", "button_on", (int) (EditingScreen.toolBarHeight * 0.8f), new Color(0xfff70bfc), null, 0);
        // Widens the button by one toolbar height beyond the label's own width and sets it to
        // toolbar height.
        setSize(getWidth() + EditingScreen.toolBarHeight, EditingScreen.toolBarHeight);
        // Left of the save button, with a gap of 5% of the toolbar height.
        setPosition(saveButton.getX() - getWidth() - EditingScreen.toolBarHeight * 0.05f, 0);
    }

    @Override
    public void onClick() {
        DoodleMagicPen.getScreens().editingScreen.clear();
    }
}
