/*
 * Builds the program's shared services and runs the start sequence. create makes the asset
 * manager, the localizer and the stored settings first, then shows the splash, which is given
 * three loaders that fill in the tools, the screens and the premium button. Other classes reach
 * all of these through the static getters. getTools, getScreens and getPremiumButton return null
 * until their loader has run. Purchases and video ads go through the Monetizable that the platform
 * passes to the constructor.
 */
package com.galleto.doodle_magic_pen;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.galleto.doodle_magic_pen.brushes.Tools;
import com.galleto.doodle_magic_pen.buttons.PremiumButton;
import com.galleto.doodle_magic_pen.other.DataAccess;
import com.galleto.doodle_magic_pen.other.FileHandlable;
import com.galleto.doodle_magic_pen.other.Localizer;
import com.galleto.doodle_magic_pen.other.Monetizable;
import com.galleto.doodle_magic_pen.other.MyAssetManager;
import com.galleto.doodle_magic_pen.other.PurchaseListener;
import com.galleto.doodle_magic_pen.other.Shareable;
import com.galleto.doodle_magic_pen.screens.Screens;
import com.galleto.doodle_magic_pen.screens.SplashScreen;

/**
 * The game: shows the splash while three loaders build the tools, the screens and the premium
 * button, then shows the main screen. The platform hands in file handling, sharing, and the ads
 * and billing services.
 */
public class DoodleMagicPen extends Game {

    /**
     * These are static so any class can reach the services through the getters below; each is
     * assigned once, in create or in a splash loader.
     */
    private static MyAssetManager myAssetManager;
    private static Localizer localizer;
    private static DataAccess dataAccess;
    private static Tools tools;
    private static Screens screens;
    private static PremiumButton premiumButton;
    private static Monetizable monetizable;

    private final FileHandlable fileHandlable;
    private final Shareable shareable;

    public DoodleMagicPen(FileHandlable fileHandlable, Shareable shareable, Monetizable monetizable) {
        this.fileHandlable = fileHandlable;
        this.shareable = shareable;
        // The field is static but set from each instance, so a second game object would replace
        // it.
        DoodleMagicPen.monetizable = monetizable;
    }

    @Override
    public void create() {
        // This must be assigned before the Localizer is built, because its constructor loads the
        // strings through getMyAssetManager.
        myAssetManager = new MyAssetManager();
        localizer = new Localizer();
        dataAccess = new DataAccess();

        final SplashScreen splashScreen = new SplashScreen();
        setScreen(splashScreen);
        splashScreen.setLoader(new Runnable() {
            @Override
            public void run() {
                tools = new Tools();
            }
        }, new Runnable() {
            @Override
            public void run() {
                // The screens receive the game so they can switch its screen.
                screens = new Screens(DoodleMagicPen.this, fileHandlable, shareable);
            }
        }, new Runnable() {
            @Override
            public void run() {
                // The loaders are passed in this order. This last one calls into screens, so it
                // needs the second loader to have run first.
                premiumButton = new PremiumButton();
                screens.setScreen(screens.mainScreen);
                // The splash is freed by hand here, since setScreen does not dispose the screen it
                // replaces.
                splashScreen.dispose();
            }
        });
    }

    @Override
    public void dispose() {
        // Game's own dispose only hides the current screen. The null checks below cover a close
        // that happens before the loaders have run.
        super.dispose();
        if (screens != null) {
            screens.dispose();
        }
        if (premiumButton != null) {
            premiumButton.dispose();
        }
        if (tools != null) {
            tools.dispose();
        }
        // The asset manager is set in create, so it needs no null check.
        myAssetManager.dispose();
    }

    public static MyAssetManager getMyAssetManager() {
        return myAssetManager;
    }

    public static Localizer getLocalizer() {
        return localizer;
    }

    public static DataAccess getDataAccess() {
        return dataAccess;
    }

    public static Tools getTools() {
        return tools;
    }

    public static Screens getScreens() {
        return screens;
    }

    public static PremiumButton getPremiumButton() {
        return premiumButton;
    }

    /**
     * Dots per centimetre of the screen.
     */
    public static float getdpc() {
        // getPpcX gives pixels per centimetre along the x axis.
        return Gdx.graphics.getPpcX();
    }

    public static void purchase(PurchaseListener purchaseListener) {
        // The listener goes straight to the platform's billing.
        monetizable.purchase(purchaseListener);
    }

    public static void showVideoAd() {
        // Premium promises no advertisements.
        if (!dataAccess.isPremium()) {
            monetizable.showVideoAd();
        }
    }
}
