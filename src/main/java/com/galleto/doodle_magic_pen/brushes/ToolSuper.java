/*
 * Base for drawing tools, holding the frame buffer, batch, zoom, opacity and last stamped point
 * that subclasses share, plus a three-slot record of recent colours. setData must be called before
 * drawing so frameBuffer and spriteBatch are set, while subclasses supply the drawing, tap and
 * drag checks and colouring.
 */
package com.galleto.doodle_magic_pen.brushes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.galleto.doodle_magic_pen.DoodleMagicPen;

public abstract class ToolSuper implements Disposable {
    protected FrameBuffer frameBuffer;
    protected float zoom;
    protected SpriteBatch spriteBatch;
    protected float opacity = 1f;

    /**
     * Starts far outside the image so a first dot is not thinned out by subclass spacing checks.
     */
    protected Vector2 lastPoint = new Vector2(-10000f, -1000f);

    /**
     * Overwrites the spacing reference that BrushSuper's drawDot measures against.
     */
    public void setLastPoint(int x, int y){
        lastPoint.set(x, y);
    }

    public void setData(float defaultZoom, FrameBuffer frameBuffer,
                        SpriteBatch spriteBatch){
        this.frameBuffer = frameBuffer;
        this.spriteBatch = spriteBatch;
    }

    public void setZoom(float zoom){
        this.zoom = zoom;
    }

    public void setOpacity(float opacity){
        this.opacity = opacity;
    }

    private Color color1 = null;
    private Color color2 = null;
    private Color color3 = null;

    /**
     * Any slot may be null; BrushSuper fills only the first.
     */
    public void setRecentColors(Color color1, Color color2, Color color3){
        this.color1 = color1;
        this.color2 = color2;
        this.color3 = color3;
    }

    public void saveToRecentColors(){
        // Runs later on the render thread, and the runnable reads the colour fields at that
        // moment, so a setRecentColors call in between changes what gets saved.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                DoodleMagicPen.getScreens().editingScreen.recentPalette.addColor(color1);
                DoodleMagicPen.getScreens().editingScreen.recentPalette.addColor(color2);
                DoodleMagicPen.getScreens().editingScreen.recentPalette.addColor(color3);
                DoodleMagicPen.getScreens().editingScreen.recentPalette.setColors();
                DoodleMagicPen.getScreens().editingScreen.recentPalette.saveRecentColors();
            }
        });
    }

    public abstract void drawLine(float screenX1,
                                  float screenY1, float screenX2, float screenY2);

	public abstract void draw(float screenX, float screenY);

	public abstract boolean tapWorking(float screenX, float screenY);

	public abstract boolean dragWorking();


	public abstract void setColor(Color color);

	public abstract void setColorOnGetPickedTools(Color color);

	/**
	 * Does nothing by default; BrushSuper overrides it to recompute its sizes.
	 */
	public void onChangeSize(){}

}
