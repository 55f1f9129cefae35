/*
 * Base for screens with a back control: a back image in the top-left corner calls onBackPressed
 * when tapped, and show routes input to the stage before asking the subclass to add its premium
 * button. Subclasses can cover the screen with a processing overlay built on demand and remove it
 * later. dispose releases the stage and the overlay label if one was made.
 */
package com.galleto.doodle_magic_pen.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galleto.doodle_magic_pen.DoodleMagicPen;
import com.galleto.doodle_magic_pen.buttons.SuperLabel;
import com.galleto.doodle_magic_pen.other.MyAssetManager;

public abstract class SuperBackableScreen extends SuperCommonScreen {

    private final Image backButton;

    private SuperLabel loadingLabel;
    private Group loadingOverlay;

    public SuperBackableScreen() {
        final MyAssetManager m = DoodleMagicPen.getMyAssetManager();

        // The atlas is loaded synchronously because the back image needs its region at once;
        // MainScreen's buttons use the same atlas path.
        m.load("buttons/buttons.atlas", TextureAtlas.class);
        m.finishLoadingAsset("buttons/buttons.atlas");

        backButton = new Image(m.get("buttons/buttons.atlas", TextureAtlas.class).findRegion("back"));
        // A square the height of the editing screen's toolbar, flush with the top-left corner.
        backButton.setSize(EditingScreen.toolBarHeight, EditingScreen.toolBarHeight);
        backButton.setPosition(0, Gdx.graphics.getHeight()-backButton.getHeight());

        stage.addActor(backButton);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onBackPressed();
            }
        });
    }

    @Override
    public void show() {
        // Input goes to this screen's stage on each show, so subclasses that override show must
        // call super.show, as MainScreen does.
        Gdx.input.setInputProcessor(stage);
        addPremiumButton();
    }

    public abstract void addPremiumButton();

    public abstract void onBackPressed();

    protected void createAndAddLoadingOverlay() {
        loadingOverlay = new Group();

        final MyAssetManager m = DoodleMagicPen.getMyAssetManager();
        m.load("themes/theme.png", Texture.class);
        m.finishLoadingAsset("themes/theme.png");

        final TextureRegion region = new TextureRegion(m.get("themes/theme.png", Texture.class));
        region.setRegion(6, 0, 1, 1);
        final Image background = new Image(region);
        // The backdrop overshoots each edge by one UNIT_WIDTH; e.g. with UNIT_WIDTH 50 on
        // 1080x1920 it spans 1180x2020 starting at (-50, -50).
        background.setSize(Gdx.graphics.getWidth() + EditingScreen.UNIT_WIDTH * 2, Gdx.graphics.getHeight() + EditingScreen.UNIT_WIDTH * 2);
        background.setPosition(-EditingScreen.UNIT_WIDTH, -EditingScreen.UNIT_WIDTH);
        loadingOverlay.addActor(background);

        final TextureRegion region2 = new TextureRegion(m.get("themes/theme.png", Texture.class));
        region2.setRegion(3, 0, 1, 1);
        final Image alertImage = new Image(region2);
        alertImage.setWidth(Gdx.graphics.getWidth());
        // The band is two UNIT_WIDTH tall and centred vertically; the label below is sized 0x0
        // with centre alignment so its text centres on the screen midpoint.
        alertImage.setHeight(EditingScreen.UNIT_WIDTH * 2);
        alertImage.setY((Gdx.graphics.getHeight() - alertImage.getHeight()) * 0.5f);
        loadingOverlay.addActor(alertImage);

        loadingLabel = new SuperLabel(DoodleMagicPen.getLocalizer().getFontFIle(), DoodleMagicPen.getLocalizer().getLocalizedString("processing"), (int) (EditingScreen.UNIT_WIDTH * 0.8f), new Color(0xff0bb6fc), null, 0);
        loadingLabel.setSize(0, 0);
        loadingLabel.setAlignment(Align.center);
        loadingLabel.setPosition(Gdx.graphics.getWidth() * 0.5f, Gdx.graphics.getHeight() * 0.5f);
        loadingOverlay.addActor(loadingLabel);

        // Added to the stage after the back image, so the overlay draws over it and catches taps
        // meant for it.
        stage.addActor(loadingOverlay);
    }

    protected void removeLoadingOverlay() {
        // Must follow createAndAddLoadingOverlay; loadingOverlay stays null until the first call.
        loadingOverlay.remove();
    }

    public void dispose() {
        stage.dispose();
        // Null when no overlay was ever created.
        if (loadingLabel != null) {
            loadingLabel.dispose();
        }
    }
}
