/*
 * Plays a sprite sheet animation as a scene actor. The constructor loads the sheet synchronously,
 * cuts it into equal cells and lines them up row by row. act advances the clock, and draw shows
 * the frame for that time, tinted by the actor's colour and faded by the parent's alpha.
 */
package com.galleto.doodle_magic_pen.other;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.galleto.doodle_magic_pen.DoodleMagicPen;

/**
 * Actor playing a sprite sheet of rows x columns equal frames, read row by row from the top left,
 * starting at frame startFrame.
 */
public class MySprite extends Actor {
    private final Animation<TextureRegion> animation;
    private float time;

    public MySprite(String file, int rows, int columns, int startFrame, float frameDuration, boolean looping) {
        MyAssetManager m = DoodleMagicPen.getMyAssetManager();
        m.load(file, Texture.class, Util.getTextureParamLinear());
        m.finishLoadingAsset(file);
        Texture texture = m.get(file, Texture.class);

        // Cell size uses integer division, so leftover pixels at the right or bottom are dropped.
        // A 1000 pixel wide sheet of 3 columns gives 333 pixel cells.
        TextureRegion[][] cells = TextureRegion.split(texture, texture.getWidth() / columns, texture.getHeight() / rows);
        Array<TextureRegion> frames = new Array<>();
        for (TextureRegion[] row : cells) {
            frames.addAll(row);
        }
        animation = new Animation<>(frameDuration, frames,
                looping ? Animation.PlayMode.LOOP : Animation.PlayMode.NORMAL);
        // The start is expressed as a time. Frame 3 at 0.1 s per frame starts at 0.3 s.
        time = startFrame * frameDuration;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        time += delta;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a * parentAlpha);
        batch.draw(animation.getKeyFrame(time), getX(), getY(), getWidth(), getHeight());
        // The tint is reset so later sprites are not tinted.
        batch.setColor(1, 1, 1, 1);
    }
}
