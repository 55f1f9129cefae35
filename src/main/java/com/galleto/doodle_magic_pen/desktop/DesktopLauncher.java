/*
 * Starts the game on the desktop in a fixed 540 by 960 window titled with the program's name,
 * passing in the desktop file and share services.
 */
package com.galleto.doodle_magic_pen.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.galleto.doodle_magic_pen.DoodleMagicPen;
import com.galleto.doodle_magic_pen.stubs.StoreStandIn;

public class DesktopLauncher {
    public static void main(String[] args) {
        new Lwjgl3Application(new DoodleMagicPen(new DesktopFileHandler(), new DesktopSharer(), new StoreStandIn()), getConfiguration());
    }

    public static Lwjgl3ApplicationConfiguration getConfiguration() {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Doodle Magic Pen");
        // Width and height are in pixels. With resizing off, the window keeps this portrait shape.
        config.setWindowedMode(540, 960);
        config.setResizable(false);
        // The program plays no sound.
        config.disableAudio(true);
        return config;
    }
}
