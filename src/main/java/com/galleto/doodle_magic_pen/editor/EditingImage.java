/*
 * Holds the drawing in a 1024 pixel square frame buffer and maps touches from the group's
 * coordinates into it. eicX, eicY and eicWidth place the canvas square in the group, so a group
 * point (x, y) falls on pixel (x - eicX) * SIZE / eicWidth. Brushes from Tools draw straight into
 * the frame buffer with the shared batch. Undo and redo swap whole frame buffers between two
 * stacks and the current buffer. Every change goes through onEdited, which tells the editing
 * screen.
 */
package com.galleto.doodle_magic_pen.editor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ScreenUtils;
import com.galleto.doodle_magic_pen.DoodleMagicPen;
import com.galleto.doodle_magic_pen.brushes.ToolSuper;
import com.galleto.doodle_magic_pen.buttons.ColorIndicator;
import com.galleto.doodle_magic_pen.palettes.HSVChooser;

/**
 * The canvas: a 1024 x 1024 frame buffer shown scaled into its group, zoomed by scrolling. The
 * touchable actor above it takes the touches: a drag draws a stroke, a tap a dot, and a long press
 * picks the colour under it. Each stroke or clear keeps the state before it for undo.
 */
public class EditingImage extends Actor implements Disposable {
    public static final int SIZE = 1024;
    /**
     * At most this many undo states are kept. Each one is a full 1024 x 1024 RGBA buffer, 4 MB.
     */
    private static final int MAX_UNDO = 10;
    /**
     * This is the largest canvas width, as a multiple of fitWidth.
     */
    private static final float MAX_ZOOM = 4f;

    private final Group imageG;
    private final HSVChooser hsvChooser;
    private final SpriteBatch batch;
    /**
     * Undo holds copies taken before each change, oldest at index 0. Redo holds the buffers that
     * undo replaced.
     */
    private final Array<FrameBuffer> undoStates = new Array<>();
    private final Array<FrameBuffer> redoStates = new Array<>();
    /**
     * This is the canvas side when not zoomed, the group's width, so the square fits across the
     * group.
     */
    private final float fitWidth;
    private FrameBuffer frameBuffer;
    private ToolSuper tool;
    private boolean edited;
    private boolean stroking;
    /**
     * These give the canvas square's offset and side in group units. After zooming, the offset is
     * 0 or negative.
     */
    private float eicWidth, eicX, eicY;
    /**
     * These hold the last touch point in group coordinates, so each pan draws a segment that
     * starts from it.
     */
    private float lastX, lastY;

    public EditingImage(Actor touchableActor, Group imageG, ColorIndicator colorIndicator, HSVChooser hsvChooser) {
        this.imageG = imageG;
        this.hsvChooser = hsvChooser;
        fitWidth = imageG.getWidth();
        setSize(imageG.getWidth(), imageG.getHeight());
        touchableActor.setSize(imageG.getWidth(), imageG.getHeight());

        frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, SIZE, SIZE, false);
        batch = new SpriteBatch();
        // The projection spans frame buffer pixels, so the tools draw in units of 0 to SIZE.
        batch.getProjectionMatrix().setToOrtho2D(0, 0, SIZE, SIZE);
        // Strokes blend their colour but only add to the alpha, so the canvas stays opaque.
        batch.setBlendFunctionSeparate(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);

