/*
 * Operations a gradient editor provides: choosing, texture, applying, rotating.
 */
package com.galleto.doodle_magic_pen.buttons;

import com.badlogic.gdx.graphics.Texture;

public  interface GradientEditorInterface {
    void setGradientId(int gradientId);

    Texture getTexture();

    void applyGradient(boolean temp);

    void setToRot(float rot);
}
