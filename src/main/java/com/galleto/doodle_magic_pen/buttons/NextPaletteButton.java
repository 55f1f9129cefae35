/*
 * Shows a vertical strip of three image buttons at the bottom-right of the screen that switches
 * between a pencil palette, an HSV colour chooser and a recent-colours palette. Each show method
 * removes the other two palettes from the shared container, adds the chosen one with a fade-in,
 * marks its button with the "on" drawable and stores its id through the data access object. The
 * constructor reopens the palette whose id was stored last, then adds the strip itself to the
 * container.
 */
package com.galleto.doodle_magic_pen.buttons;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.galleto.doodle_magic_pen.DoodleMagicPen;
import com.galleto.doodle_magic_pen.other.MyAssetManager;
import com.galleto.doodle_magic_pen.palettes.HSVChooser;
import com.galleto.doodle_magic_pen.palettes.PencilPalette;
import com.galleto.doodle_magic_pen.palettes.RecentPalette;

public class NextPaletteButton extends Group {

    /**
     * These ids are the values written by setPalette and read back by getPalette, so changing them
     * changes what an earlier saved choice restores.
     */
    public static final int PENCIL_PALETTE_ID = 0;
    public static final int HSV_PALETTE_ID = 1;
    public static final int RECENT_PALETTE_ID = 2;

    private Group container;
    private final Image paletteHsvButton, palettePencilButton, paletteRecentButton;
    private final TextureRegionDrawable paletteRecentButtonTRD, paletteRecentButtonOnTRD;
    private final TextureRegionDrawable paletteHsvButtonTRD, paletteHsvButtonOnTRD;
    private final TextureRegionDrawable palettePencilButtonTRD, palettePencilButtonOnTRD;
    private final TextureRegionDrawable palettePreDefinedButtonOnTRD;
    private final PencilPalette pencilPalette;
    private final HSVChooser hsvChooser;
    private final RecentPalette recentPalette;