        // The arguments are the tap square half-size in pixels, the tap count interval, the long
        // press delay and the fling delay, the last three in seconds.
        touchableActor.addListener(new ActorGestureListener(20, 0.4f, 0.8f, 0.15f) {
            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Only the first finger sets the start point, so a second finger cannot move it.
                if (pointer == 0) {
                    lastX = x;
                    lastY = y;
                }
            }

            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                beginStroke();
                tool.draw(x - eicX, y - eicY);
                endStroke();
            }

            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                // The stroke starts at the touch down point, where the drag began.
                if (!stroking) {
                    stroking = true;
                    beginStroke();
                }
                // Points are made relative to the canvas corner. With eicX -100 and lastX 50, the
                // segment starts 150 units into the canvas.
                tool.drawLine(lastX - eicX, lastY - eicY, x - eicX, y - eicY);
                lastX = x;
                lastY = y;
            }

            @Override
            public void panStop(InputEvent event, float x, float y, int pointer, int button) {
                if (stroking) {
                    stroking = false;
                    endStroke();
                }
            }

            @Override
            public boolean longPress(Actor actor, float x, float y) {
                pickColor(x, y);
                // Returning true stops a tap or pan end from following the long press.
                return true;
            }
        });
        touchableActor.addListener(new InputListener() {
            @Override
            public boolean scrolled(InputEvent event, float x, float y, float amountX, float amountY) {
                // A positive amountY scrolls down, which zooms out.
                zoom(x, y, amountY);
                return true;
            }
        });

        DoodleMagicPen.getTools().setEditingImage(this);
        reset(null);
    }

    /**
     * A blank canvas, or the given drawing, fitted to the group, with no undo history.
     */
    public void reset(Texture texture) {
        // A new drawing starts with no history, so every stored state is freed.
        disposeStates(undoStates);
        disposeStates(redoStates);
        frameBuffer.begin();
        clearFrameBuffer();
        if (texture != null) {
            // Blending is off so the texture's pixels, alpha included, replace the cleared black.
            batch.disableBlending();
            batch.begin();
            batch.draw(texture, 0, 0, SIZE, SIZE);
            batch.end();
            batch.enableBlending();
        }
        frameBuffer.end();
        // Zoom and pan return to the fitted view.
        eicWidth = fitWidth;
        eicX = 0;
        eicY = 0;
        edited = false;
    }

    /**
     * The next strokes use the picked brush, at the current zoom.
     */
    public void setTool() {
        // The last argument maps group units to pixels. If fitWidth were 512, it would be 1024 /
        // 512 = 2 when fitted and 0.5 at four times zoom.
        tool = DoodleMagicPen.getTools().getPickedTool(Gdx.graphics.getDeltaTime(), frameBuffer, batch, SIZE / eicWidth);
    }

    private void beginStroke() {
        // The copy is taken before the tool touches the canvas, so undo brings back the canvas as
        // it was before this stroke.
        keepStateForUndo();
        setTool();
        tool.setLastPoint(-10000, -10000);
    }

    private void endStroke() {
        tool.saveToRecentColors();
        onEdited();
    }

    public void clear() {
        // A clear can be undone just like a stroke.
        keepStateForUndo();
        frameBuffer.begin();
        clearFrameBuffer();
        frameBuffer.end();
        onEdited();
    }

    public void undo() {
        step(undoStates, redoStates);
    }

    public void redo() {
        step(redoStates, undoStates);
    }

    private void step(Array<FrameBuffer> from, Array<FrameBuffer> to) {
        // On an empty stack nothing changes and onEdited is not called. Buffers are moved, not
        // copied, so nothing is freed.
        if (from.size == 0) {
            return;
        }
        to.add(frameBuffer);
        frameBuffer = from.pop();
        onEdited();
    }

    private void keepStateForUndo() {
        // A new change drops the redo history.
        disposeStates(redoStates);
        // The oldest state past the bound is reused for the new one.
        FrameBuffer state = undoStates.size >= MAX_UNDO ? undoStates.removeIndex(0) : new FrameBuffer(Pixmap.Format.RGBA8888, SIZE, SIZE, false);
        state.begin();
        batch.disableBlending();
        batch.begin();
        // The copy is drawn flipped, as in draw, with blending off so alpha is copied too.
        batch.draw(frameBuffer.getColorBufferTexture(), 0, 0, SIZE, SIZE, 0, 0, SIZE, SIZE, false, true);
        batch.end();
        batch.enableBlending();
        state.end();
        undoStates.add(state);
    }

    private void disposeStates(Array<FrameBuffer> states) {
        for (FrameBuffer state : states) {
            state.dispose();
        }
        states.clear();
    }

    private void clearFrameBuffer() {
        // Opaque black is the blank canvas.
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }

    private void onEdited() {
        edited = true;
        DoodleMagicPen.getScreens().editingScreen.onEdited();
    }

    public boolean isEdited() {
        return edited;
    }

    public void onSaved() {
        // After this, isEdited reports only changes made since the save.
        edited = false;
    }

    /**
     * Zooms around (x, y) by 1.25 a scroll step, between the fitted width and MAX_ZOOM times it,
     * keeping the canvas over the whole group.
     */
    private void zoom(float x, float y, float amount) {
        // One step in (amount -1) from width 500 gives 625, capped between fitWidth and four times
        // it.
        float width = MathUtils.clamp(eicWidth * (float) Math.pow(1.25f, -amount), fitWidth, fitWidth * MAX_ZOOM);
        float ratio = width / eicWidth;
        // This keeps the touched canvas point under the pointer. With x 100, eicX 0 and ratio
        // 1.25, eicX becomes 100 - 125 = -25. The clamp keeps the canvas's right edge at or past
        // the group's right edge.
        eicX = MathUtils.clamp(x - (x - eicX) * ratio, getWidth() - width, 0);
        // The canvas is square, so the vertical bound uses width too.
        eicY = MathUtils.clamp(y - (y - eicY) * ratio, getHeight() - width, 0);
        eicWidth = width;
    }

    private void pickColor(float x, float y) {
        // With eicX -200, x 56 and eicWidth 2048, the pixel is 256 * 1024 / 2048 = 128. Clamping
        // keeps edge touches inside the buffer.
        int pixelX = MathUtils.clamp((int) ((x - eicX) * SIZE / eicWidth), 0, SIZE - 1);
        int pixelY = MathUtils.clamp((int) ((y - eicY) * SIZE / eicWidth), 0, SIZE - 1);
        frameBuffer.begin();
        // One pixel is read while the buffer is bound, as bytes in R, G, B, A order.
        byte[] pixel = ScreenUtils.getFrameBufferPixels(pixelX, pixelY, 1, 1, false);
        frameBuffer.end();
        // r, g and b are packed into an RGBA8888 int with alpha forced to 255, so the picked
        // colour is opaque.
        Color color = new Color(((pixel[0] & 0xff) << 24) | ((pixel[1] & 0xff) << 16) | ((pixel[2] & 0xff) << 8) | 0xff);

        // The point is moved into the coordinates of imageG's parent for the pick indicator.
        Vector2 point = imageG.localToParentCoordinates(new Vector2(x, y));
        DoodleMagicPen.getScreens().editingScreen.colorPickerIndicator.onPick(point.x, point.y, color);
        // The chooser's setColor also passes the colour on to the indicator and the tools.
        hsvChooser.setColor(color.r, color.g, color.b);
    }

    /**
     * A new pixmap of the canvas, top row first; the caller disposes it.
     */
    public Pixmap getPixmap() {
        frameBuffer.begin();
        // Reading with flip puts the top row first. The array holds 1024 * 1024 * 4 = 4194304
        // bytes.
        byte[] pixels = ScreenUtils.getFrameBufferPixels(0, 0, SIZE, SIZE, true);
        frameBuffer.end();
        Pixmap pixmap = new Pixmap(SIZE, SIZE, Pixmap.Format.RGBA8888);
        BufferUtils.copy(pixels, 0, pixmap.getPixels(), pixels.length);
        return pixmap;
    }

    public float getEICWidth() {
        return eicWidth;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Earlier sprites are flushed first so the scissor does not cut them.
        batch.flush();
        if (clipBegin(getX(), getY(), getWidth(), getHeight())) {
            batch.setColor(1, 1, 1, parentAlpha);
            // Frame buffer rows run bottom up, so the texture is drawn flipped.
            batch.draw(frameBuffer.getColorBufferTexture(), getX() + eicX, getY() + eicY, eicWidth, eicWidth, 0, 0, SIZE, SIZE, false, true);
            // The canvas is flushed inside the clip, before the scissor is removed.
            batch.flush();
            clipEnd();
        }
    }

    @Override
    public void dispose() {
        frameBuffer.dispose();
        batch.dispose();
        disposeStates(undoStates);
        disposeStates(redoStates);
    }
}
