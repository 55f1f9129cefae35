/*
 * A swatch showing one color, drawn from a 1x1 pixmap texture stretched to twice the given size in
 * width and the size in height. changeColor keeps the RGB values, refills the pixmap and uploads
 * it into the same texture. A click hands the kept values to the HSV chooser, which must be set
 * with setHsvChooser beforehand.
 */
package com.galleto.doodle_magic_pen.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Disposable;
import com.galleto.doodle_magic_pen.palettes.HSVChooser;

public class ColorIndicator extends Group implements Disposable {

    private HSVChooser hsvChooser;
    private float r = 0, g = 0, b = 0;

    private final Pixmap pixmap;
    private final Texture texture;

    public ColorIndicator(float size) {
        // RGB888 has no alpha channel, so the swatch is always opaque.
        pixmap = new Pixmap(1, 1, Pixmap.Format.RGB888);
        pixmap.setColor(Color.RED);
        pixmap.fill();

        texture = new Texture(pixmap);
        Image colorImage = new Image(texture);
        addActor(colorImage);
        colorImage.setSize(2*size,size);
        setSize(colorImage.getWidth(), colorImage.getHeight());

        // Offsets the swatch by one size to the right within its parent.
        setPosition(size, 0);


        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                hsvChooser.setColor(r,g,b);
            }
        });
    }

    public void setHsvChooser(HSVChooser hsvChooser) {
        this.hsvChooser = hsvChooser;
    }

    public void changeColor(float r, float g, float b) {
        this.r = r;
        this.g = g;
        this.b = b;
        pixmap.setColor(r, g, b, 1);
        pixmap.fill();
        // Redraws the pixmap into the existing texture, so no new texture is created on each color
        // change.
        texture.draw(pixmap,0,0);
    }

    @Override
    public void dispose() {
        texture.dispose();
        pixmap.dispose();
    }
}
