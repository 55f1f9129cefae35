/*
 * Toolbar button that toggles a settings chooser which slides up from one chooser height below its
 * resting y and fades in. While it is open, a capture listener on the stage closes it when a touch
 * lands outside both the chooser and this button. It can be closed with a slide back down, or
 * taken off at once with no animation.
 */
package com.galleto.doodle_magic_pen.buttons;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Disposable;
import com.galleto.doodle_magic_pen.DoodleMagicPen;
import com.galleto.doodle_magic_pen.screens.EditingScreen;
import com.galleto.doodle_magic_pen.screens.Screens;

public class SettingsButton extends SuperImageButton implements Disposable {

    private final Group settingChooserGroup;
    private final SettingsChooser settingsChooser;
    private final EditingScreen editingScreen;
    /**
     * Length in seconds of the open and close slides.
     */
    private final float animatingTime = 0.15f;
    private final float settingChooserOriginalY;
    private boolean settingCooserAdded = false;
    // closes the chooser when a touch lands outside both the chooser and this button
    private InputListener hideListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            Actor actor = event.getTarget();
            // isAscendantOf also matches the actor itself. Touches on this button are skipped,
            // since otherwise the capture phase would close the chooser and the button's own click
            // would open it again.
            if (!settingsChooser.isAscendantOf(actor) && !isAscendantOf(actor))
                removeSettingsChooser();

            // Returning false leaves the touch to reach its target as usual.
            return false;
        }
    };

    public SettingsButton(float imageSize, EditingScreen editingScreen, Group settingChooserGroup) {
        super("buttons/buttons.atlas", "settings", "settings_on", imageSize,imageSize);
        this.editingScreen = editingScreen;
        this.settingChooserGroup = settingChooserGroup;

        setPosition(Gdx.graphics.getWidth() - imageSize * 1.4f, 0);

        settingsChooser = new SettingsChooser(this);
        settingsChooser.setTransform(true);

        // The resting y is kept and the chooser starts one full height below it, so opening slides
        // it up by its own height.
        settingChooserOriginalY = settingsChooser.getY();
        settingsChooser.setY(settingChooserOriginalY - settingsChooser.getHeight());
    }

    @Override
    public void onClick() {
        if (settingCooserAdded)
            removeSettingsChooser();
        else
            addSettingsChooser();
    }

    private void addSettingsChooser() {
        settingCooserAdded = true;
        // Inserted just before the group that holds this button, so the chooser is drawn beneath
        // it.
        settingChooserGroup.addActorBefore(getParent(), settingsChooser);

        settingsChooser.clearActions();
        MoveToAction moveToAction = Actions.moveTo(0, settingChooserOriginalY, animatingTime);
        moveToAction.setInterpolation(Interpolation.fade);
        settingsChooser.addAction(moveToAction);

        settingsChooser.setColor(1, 1, 1, 0);
        AlphaAction visibleAction = Actions.fadeIn(0.3f);
        visibleAction.setInterpolation(Interpolation.fade);
        settingsChooser.addAction(visibleAction);

        // Removing first keeps the listener from being added to the stage twice.
        getStage().removeCaptureListener(hideListener);
        getStage().addCaptureListener(hideListener);
    }

    void removeSettingsChooser() {
        getStage().removeCaptureListener(hideListener);

        settingCooserAdded = false;
        settingsChooser.clearActions();
        // Closing only slides down, without a fade; the final step takes the chooser off its
        // parent once the slide ends.
        settingsChooser.addAction(new SequenceAction(Actions.moveTo(0,
                        settingChooserOriginalY - settingsChooser.getHeight(), animatingTime),
                new Action() {
                    @Override
                    public boolean act(float delta) {
                        settingsChooser.remove();
                        return false;
                    }
                }));

        // The screens may not exist yet, hence the null checks before scroll focus goes back to
        // the image.
        Screens screens = DoodleMagicPen.getScreens();
        if (screens != null && screens.editingScreen != null)
            screens.editingScreen.setScrollFocusToImage();
    }

    /**
     * The chooser is left at whatever y it had, so the next opening moves from there to the
     * resting y rather than from below.
     */
    public void removeSettingsChooserQuick() {
        getStage().removeCaptureListener(hideListener);
        settingCooserAdded = false;
        settingsChooser.clearActions();
        settingsChooser.remove();
    }

    @Override
    public void dispose() {
        settingsChooser.dispose();
    }
}
