/*
 * Gives each screen built on it one stage with a pixel viewport and two layers, so popups added to
 * popupGroup draw and take touches above the content in group. show hands input to the stage,
 * render clears to black and then steps and draws the stage, and resize keeps the viewport matched
 * to the window.
 */
package com.galleto.doodle_magic_pen.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

/**
 * A screen with a stage in pixels, holding group and, drawn above it, popupGroup.
 */
public abstract class SuperCommonScreen implements Screen {
    protected final Stage stage;
    protected final Group group;
    protected final Group popupGroup;

    public SuperCommonScreen() {
        stage = new Stage(new ScreenViewport());
        group = new Group();
        popupGroup = new Group();
        // Adding group before popupGroup sets the order: later children draw on top and are hit
        // first by touches.
        stage.addActor(group);
        stage.addActor(popupGroup);
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act(delta);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // The true argument centres the camera, so stage point (0, 0) stays at the window's
        // lower-left corner after every resize.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
        stage.dispose();
    }
}
