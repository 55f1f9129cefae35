/*
 * A toolbar button that shows the current brush icon when enabled and toggles a brush chooser
 * panel, which slides up from one panel height below and fades in. Opening inserts the panel into
 * brushChooserGroup and registers a stage capture listener that closes it on any touch outside the
 * panel and this button. Closing slides it back down, removes it after the move, and returns
 * scroll focus to the editing image.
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
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Disposable;
import com.galleto.doodle_magic_pen.DoodleMagicPen;
import com.galleto.doodle_magic_pen.screens.EditingScreen;
import com.galleto.doodle_magic_pen.screens.Screens;

public class BrushButton extends SuperImageButton implements Disposable {

    private final Group brushChooserGroup;
    private final EditingScreen editingScreen;
    private final BrushChooser brushChooser;
    private final float brushChooserOriginalY;
    private final Drawable disableDrawable;
    private final Drawable onDrawable;
    /**
     * Seconds for the slide; the fade-in takes twice this, 0.3 s.
     */
    private final float animatingTime = 0.15f;
    /**
     * True from addBrushChooser until either remove method runs; onClick uses it to toggle.
     */
    private boolean brushCooserAdded = false;
    private Drawable enableDrawable;
    private boolean enabled;
    private InputListener hideListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            Actor touchedActor = event.getTarget();

            // Touches on this button are skipped here so onClick alone toggles; otherwise touch
            // down would close the panel and the click would reopen it.
            if (!brushChooser.isAscendantOf(touchedActor) && !BrushButton.this.isAscendantOf(touchedActor)) {
                removeBrushChooser();
            }

            // Returning false leaves the event unhandled, so it still reaches its target.
            return false;
        }
    };

    public BrushButton(float width, EditingScreen screen, Group brushChooserGroup, float brushChooserSize) {
        super("buttons/buttons.atlas", "brush_disabled", "brush_on", width, width);
        this.editingScreen = screen;
        this.brushChooserGroup = brushChooserGroup;
        // Captured before enable swaps up, so disable can restore the original disabled image.
        disableDrawable = getStyle().up;
        onDrawable = getStyle().down;

        // Placed 2.8 button widths from the right edge, e.g. width 100 on a 1080-wide screen gives
        // x = 800.
        setPosition(Gdx.graphics.getWidth() - width * 2.8f, 0);

        brushChooser = new BrushChooser(this, brushChooserSize);
        brushChooser.setTransform(true);

        // The laid-out y is the open position; the panel is then moved one height lower so it
        // starts hidden and opening slides it back.
        brushChooserOriginalY = brushChooser.getY();
        brushChooser.setY(brushChooserOriginalY - brushChooser.getHeight());


        enableDrawable = DoodleMagicPen.getTools().getBrushIcon();
    }

    public float getOpacity() {
        return brushChooser.getOpacity();
    }

    public float getSize() {
        return brushChooser.getSize();
    }

    public void disable() {
        enabled = false;
        getStyle().up = disableDrawable;
        removeBrushChooser();
    }

    public void enable() {
        enabled = true;
        getStyle().up = enableDrawable;
    }

    @Override
    public void onClick() {
        // Re-read before enable() so the up drawable shows the brush picked since the last click.
        enableDrawable = DoodleMagicPen.getTools().getBrushIcon();

        if (!enabled) {
            enable();
        }

        if (brushCooserAdded) {
            removeBrushChooser();
        } else {
            addBrushChooser();
        }
    }

    public void onBrushChoosed() {
        if (enabled) {
            enableDrawable = DoodleMagicPen.getTools().getBrushIcon();
            getStyle().up = enableDrawable;
        }
    }

    private void addBrushChooser() {
        brushCooserAdded = true;

        // Inserted before the button's parent in the group, so it draws beneath it.
        brushChooserGroup.addActorBefore(this.getParent(), brushChooser);

        // Cancels a running close sequence, whose last step would otherwise remove the panel just
        // reopened.
        brushChooser.clearActions();

        MoveToAction move = Actions.moveTo(0, brushChooserOriginalY, animatingTime);
        move.setInterpolation(Interpolation.fade);
        brushChooser.addAction(move);

        // Alpha is zeroed so each fade starts from invisible.
        brushChooser.setColor(1, 1, 1, 0);
        AlphaAction alpha = Actions.fadeIn(animatingTime * 2);
        alpha.setInterpolation(Interpolation.fade);
        brushChooser.addAction(alpha);

        // Removing first keeps the listener registered only once.
        getStage().removeCaptureListener(hideListener);
        getStage().addCaptureListener(hideListener);
    }

    void removeBrushChooser() {
        getStage().removeCaptureListener(hideListener);
        brushCooserAdded = false;

        brushChooser.clearActions();
        // The custom action runs after the move and takes the panel off the stage.
        SequenceAction action = new SequenceAction(Actions.moveTo(0, brushChooserOriginalY - brushChooser.getHeight(), animatingTime), new Action() {
            @Override
            public boolean act(float delta) {
                brushChooser.remove();
                return false;
            }
        });
        brushChooser.addAction(action);

        Screens screens = DoodleMagicPen.getScreens();
        if (screens != null) {
            if (screens.editingScreen != null)
                screens.editingScreen.setScrollFocusToImage();
        }

    }

    /**
     * Same state reset without animation: the panel disappears at once and no scroll focus is
     * handed back.
     */
    public void removeBrushChooserQuick() {
        getStage().removeCaptureListener(hideListener);
        brushCooserAdded = false;
        brushChooser.clearActions();
        brushChooser.remove();
    }

    public void resetOpacity() {
        brushChooser.resetOpacity();
    }

    @Override
    public void dispose() {
        brushChooser.dispose();
    }
}
