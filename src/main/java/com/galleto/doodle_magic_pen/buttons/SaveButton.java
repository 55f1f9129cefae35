/*
 * Toolbar button that saves through the editing screen and, once the image has been edited, blinks
 * until reset is called.
 */
package com.galleto.doodle_magic_pen.buttons;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.galleto.doodle_magic_pen.DoodleMagicPen;
import com.galleto.doodle_magic_pen.screens.EditingScreen;

public class SaveButton extends SuperTextButton {
    private boolean animationAdded = false;

    public SaveButton(SuperTextButton nextButton) {
        super(DoodleMagicPen.getLocalizer().getFontFIle(), DoodleMagicPen.getLocalizer().getLocalizedString("save"),
                "buttons/buttons.atlas", "button", "button_on",
                (int) (EditingScreen.toolBarHeight * 0.8f),
                new Color(0xFFF70BFC), null, 0);
        setSize(getWidth() + EditingScreen.toolBarHeight, EditingScreen.toolBarHeight);
        // Sits left of the next button with a gap of 5% of the toolbar height. The width is
        // the text width plus one toolbar height.
        setPosition(Gdx.graphics.getWidth() - getWidth() - EditingScreen.toolBarHeight * .05f - nextButton.getWidth(), 0);
    }

    @Override
    public void onClick() {
        DoodleMagicPen.getScreens().editingScreen.save();
    }

    public void onEdited() {
        // The flag keeps a later edit from restarting the blink. Each cycle fades out over 0.5
        // seconds, back in over 0.5 and waits 0.5, so it repeats every 1.5 seconds.
        if (animationAdded)
            return;

        animationAdded = true;
        clearActions();
        AlphaAction hide = Actions.fadeOut(0.5f);
        AlphaAction show = Actions.fadeIn(0.5f);
        addAction(Actions.forever(Actions.sequence(hide, show, Actions.delay(0.5f))));
    }

    @Override
    public void reset() {
        // Stops the loop, restores full opacity even if it was mid-fade, and clears the flag so
        // the next edit starts the blink again.
        clearActions();
        setColor(1, 1, 1, 1);
        animationAdded = false;
    }
}
