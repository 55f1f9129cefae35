/*
 * Shows fixed colour swatches in a grid laid over the HSV chooser's bounds. Tapping a swatch sends
 * its colour to the chooser's setColor, which moves the chooser's pointers and passes the colour
 * on to the indicator and the tools. The palette keeps no colour of its own. Subclasses can
 * replace the swatches through setSwatches.
 */
package com.galleto.doodle_magic_pen.palettes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Disposable;
import com.galleto.doodle_magic_pen.buttons.ColorIndicator;

/**
 * A grid of colour swatches over the HSV chooser's bounds. A tap applies the swatch's colour
 * through the chooser, so the chooser shows it too.
 */
public class PencilPalette extends Group implements Disposable {

    /**
     * The grid is 12 by 2 cells, 24 in all, matching the length of COLORS.
     */
    protected static final int COLUMNS = 12, ROWS = 2;

    /**
     * These are RGBA8888 ints with alpha in the low byte, all fully opaque.
     */
    private static final int[] COLORS = {
            0x000000ff, 0x555555ff, 0x999999ff, 0xffffffff, 0x8b4513ff, 0xd2a679ff,
            0xb22222ff, 0xff3b30ff, 0xff7f50ff, 0xff9500ff, 0xffcc00ff, 0xfff176ff,
            0x9acd32ff, 0x34c759ff, 0x1b7a3aff, 0x20b2aaff, 0x5ac8faff, 0x0066ffff,
            0x1a237eff, 0x7b1fa2ff, 0xaf52deff, 0xff2d92ff, 0xffb6c1ff, 0xffdab9ff
    };

    private final HSVChooser hsvChooser;
    private final Texture white;

    public PencilPalette(ColorIndicator colorIndicator, HSVChooser hsvChooser) {
        this.hsvChooser = hsvChooser;
        // The chooser's bounds are copied once here, so later moves of the chooser are not
        // followed.
        setBounds(hsvChooser.getX(), hsvChooser.getY(), hsvChooser.getWidth(), hsvChooser.getHeight());
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        pixmap.fill();
        // One white texture is shared by every swatch and tinted per swatch.
        white = new Texture(pixmap);
        pixmap.dispose();
        setSwatches(COLORS);
    }

    /**
     * Replaces the swatches with one per colour (RGBA8888), row by row from the top left, at most
     * COLUMNS * ROWS of them. The grid is centred.
     */
    protected void setSwatches(int[] colors) {
        // Old swatches are removed first, so repeated calls do not stack them.
        clearChildren();
        // Cells are square and sized to fit both ways. A 480 by 120 area gives min(40, 60) = 40.
        float cell = Math.min(getWidth() / COLUMNS, getHeight() / ROWS);
        float left = (getWidth() - COLUMNS * cell) / 2;
        // For that area, left = (480 - 480) / 2 = 0 and top = (120 + 80) / 2 = 100, so the rows
        // fill y 20 to 100.
        float top = (getHeight() + ROWS * cell) / 2;
        for (int i = 0; i < colors.length; i++) {
            final Color color = new Color(colors[i]);
            Image swatch = new Image(white);
            swatch.setColor(color);
            // Each swatch is 80% of its cell with a 10% margin. Index 13 goes to column 1 of the
            // second row.
            swatch.setBounds(left + (i % COLUMNS + 0.1f) * cell, top - (i / COLUMNS + 0.9f) * cell,
                    cell * 0.8f, cell * 0.8f);
            swatch.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The colour is final so each listener keeps its own swatch's colour.
                    hsvChooser.setColor(color.r, color.g, color.b);
                }
            });
            addActor(swatch);
        }
    }

    public void addAddingAnimation(float seconds) {
        clearActions();
        // clearActions stops any unfinished fade, then the palette starts fully transparent and
        // fades in.
        setColor(1, 1, 1, 0);
        addAction(Actions.fadeIn(seconds, Interpolation.fade));
    }

    @Override
    public void dispose() {
        white.dispose();
    }
}
