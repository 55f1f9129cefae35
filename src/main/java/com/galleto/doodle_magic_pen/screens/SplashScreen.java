/*
 * Shows the splash image on a cleared background while the app runs up to three loading tasks
 * handed in through setLoader. render draws a frame first, then on every third frame runs the
 * first task still pending and clears it, so the splash is on screen before each task and between
 * tasks. Image size, position and clear colour match MainScreen's.
 */
package com.galleto.doodle_magic_pen.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.galleto.doodle_magic_pen.DoodleMagicPen;
import com.galleto.doodle_magic_pen.other.MyAssetManager;
import com.galleto.doodle_magic_pen.other.Util;

public class SplashScreen extends SuperCommonScreen {

    private final float r;
    private final float g;
    private final float b;
    private long startTime;
    private Runnable loader;
    private Runnable loader2;
    private Runnable loader3;
    private int renderCount;

    public SplashScreen() {

        startTime = 0;
        renderCount = 0;

        final MyAssetManager m = DoodleMagicPen.getMyAssetManager();
        final String splashPath = "images/spash.png";
        m.load(splashPath, Texture.class, Util.getTextureParamLinear());
        m.finishLoadingAsset(splashPath);

        final Image splash = new Image(m.get(splashPath, Texture.class));
        final float splashSize = Math.min(Gdx.graphics.getWidth() * 0.72f, Gdx.graphics.getHeight() * 0.72f);
        splash.setSize(splashSize, splashSize);
        splash.setPosition((Gdx.graphics.getWidth() - splash.getWidth()) * 0.5f, (Gdx.graphics.getHeight() - splash.getHeight()) * 0.5f);
        group.addActor(splash);

        r = 0.0062745097f;
        g = 0.032941174f;
        b = 0.13490197f;
    }

    @Override
    public void show() {

    }

    /**
     * Calling again replaces all three tasks and restarts the frame count, so the first task waits
     * three more frames.
     */
    public void setLoader(Runnable loader, Runnable loader2, Runnable loader3) {
        this.loader = loader;
        this.loader2 = loader2;
        this.loader3 = loader3;
        this.startTime = System.currentTimeMillis();
        renderCount = 0;
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(r, g, b, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.act(delta);
        stage.draw();

        renderCount++;

        // run one pending loader every few frames so the splash gets drawn in between
        if (renderCount > 2) {
            // Tasks run in order 1, 2, 3 and a null one is passed over; once all are null render
            // only draws.
            if (this.loader != null) {
                this.loader.run();
                this.loader = null;
                System.err.println("loader 1 run");
                // Resetting the count makes each task wait three frames; with all three set they
                // run on the 3rd, 6th and 9th render after setLoader.
                renderCount = 0;
            } else if (this.loader2 != null) {
                this.loader2.run();
                this.loader2 = null;
                System.err.println("loader 2 run");
                renderCount = 0;
            } else if (this.loader3 != null) {
                this.loader3.run();
                this.loader3 = null;
                System.err.println("loader 3 run");
                renderCount = 0;
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();
    }
}
