package com.galleto.doodle_magic_pen.palettes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Disposable;
import com.galleto.doodle_magic_pen.DoodleMagicPen;
import com.galleto.doodle_magic_pen.buttons.ColorIndicator;

/**
 * Hue, saturation and value bars, top to bottom. Index 0, 1 and 2 of the arrays below is the hue,
 * saturation and value bar.
 */
public class HSVChooser extends Group implements Disposable {

    private static final int STEPS = 256;

    private final ColorIndicator colorIndicator;
    /**
     * Hue in degrees (0..360), saturation and value in 0..1, as Color.toHsv gives them.
     */
    private final float[] hsv = new float[3];
    private final Pixmap[] pixmaps = new Pixmap[3];
    private final Texture[] textures = new Texture[3];
    private final Image[] pointers = new Image[3];
    private final Texture white;
    // Alpha stays 1, since fromHsv only sets r, g and b.
    private final Color tmp = new Color(Color.WHITE);
    private final float barX, barWidth, rowHeight;
    private int touchedBar;

    public HSVChooser(ColorIndicator colorIndicator, float height) {
        this.colorIndicator = colorIndicator;
        setSize(Gdx.graphics.getWidth() - 0.4f * height, height);
        rowHeight = height / 3;
        barX = rowHeight * 0.3f;
        barWidth = getWidth() - 2 * barX;

        Pixmap whitePixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        whitePixmap.setColor(Color.WHITE);
        whitePixmap.fill();
        white = new Texture(whitePixmap);
        whitePixmap.dispose();

        for (int i = 0; i < 3; i++) {
            // One pixel high gradients, stretched over the bar with linear filtering.
            pixmaps[i] = new Pixmap(STEPS, 1, Pixmap.Format.RGBA8888);
            textures[i] = new Texture(pixmaps[i]);
            textures[i].setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            Image bar = new Image(textures[i]);
            bar.setBounds(barX, (2 - i) * rowHeight + rowHeight * 0.2f, barWidth, rowHeight * 0.6f);
            addActor(bar);
            pointers[i] = new Image(white);
            pointers[i].setColor(Color.DARK_GRAY);
            pointers[i].setSize(rowHeight * 0.1f, rowHeight * 0.8f);
            pointers[i].setY((2 - i) * rowHeight + rowHeight * 0.1f);
            addActor(pointers[i]);
        }
        for (int x = 0; x < STEPS; x++) {
            pixmaps[0].drawPixel(x, 0, Color.rgba8888(tmp.fromHsv(360f * x / STEPS, 1, 1)));
        }
        textures[0].draw(pixmaps[0], 0, 0);

        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                touchedBar = 2 - MathUtils.clamp((int) (y / rowHeight), 0, 2);
                onTouch(x);
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                onTouch(x);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                onTouch(x);
            }
        });

        Color stored = new Color(DoodleMagicPen.getDataAccess().getFinalColor());
        setColor(stored.r, stored.g, stored.b);
    }

    private void onTouch(float x) {
        float f = MathUtils.clamp((x - barX) / barWidth, 0, 1);
        hsv[touchedBar] = touchedBar == 0 ? f * 360 : f;
        tmp.fromHsv(hsv);
        apply(tmp.r, tmp.g, tmp.b);
    }

    /**
     * Moves the pointers to the colour and applies it as given, not as it comes back from hue,
     * saturation and value.
     */
    public void setColor(float r, float g, float b) {
        float hue = hsv[0];
        tmp.set(r, g, b, 1).toHsv(hsv);
        // A grey has no hue, so the bars keep the current one.
        if (hsv[1] == 0) {
            hsv[0] = hue;
        }
        apply(r, g, b);
    }

    /**
     * Redraws the saturation and value bars for the current colour, moves the pointers and applies
     * r, g and b to the indicator and the tools.
     */
    private void apply(float r, float g, float b) {
        for (int x = 0; x < STEPS; x++) {
            float f = x / (STEPS - 1f);
            pixmaps[1].drawPixel(x, 0, Color.rgba8888(tmp.fromHsv(hsv[0], f, hsv[2])));
            pixmaps[2].drawPixel(x, 0, Color.rgba8888(tmp.fromHsv(hsv[0], hsv[1], f)));
        }
        textures[1].draw(pixmaps[1], 0, 0);
        textures[2].draw(pixmaps[2], 0, 0);
        for (int i = 0; i < 3; i++) {
            float f = i == 0 ? hsv[0] / 360 : hsv[i];
            pointers[i].setX(barX + f * barWidth - pointers[i].getWidth() / 2);
        }
        colorIndicator.changeColor(r, g, b);
        DoodleMagicPen.getTools().changeColor(r, g, b);
    }

    @Override
    public void dispose() {
        white.dispose();
        for (int i = 0; i < 3; i++) {
            textures[i].dispose();
            pixmaps[i].dispose();
        }
    }
}
