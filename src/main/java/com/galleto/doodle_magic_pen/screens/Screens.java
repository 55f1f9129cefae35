/*
 * Holds the app's two long-lived screens and the platform services for file handling and sharing,
 * and routes screen switches to the game object. The services are stored before either screen is
 * built; dispose releases only the main and editing screens, and MainScreen frees any gallery
 * screen it holds itself.
 */
package com.galleto.doodle_magic_pen.screens;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.utils.Disposable;
import com.galleto.doodle_magic_pen.DoodleMagicPen;
import com.galleto.doodle_magic_pen.other.FileHandlable;
import com.galleto.doodle_magic_pen.other.Shareable;

public class Screens implements Disposable {


    public final MainScreen mainScreen;
    public final EditingScreen editingScreen;
    public final FileHandlable fileHandlable;
    public final Shareable shareable;

    private final DoodleMagicPen coloringApp;

    public Screens(final DoodleMagicPen coloringApp, FileHandlable fileHandlable, Shareable shareable) {

        this.fileHandlable = fileHandlable;
        this.shareable = shareable;

        this.coloringApp = coloringApp;
        mainScreen = new MainScreen();
        editingScreen = new EditingScreen();
    }

    public void setScreen(Screen screen) {
        // Callers such as MainScreen's gallery button switch screens through this object instead
        // of holding the app.
        coloringApp.setScreen(screen);
    }


    @Override
    public void dispose() {
        mainScreen.dispose();
        editingScreen.dispose();
    }

}
