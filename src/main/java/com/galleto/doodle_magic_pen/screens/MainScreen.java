/*
 * Builds the title screen: a centred splash image, a 'new' and a 'gallery' button, a row of four
 * square link buttons, and one popup frame that is filled with the exit dialog. All actors are
 * created once in the constructor, with sizes scaled from the screen dimensions. Each show replays
 * a delayed fade-in of the button layer. The back key closes whichever popup is open before it
 * asks to exit. The 'new' button frees any gallery screen held in galleryScreen before handing
 * control to the editing screen, and dispose releases the buttons, the labels and that gallery
 * screen.
 */
package com.galleto.doodle_magic_pen.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galleto.doodle_magic_pen.DoodleMagicPen;
import com.galleto.doodle_magic_pen.buttons.SuperImageButton;
import com.galleto.doodle_magic_pen.buttons.SuperLabel;
import com.galleto.doodle_magic_pen.buttons.SuperTextButton;
import com.galleto.doodle_magic_pen.other.Localizer;
import com.galleto.doodle_magic_pen.other.MyAssetManager;
import com.galleto.doodle_magic_pen.other.Util;

public class MainScreen extends SuperBackableScreen {
    /**
     * Clear colour components read by render; SplashScreen's constructor sets the same three
     * values, so the two screens share a background.
     */
    private final float r;
    private final float g;
    private final float b;
    /**
     * One-shot flags for the three wait actions queued in show; they are fields, so show must
     * reset them before each new sequence.
     */
    private boolean skip1;
    private boolean skip2;
    private boolean skip3;

    private final Group buttonContainer;

    private final SuperTextButton newButton;
    private final SuperTextButton galleryButton;

    private final SuperLabel rateUsLabel;

    private final Group popup;
    private final Group popupContainer;
    private final Group popupContainerContent;

    private final Group exitContent;
    private final SuperTextButton exitCancelButton;
    private final SuperTextButton exitButton;

    private final Group specialThanksGroups;
    private final SuperLabel specialThanksLabel;

    /**
     * Gallery screen opened from this screen or handed in through setGalleryScreen; null when none
     * is held, and freed by disposeGalleryScreen.
     */
    private GalleryScreen galleryScreen;

