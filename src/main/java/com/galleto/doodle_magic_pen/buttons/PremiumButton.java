/*
 * Toolbar button that opens an upgrade popup and, after a purchase succeeds, stores the premium
 * flag and takes itself off screen. The popup is a full-screen backdrop that closes when touched,
 * holding a centred panel with a purchase button, a feature list and a title stacked from the
 * bottom up. addToGroup places the button only for users who are not premium and records the group
 * the popup is later shown in; onClick slides and fades the panel in. The purchase button closes
 * the popup and passes this object to the purchase call as its listener.
 */
package com.galleto.doodle_magic_pen.buttons;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.galleto.doodle_magic_pen.DoodleMagicPen;
import com.galleto.doodle_magic_pen.other.Localizer;
import com.galleto.doodle_magic_pen.other.MyAssetManager;
import com.galleto.doodle_magic_pen.other.PurchaseListener;
import com.galleto.doodle_magic_pen.screens.EditingScreen;

public class PremiumButton extends SuperImageButton implements Disposable, PurchaseListener {

    private final SuperTextButton goPremiumButton;
    private final Group popupContainer;
    private final Group popup;
    private final SuperLabel descriptionLabel, premiumLabel;
    private Group popupGroup;

    public PremiumButton() {
        super("buttons/buttons.atlas", "premium", "premium", EditingScreen.toolBarHeight, EditingScreen.toolBarHeight);

        float pad = EditingScreen.UNIT_WIDTH * 0.5f;
        final MyAssetManager myAssetManager = DoodleMagicPen.getMyAssetManager();

        popup = new Group();

        // One texel of the theme texture stretched to screen size gives a flat backdrop; a click
        // on it, outside the panel, closes the whole popup.
        TextureRegion textureRegion = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
        textureRegion.setRegion(6, 0, 1, 1);
        Image blackBackground = new Image(textureRegion);
        blackBackground.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        popup.addActor(blackBackground);
        blackBackground.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                popup.remove();
            }
        });

        popupContainer = new Group();

        // The panel background is another single texel, made full screen width here and given its
        // height only once the contents are placed.
        textureRegion = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
        textureRegion.setRegion(7, 0, 1, 1);
        Image popupBackground = new Image(textureRegion);
        popupBackground.setWidth(Gdx.graphics.getWidth());
        popupContainer.addActor(popupBackground);

        popup.addActor(popupContainer);

        Localizer localizer = DoodleMagicPen.getLocalizer();
        goPremiumButton = new SuperTextButton(localizer.getFontFIle(), localizer.getLocalizedString("go_premium"),
                "buttons/buttons.atlas", "button", "button_on",
                (int) (Gdx.graphics.getWidth() * 0.1f), new Color(0xFFF70BFC), null, 0) {
            @Override
            public void onClick() {
                goPremium();
            }
        };
        // Widened by a tenth of the screen width beyond its own width, then centred horizontally
        // two pads above the panel bottom.
        goPremiumButton.setWidth(goPremiumButton.getWidth() + Gdx.graphics.getWidth() * 0.1f);
        goPremiumButton.setPosition((Gdx.graphics.getWidth() - goPremiumButton.getWidth()) * 0.5f, pad * 2);
        popupContainer.addActor(goPremiumButton);

        String text = "No Watermark Logo" +
                "\nNo Advertisements";
        descriptionLabel = new SuperLabel("lang/SouciSansNF.ttf", text,
                (int) (Gdx.graphics.getWidth() * 0.08f), new Color(0xFFFAD5FF), null, 0);
        descriptionLabel.setWidth(Gdx.graphics.getWidth() * 0.9f);
        descriptionLabel.setAlignment(Align.center);
        descriptionLabel.setX((Gdx.graphics.getWidth() - descriptionLabel.getWidth()) * 0.5f);
        // Each element sits one pad above the top of the one below it, so the order button,
        // description, title must be kept.
        descriptionLabel.setY(goPremiumButton.getY() + goPremiumButton.getHeight() + pad);
        popupContainer.addActor(descriptionLabel);
        descriptionLabel.layout();

        premiumLabel = new SuperLabel("lang/SouciSansNF.ttf", "Premium",
                (int) (Gdx.graphics.getWidth() * 0.15f), new Color(0xFFFAD5FF), null, 0);
        premiumLabel.setWidth(Gdx.graphics.getWidth() * 0.9f);
        premiumLabel.setAlignment(Align.center);
        premiumLabel.setX((Gdx.graphics.getWidth() - premiumLabel.getWidth()) * 0.5f);
        premiumLabel.setY(descriptionLabel.getY() + descriptionLabel.getHeight() + pad);
        popupContainer.addActor(premiumLabel);
        premiumLabel.layout();

        // The panel ends one pad above the title, so its height follows the font sizes; it is then
        // centred vertically on the screen.
        popupBackground.setHeight(premiumLabel.getY() + premiumLabel.getHeight() + pad);

        popupContainer.setSize(popupBackground.getWidth(), popupBackground.getHeight());
        popupContainer.setY((Gdx.graphics.getHeight() - popupContainer.getHeight()) * 0.5f);
    }

    // x,y is the bottom corner of the button
    // alignRight or alignTop are set to true if the button being aligned against the right or top
    public boolean addToGroup(Group group, float x, float y, boolean alignRight, boolean alignTop, Group popupGroup) {
        // Recorded before the premium check, so it is set even when the button is not placed.
        this.popupGroup = popupGroup;
        if (DoodleMagicPen.getDataAccess().isPremium()) {
            remove();
            return false;
        }

        // With alignRight the given x becomes the right edge: x 500 and width 60 put the button at
        // 440. alignTop does the same for y.
        x -= alignRight ? getWidth() : 0;
        y -= alignTop ? getHeight() : 0;
        setPosition(x, y);
        group.addActor(this);

        return true;
    }

    private void goPremium() {
        // The popup is closed before the purchase starts; onPurchase runs later through the
        // listener.
        popup.remove();
        DoodleMagicPen.purchase(this);
    }

    @Override
    public void onPurchase() {
        // On success the button leaves its group, the premium flag is stored and the editing
        // screen's watermark logo button method is called with false.
        remove();
        DoodleMagicPen.getDataAccess().setToPremium();

        DoodleMagicPen.getScreens().editingScreen.addOrRemoveRemoveWatermarkLogoButton(false);
    }

    @Override
    public void onClick() {
        // Uses the group given to addToGroup, so that call has to come first.
        onClick(popupGroup);
    }

    public void onClick(Group stage) {
        // Stops any slide or fade left from an earlier opening.
        popupContainer.clearActions();

        // The resting y set in the constructor, not the current one, which a popup closed
        // mid-slide leaves part way.
        float y = (Gdx.graphics.getHeight() - popupContainer.getHeight()) * 0.5f;

        // The panel starts at half its resting y and invisible, then moves up over 0.2 seconds
        // while fading in over 0.3; with screen height 1000 and panel height 400 it rises from 150
        // to 300.
        popupContainer.setY(y * 0.5f);

        popupContainer.setColor(1, 1, 1, 0);

        MoveToAction moveToAction = Actions.moveTo(popupContainer.getX(), y, 0.2f);
        moveToAction.setInterpolation(Interpolation.fade);
        popupContainer.addAction(moveToAction);

        AlphaAction alphaAction = Actions.fadeIn(0.3f);
        popupContainer.addAction(alphaAction);

        // Adding the popup while it is already shown moves it to the end of the group's children,
        // so it stays on top.
        stage.addActor(popup);
    }

    public boolean removePopup() {
        // True only when the popup had a parent and was taken off it, which tells a caller whether
        // it was open.
        return popup.remove();
    }

    @Override
    public void dispose() {
        descriptionLabel.dispose();
        premiumLabel.dispose();
        goPremiumButton.dispose();
    }
}
