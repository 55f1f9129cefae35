/*
 * Draws a brief ring animation at the point where a color was picked. The group has zero size, and
 * both images are centred on its origin, so positioning and scaling act around the picked point.
 * onPick tints the inner image and moves the group to the point. It restarts from half scale and
 * grows to double scale over half a second, then removes itself. Each pick re-adds the group to
 * the container it was given.
 */
package com.galleto.doodle_magic_pen.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.galleto.doodle_magic_pen.DoodleMagicPen;
import com.galleto.doodle_magic_pen.other.MyAssetManager;
import com.galleto.doodle_magic_pen.screens.EditingScreen;

public class ColorPickerIndicator extends Group {
    private final Image colorIndicater;

    private final Group container;

    public ColorPickerIndicator(Group container) {
        this.container = container;
        setSize(0, 0);
        MyAssetManager myAssetManager = DoodleMagicPen.getMyAssetManager();
        myAssetManager.load("buttons/buttons.atlas", TextureAtlas.class);
        myAssetManager.finishLoadingAsset("buttons/buttons.atlas");
        TextureAtlas atlas = myAssetManager.get("buttons/buttons.atlas", TextureAtlas.class);


        float size = EditingScreen.UNIT_WIDTH * 2;
        Image ringBg = new Image(new TextureRegionDrawable(atlas.findRegion("color_picker_bg")));
        ringBg.setSize(size, size);
        // Offsets by half the size so that the image is centred on the group origin.
        ringBg.setPosition(-size * .5f, -size * .5f);
        addActor(ringBg);

        colorIndicater = new Image(new TextureRegionDrawable(atlas.findRegion("color_picker")));
        colorIndicater.setSize(size, size);
        colorIndicater.setPosition(-size * .5f, -size * .5f);
        addActor(colorIndicater);
    }

    public void onPick(float x, float y, Color color) {
        colorIndicater.setColor(color);
        setPosition(x, y);
        // Cancels any running animation so that a new pick restarts from half scale.
        clearActions();

        setScale(.5f, .5f);
        addAction(new SequenceAction(new Action() {
            @Override
            public boolean act(float delta) {
                // This step completes on its first frame and adds no delay before the scaling.
                return true;
            }
        }, Actions.scaleTo(2, 2, 0.5f), new Action() {
            @Override
            public boolean act(float delta) {
                // Once the scaling finishes, the indicator detaches itself from the container.
                ColorPickerIndicator.this.remove();
                return true;
            }
        }));
        container.addActor(this);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Resets the batch tint after drawing, so actors drawn later with this batch start from
        // white.
        batch.setColor(Color.WHITE);
    }
}