    MainScreen() {

        // Both textures are loaded synchronously because the actors below need them at once;
        // finishLoadingAsset blocks until the named asset is ready.
        final MyAssetManager m = DoodleMagicPen.getMyAssetManager();
        final String splashPath = "images/spash.png";
        m.load(splashPath, Texture.class, Util.getTextureParamLinear());
        m.finishLoadingAsset(splashPath);

        m.load("themes/theme.png", Texture.class);
        m.finishLoadingAsset("themes/theme.png");

        final Image splash = new Image(m.get(splashPath, Texture.class));
        // The splash is a square of 72% of the shorter screen side, centred; e.g. 1080x1920 gives
        // 777.6 px at x 151.2, y 571.2.
        final float splashSize = Math.min(Gdx.graphics.getWidth() * 0.72f, Gdx.graphics.getHeight() * 0.72f);
        splash.setSize(splashSize, splashSize);
        splash.setPosition((Gdx.graphics.getWidth() - splash.getWidth()) * 0.5f, (Gdx.graphics.getHeight() - splash.getHeight()) * 0.5f);
        group.addActor(splash);

        r = 0.0062745097f;
        g = 0.032941174f;
        b = 0.13490197f;

        buttonContainer = new Group();
        group.addActor(buttonContainer);

        final Localizer localizer = DoodleMagicPen.getLocalizer();

        // On click it frees any gallery screen, clears the editor's image and shows the editing
        // screen, passing this screen and -1.
        newButton = new SuperTextButton(localizer.getFontFIle(), localizer.getLocalizedString("new"), "buttons/buttons.atlas", "button", "button_on", (int) (Gdx.graphics.getWidth() * 0.12f), new Color(0xfff70bfc), null, 0) {
            @Override
            public void onClick() {
                disposeGalleryScreen();
                DoodleMagicPen.getScreens().editingScreen.image.reset(null);
                DoodleMagicPen.getScreens().editingScreen.show(MainScreen.this, -1);
            }
        };
        // Four square link buttons take 90% of the width and the five gaps around them the other
        // 10%; on a 1000 px wide screen each button is 225 px and each gap 20 px, placing them at
        // x 20, 265, 510 and 755 and ending 20 px from the right edge.
        final float buttonGroupH = Gdx.graphics.getWidth() * 0.9f / 4f;
        final float buttonGroupGap = Gdx.graphics.getWidth() * 0.1f / 5f;

        newButton.setWidth(Gdx.graphics.getWidth() * 0.4f);
        // The max keeps this row at least one link button height plus two gaps above the bottom,
        // so it never overlaps the link row; otherwise it sits a tenth of the splash size above
        // the splash's bottom edge, e.g. 1000x1800: max(540 + 72, 225 + 40) = 612.
        newButton.setPosition(Gdx.graphics.getWidth() * 0.55f, Math.max(splash.getY() + splashSize * 0.1f, buttonGroupH + buttonGroupGap * 2));
        buttonContainer.addActor(newButton);

        galleryButton = new SuperTextButton(localizer.getFontFIle(), localizer.getLocalizedString("gallery"), "buttons/buttons.atlas", "button", "button_on", (int) (Gdx.graphics.getWidth() * 0.12f), new Color(0xfff70bfc), null, 0) {
            @Override
            public void onClick() {
                // A fresh gallery screen is made on every click; the reference is kept so the next
                // 'new' click or dispose can free it.
                galleryScreen = new GalleryScreen();
                DoodleMagicPen.getScreens().setScreen(galleryScreen);
            }
        };

        galleryButton.setWidth(Gdx.graphics.getWidth() * 0.4f);
        // Both buttons are 40% of the width, at x 0.05W and 0.55W, leaving 5% margins and a 10%
        // gap between them.
        galleryButton.setPosition(Gdx.graphics.getWidth() * 0.05f, newButton.getY());
        buttonContainer.addActor(galleryButton);

        final SuperImageButton facebookButton = new SuperImageButton("buttons/buttons.atlas", "fb", "fb", buttonGroupH, buttonGroupH) {
            @Override
            public void onClick() {
                DoodleMagicPen.getScreens().shareable.openFacebookPage("ExampleStudio", "FACEBOOK_PAGE_ID");
            }
        };
        facebookButton.setPosition(buttonGroupGap, buttonGroupGap);
        buttonContainer.addActor(facebookButton);

        final SuperImageButton twitterButton = new SuperImageButton("buttons/buttons.atlas", "twitter", "twitter", buttonGroupH, buttonGroupH) {
            @Override
            public void onClick() {
                Gdx.net.openURI("https://twitter.com/ExampleStudio");
            }
        };
        twitterButton.setPosition(facebookButton.getX() + buttonGroupH + buttonGroupGap, buttonGroupGap);
        buttonContainer.addActor(twitterButton);

        final SuperImageButton instagramButton = new SuperImageButton("buttons/buttons.atlas", "instagram", "instagram", buttonGroupH, buttonGroupH) {
            @Override
            public void onClick() {
                DoodleMagicPen.getScreens().shareable.openInstagram("examplestudio");
            }
        };
        instagramButton.setPosition(twitterButton.getX() + buttonGroupH + buttonGroupGap, buttonGroupGap);
        buttonContainer.addActor(instagramButton);

        final SuperImageButton rateUsButton = new SuperImageButton("buttons/buttons.atlas", "rateus", "rateus", buttonGroupH, buttonGroupH) {
            @Override
            public void onClick() {
                Gdx.net.openURI("https://play.google.com/store/apps/details?id=com.galleto.doodle_magic_pen");
            }
        };
        rateUsButton.setPosition(instagramButton.getX() + buttonGroupH + buttonGroupGap, buttonGroupGap);
        buttonContainer.addActor(rateUsButton);

        rateUsLabel = new SuperLabel(localizer.getFontFIle(), localizer.getLocalizedString("ratings"), (int) (buttonGroupH * 0.28f), new Color(0xff0bb6cc), null, 0);
        // Zero width with centre alignment centres the text on the x set below, the rate-us
        // button's middle; touches are disabled so taps on the text reach the button beneath.
        rateUsLabel.setWidth(0);
        rateUsLabel.setAlignment(Align.center);
        rateUsLabel.setTouchable(Touchable.disabled);
        rateUsLabel.setY(rateUsButton.getY() + buttonGroupH * 0.02f);
        rateUsLabel.setX(rateUsButton.getX() + buttonGroupH * 0.5f);
        buttonContainer.addActor(rateUsLabel);

        // Popup root holding a full-screen backdrop and the centred dialog container; it is
        // attached to the scene only by addPopup and detached by remove.
        popup = new Group();

        final TextureRegion region = new TextureRegion(m.get("themes/theme.png", Texture.class));
        // A single texel of the theme texture, stretched over the whole screen.
        region.setRegion(6, 0, 1, 1);
        final Image background = new Image(region);
        background.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        popup.addActor(background);
        // Tapping the backdrop closes the popup; the container is added after it, so taps inside
        // the dialog hit the dialog's actors first.
        background.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                popup.remove();
            }
        });

        popupContainer = new Group();

        final TextureRegion region2 = new TextureRegion(m.get("themes/theme.png", Texture.class));
        region2.setRegion(3, 0, 1, 1);
        final Image alertImage = new Image(region2);
        alertImage.setWidth(Gdx.graphics.getWidth());
        // The dialog band spans the screen width and is as tall as the splash; addPopup uses this
        // height to recompute the centred resting y.
        alertImage.setHeight(splashSize);
        popupContainer.addActor(alertImage);
        popupContainer.setSize(alertImage.getWidth(), alertImage.getHeight());
        popupContainer.setY((Gdx.graphics.getHeight() - popupContainer.getHeight()) * 0.5f);
        popup.addActor(popupContainer);

        // Holder whose one child addPopup swaps, so a single popup frame can show any content.
        popupContainerContent = new Group();
        popupContainer.addActor(popupContainerContent);

        exitContent = new Group();

        final int defaultNewFontSizePopup = (int) (splashSize * 0.12f);

        exitCancelButton = new SuperTextButton(localizer.getFontFIle(), localizer.getLocalizedString("cancel"), "buttons/buttons.atlas", "button", "button_on", defaultNewFontSizePopup, new Color(0xfff70bfc), null, 0) {
            @Override
            public void onClick() {
                popup.remove();
            }
        };
        exitCancelButton.setWidth(splashSize * 0.8f);
        // The two buttons straddle the band's middle: exit's bottom edge is at 53% of the band
        // height and cancel's top edge at 47%, leaving a 6% gap.
        exitCancelButton.setPosition((popupContainer.getWidth() - exitCancelButton.getWidth()) * 0.5f, popupContainer.getHeight() * 0.47f - exitCancelButton.getHeight());
        exitContent.addActor(exitCancelButton);

        exitButton = new SuperTextButton(localizer.getFontFIle(), localizer.getLocalizedString("exit"), "buttons/buttons.atlas", "button", "button_on", defaultNewFontSizePopup, new Color(0xfff70bfc), null, 0) {
            @Override
            public void onClick() {
                Gdx.app.exit();
            }
        };
        exitButton.setWidth(splashSize * 0.8f);
        exitButton.setPosition((popupContainer.getWidth() - exitButton.getWidth()) * 0.5f, popupContainer.getHeight() * 0.53f);
        exitContent.addActor(exitButton);

        specialThanksGroups = new Group();
        specialThanksLabel = new SuperLabel("lang/SouciSansNF.ttf", "Special thanks go to\nJane Example", (int) (Gdx.graphics.getWidth() * 0.1f), new Color(0xe1ffe8ff), null, 0);
        specialThanksLabel.setHeight(0);
        specialThanksLabel.setWidth(Gdx.graphics.getWidth() * 0.9f);
        specialThanksLabel.setAlignment(Align.center);
        specialThanksLabel.setX((Gdx.graphics.getWidth() - specialThanksLabel.getWidth()) * 0.5f);
        specialThanksLabel.setY(popupContainer.getHeight() * 0.5f);
        specialThanksGroups.addActor(specialThanksLabel);
    }

    @Override
    public void show() {
        super.show();
        // Reset before the sequence is queued; left true from an earlier showing, each wait action
        // would finish on its first act call.
        skip1 = skip2 = skip3 = false;

        buttonContainer.clearActions();
        // Any fade still running is cleared and alpha drops to 0, so the buttons start hidden on
        // every showing.
        buttonContainer.setColor(1, 1, 1, 0);
        // wait three frames before the fade-in starts
        buttonContainer.addAction(Actions.sequence(new Action() {
            @Override
            public boolean act(float delta) {
                // Reports unfinished on its first act call to hold the sequence, then finished on
                // the next.
                if (skip1) {
                    return true;
                }
                skip1 = true;
                return false;
            }
        }, new Action() {
            @Override
            public boolean act(float delta) {
                if (skip2) {
                    return true;
                }
                skip2 = true;
                return false;
            }
        }, new Action() {
            @Override
            public boolean act(float delta) {
                if (skip3) {
                    return true;
                }
                skip3 = true;
                return false;
            }
        }, Actions.delay(0.1f), Actions.fadeIn(0.8f)));
    }

    @Override
    public void render(float delta) {

        // Long frames are capped to a 16 ms step, so a stall slows animations rather than skipping
        // them; a 50 ms frame advances the fade by only 0.016 s, while a 16.5 ms frame passes
        // unchanged since it is under the 0.017 threshold.
        if (delta > 0.017f) {
            delta = 0.016f;
        }

        Gdx.gl.glClearColor(r, g, b, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act(delta);
        stage.draw();
    }

    @Override
    public void onBackPressed() {
        // Back closes the topmost layer first: this screen's popup, then the premium button's
        // popup, and opens the exit dialog only when neither was showing; remove returns true only
        // when the actor had a parent.
        if (popup.remove()) {
            return;
        }
        if (DoodleMagicPen.getPremiumButton().removePopup()) {
            return;
        }
        addPopup(exitContent);
    }

    @Override
    public void addPremiumButton() {
        // Called from SuperBackableScreen.show each time this screen is shown.
        DoodleMagicPen.getPremiumButton().addToGroup(group, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true, true, popupGroup);
    }

    private void addPopup(Group content) {
        // Content is replaced, not stacked: whatever an earlier call put here is dropped.
        popupContainerContent.clear();
        popupContainerContent.addActor(content);

        // Clearing first stops a slide or fade left over from the last opening from fighting the
        // new one.
        popupContainer.clearActions();
        // The resting y set in the constructor, not the current one, which a popup closed
        // mid-slide leaves part way.
        final float y = (Gdx.graphics.getHeight() - popupContainer.getHeight()) * 0.5f;
        // The slide starts at half the resting y and rises to it in 0.2 s while alpha rises from 0
        // over 0.3 s; e.g. height 1800 and a 720 band give resting y 540 and start y 270.
        popupContainer.setY(y * 0.5f);
        popupContainer.setColor(1, 1, 1, 0);
        final MoveToAction action = Actions.moveTo(popupContainer.getX(), y, 0.2f);
        action.setInterpolation(Interpolation.fade);
        popupContainer.addAction(action);
        popupContainer.addAction(Actions.fadeIn(0.3f));

        // Added last, the popup draws above every actor already in group.
        group.addActor(popup);
    }

    void setGalleryScreen(GalleryScreen galleryScreen) {
        // Replaces the held reference without disposing the previous one; the screen set here is
        // what disposeGalleryScreen later frees.
        this.galleryScreen = galleryScreen;
    }

    private void disposeGalleryScreen() {
        // The disposed check stops a screen already released elsewhere from being disposed twice;
        // the field is cleared either way.
        if (this.galleryScreen != null && !this.galleryScreen.disposed) {
            this.galleryScreen.dispose();
        }
        this.galleryScreen = null;
    }

    @Override
    public void dispose() {
        // super.dispose releases the stage and any loading label; the buttons and labels have
        // their own dispose methods and are released one by one.
        super.dispose();
        newButton.dispose();
        galleryButton.dispose();
        exitButton.dispose();
        exitCancelButton.dispose();
        rateUsLabel.dispose();
        specialThanksLabel.dispose();
        disposeGalleryScreen();
    }
}