    public NextPaletteButton(Group container, PencilPalette pencilPalette, HSVChooser hsvChooser,
                             RecentPalette recentPalette, float height) {
        this.container = container;
        // The strip is 0.4 times as wide as it is tall and sits flush with the right screen edge
        // at y 0; with height 100 it is 40 by 100.
        setSize(0.4f * height, height);
        setPosition(Gdx.graphics.getWidth() - getWidth(), 0);

        MyAssetManager myAssetManager = DoodleMagicPen.getMyAssetManager();
        myAssetManager.load("buttons/buttons.atlas", TextureAtlas.class);
        // The atlas is loaded and waited for here, before get, since every drawable below is cut
        // from it.
        myAssetManager.finishLoadingAsset("buttons/buttons.atlas");
        TextureAtlas atlas = myAssetManager.get("buttons/buttons.atlas", TextureAtlas.class);

        paletteHsvButtonTRD = new TextureRegionDrawable(atlas.findRegion("palette_hsv"));
        paletteHsvButtonOnTRD = new TextureRegionDrawable(atlas.findRegion("palette_hsv_on"));
        palettePencilButtonTRD = new TextureRegionDrawable(atlas.findRegion("palette_pencil"));
        palettePencilButtonOnTRD = new TextureRegionDrawable(atlas.findRegion("palette_pencil_on"));
        palettePreDefinedButtonOnTRD = new TextureRegionDrawable(atlas.findRegion("palette_pre_defined_on"));
        paletteRecentButtonTRD = new TextureRegionDrawable(atlas.findRegion("palette_recent"));
        paletteRecentButtonOnTRD = new TextureRegionDrawable(atlas.findRegion("palette_recent_on"));

        paletteHsvButton = new Image(paletteHsvButtonTRD);
        palettePencilButton = new Image(palettePencilButtonTRD);
        paletteRecentButton = new Image(paletteRecentButtonTRD);

        // Each button takes a third of the height, and pencil and recent are one unit taller so
        // they overlap their neighbour. With height 100 the slots run recent 0 to 34, HSV 33 to 66
        // and pencil 66 to 100.
        paletteHsvButton.setSize(getWidth(), getHeight() * 0.33f);
        palettePencilButton.setSize(getWidth(), getHeight() * 0.33f + 1);
        paletteRecentButton.setSize(getWidth(), getHeight() * 0.33f + 1);

        palettePencilButton.setY(getHeight() * 0.33f * 2);
        paletteHsvButton.setY(getHeight() * 0.33f * 1);
        paletteRecentButton.setY(getHeight() * 0.33f * 0);

        addActor(paletteHsvButton);
        addActor(palettePencilButton);
        addActor(paletteRecentButton);

        paletteHsvButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showHsvChooser();
            }
        });
        palettePencilButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showPencilPalette();
            }
        });
        paletteRecentButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showRecentChooser();
            }
        });

        // These must be set before the switch below, because each show method removes and adds the
        // palettes.
        this.pencilPalette = pencilPalette;
        this.hsvChooser = hsvChooser;
        this.recentPalette = recentPalette;

        // A stored id other than 0, 1 or 2 matches no case, so no palette is shown and no button
        // is marked until one is clicked.
        int nextPaletteId = DoodleMagicPen.getDataAccess().getPalette();
        switch (nextPaletteId) {
            case PENCIL_PALETTE_ID:
                showPencilPalette();
                break;
            case HSV_PALETTE_ID:
                showHsvChooser();
                break;
            case RECENT_PALETTE_ID:
                showRecentChooser();
                break;
        }

        // Added after the switch, so the strip comes after the shown palette in the container's
        // children and is drawn over it.
        container.addActor(this);
    }

    /**
     * Removing a palette that has no parent does nothing, so any show method can run in any state,
     * including again for the palette already shown.
     */
    public void showPencilPalette() {
        hsvChooser.remove();
        recentPalette.remove();
        pencilPalette.addAddingAnimation(0.4f);
        container.addActor(pencilPalette);

        paletteHsvButton.setDrawable(paletteHsvButtonTRD);
        paletteRecentButton.setDrawable(paletteRecentButtonTRD);
        palettePencilButton.setDrawable(palettePencilButtonOnTRD);
        // Stored on every switch, including the one the constructor makes, so the next start opens
        // the same palette.
        DoodleMagicPen.getDataAccess().setPalette(PENCIL_PALETTE_ID);
    }

    public void showHsvChooser() {
        pencilPalette.remove();
        recentPalette.remove();
        // The HSV chooser gets the local fade from addAnimation, while the other two palettes run
        // their own addAddingAnimation with the same 0.4 second length.
        addAnimation(hsvChooser);
        container.addActor(hsvChooser);

        palettePencilButton.setDrawable(palettePencilButtonTRD);
        paletteRecentButton.setDrawable(paletteRecentButtonTRD);
        paletteHsvButton.setDrawable(paletteHsvButtonOnTRD);
        DoodleMagicPen.getDataAccess().setPalette(HSV_PALETTE_ID);
    }

    public void showRecentChooser(){
        pencilPalette.remove();
        hsvChooser.remove();
        recentPalette.addAddingAnimation(0.4f);
        container.addActor(recentPalette);

        palettePencilButton.setDrawable(palettePencilButtonTRD);
        paletteHsvButton.setDrawable(paletteHsvButtonTRD);
        paletteRecentButton.setDrawable(paletteRecentButtonOnTRD);
        DoodleMagicPen.getDataAccess().setPalette(RECENT_PALETTE_ID);
    }

    private void addAnimation(Actor change) {
        //first set alpha to zero
        change.clearActions();
        change.setColor(1, 1, 1, 0);
        AlphaAction visibleAction = Actions.fadeIn(0.4f);
        visibleAction.setInterpolation(Interpolation.fade);
        change.addAction(visibleAction);
    }
}
