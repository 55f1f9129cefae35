/*
 * Stamps brush textures into a frame buffer to paint dots and lines, with optional glow, rainbow
 * hue cycling and mirror or mandala symmetry. The constructor loads every texture variant up
 * front; setData fixes the base size, and setZoom derives pixel sizes and spacing from it and the
 * editing screen's brush size, so setData and then setZoom must run before drawing. drawLine and
 * draw bind the frame buffer and batch, then send each point through drawDot. drawDot thins points
 * by spacing, picks the current texture variant and symmetry mode, and cycles the variants dot by
 * dot. The glow, rainbow and symmetry settings are read from the shared Tools object on every dot.
 */
package com.galleto.doodle_magic_pen.brushes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.galleto.doodle_magic_pen.DoodleMagicPen;
import com.galleto.doodle_magic_pen.editor.EditingImage;
import com.galleto.doodle_magic_pen.other.MyAssetManager;
import com.galleto.doodle_magic_pen.screens.Screens;

public abstract class BrushSuper extends ToolSuper {
    private final Tools tools;
    /**
     * Multiplied by the zoomed brush size in setZoom to give alphaStep and distanceBetweenDots;
     * distanceBetweenDotsRatio also scales the rainbow hue speed.
     */
    private final float alphaStepRatio;
    private final float distanceBetweenDotsRatio;
    /**
     * Spacing along a line between candidate dots, in the unzoomed coordinates passed to drawLine.
     */
    public float alphaStep;
    /**
     * Minimum distance from lastPoint for drawDot to stamp a new dot, in the same unzoomed units.
     */
    public float distanceBetweenDots;

    private final Vector2 drawLineLineV2 = new Vector2();
    private final Vector2 drawLineNewPointV2 = new Vector2();
    private final Vector2 alphaStepV2 = new Vector2();

    private final Vector2 from = new Vector2();
    private final Vector2 to = new Vector2();

    private final int brushImageLength;
    /**
     * Parallel arrays indexed by variant 0..brushImageLength-1, each entry loaded from region
     * atlasRegionName+(i+1); separate Image objects per effect let each keep its own tint and
     * size.
     */
    private final Image[] brushImage;
    private final Image[] brushWhiteImage;
    final Drawable iconDrawable;
    /**
     * Variant used for the next dot; advanced after each dot and wrapped back to 0.
     */
    private int drawingBrushImageI = 0;
    private float brushSize;
    private float brushSizeByTwo;
    private int brushSizeZoomed;
    private int brushSizeByTwoZoomed;
    private final Image[] brushGlowImage;
    /**
     * Glow texture width divided by the plain texture width for the same variant, used to scale
     * the glow so it stays in proportion to the brush.
     */
    private final float[] glowRatios;
    private int[] glowSizeByTwoZoomeds;

    private final Image[] brushRainbowImage;
    private final Image[] brushGlowRainbowImage;
    private final Color rainbowColor = new Color(Color.WHITE);
    /**
     * Hue in degrees for rainbow mode, advanced per stamped dot.
     */
    private float rainbowH = 0f;

    /**
     * Centre of the drawing in unzoomed units, the pivot for mandala rotations; reset by setZoom.
     */
    private final Vector2 imageCenterVector2 = new Vector2(512, 512);
    /**
     * Image width in unzoomed units; mirrored positions are computed as this minus x.
     */
    private float pixmapWidthDivZoom = EditingImage.SIZE;
    private final Vector2 tempVector2 = new Vector2();

    public BrushSuper(Tools tools, String atlasRegionName, int brushImageLength, float alphaStepRatio, float distanceBetweenDotsRatio) {
        this.tools = tools;
        this.alphaStepRatio = alphaStepRatio;
        this.distanceBetweenDotsRatio = distanceBetweenDotsRatio;

        MyAssetManager myAssetManager = DoodleMagicPen.getMyAssetManager();
        myAssetManager.load("brushes/brushes.atlas", TextureAtlas.class);
        // Blocks until the atlas is loaded so the regions below can be fetched at once.
        myAssetManager.finishLoadingAsset("brushes/brushes.atlas");
        TextureAtlas textureAtlas = myAssetManager.get("brushes/brushes.atlas", TextureAtlas.class);
        this.brushImageLength = brushImageLength;
        brushImage = new Image[brushImageLength];
        brushWhiteImage = new Image[brushImageLength];

        // The first variant's region doubles as the tool icon.
        iconDrawable = new TextureRegionDrawable(textureAtlas.findRegion(atlasRegionName + String.valueOf(1)));

        for (int i = 0; i < brushImageLength; i++) {
            brushImage[i] = new Image(new TextureRegionDrawable(textureAtlas.findRegion(atlasRegionName + String.valueOf(i + 1))));
            brushWhiteImage[i] = new Image(new TextureRegionDrawable(textureAtlas.findRegion(atlasRegionName + String.valueOf(i + 1))));
        }

        // glow images
        myAssetManager.load("brushes_glow/brushes_glow.atlas", TextureAtlas.class);
        myAssetManager.finishLoadingAsset("brushes_glow/brushes_glow.atlas");
        TextureAtlas textureAtlasGlow = myAssetManager.get("brushes_glow/brushes_glow.atlas", TextureAtlas.class);
        brushGlowImage = new Image[brushImageLength];
        glowRatios = new float[brushImageLength];
        glowSizeByTwoZoomeds = new int[brushImageLength];
        for (int i = 0; i < brushImageLength; i++) {
            brushGlowImage[i] = new Image(new TextureRegionDrawable(textureAtlasGlow.findRegion(atlasRegionName + String.valueOf(i + 1))));
            // Example: a glow region 96 wide over a brush region 64 wide gives a ratio of 1.5.
            glowRatios[i] = brushGlowImage[i].getWidth() / brushImage[i].getWidth();
        }


        // rainbow images
        brushRainbowImage = new Image[brushImageLength];
        brushGlowRainbowImage = new Image[brushImageLength];
        for (int i = 0; i < brushImageLength; i++) {
            brushRainbowImage[i] = new Image(new TextureRegionDrawable(textureAtlas.findRegion(atlasRegionName + String.valueOf(i + 1))));

            brushGlowRainbowImage[i] = new Image(new TextureRegionDrawable(textureAtlasGlow.findRegion(atlasRegionName + String.valueOf(i + 1))));
        }
    }


    @Override
    public void setData(float defaultZoom, FrameBuffer frameBuffer,
                        SpriteBatch spriteBatch) {
        super.setData(defaultZoom, frameBuffer, spriteBatch);

        // Base size before the editing screen's size factor; setZoom multiplies it.
        this.brushSize = 40.96f;
        brushSizeByTwo = brushSize * 0.5f;
    }

    @Override
    public void setColor(Color color) {
        // Only the plain and glow sets are tinted; the white and rainbow images keep their own
        // tint, and the rainbow ones are recoloured per dot in setTempBrushImages.
        for (int i = 0; i < brushImageLength; i++) {
            brushImage[i].setColor(color);
            brushGlowImage[i].setColor(color);
        }

        // Records the single colour for saveToRecentColors; the other two slots are cleared.
        setRecentColors(color, null, null);
    }

    @Override
    public void setColorOnGetPickedTools(Color color) {
        this.setColor(color);
    }

    @Override
    public void onChangeSize() {
        // Re-derives all sizes and spacing from the current zoom so a new brush size from the
        // editing screen takes effect.
        setZoom(zoom);
    }


    @Override
    public void setZoom(float zoom) {
        super.setZoom(zoom);

        Screens screens = DoodleMagicPen.getScreens();

        // Example: with getBrushSize() of 1, 40.96 truncates to 40 pixels and the half size to 20;
        // the floor of 2 keeps tiny sizes from reaching 0.
        this.brushSizeZoomed = Math.max(2, (int) (brushSize * screens.editingScreen.getBrushSize()));
        brushSizeByTwoZoomed = Math.max(2, (int) (brushSizeByTwo * screens.editingScreen.getBrushSize()));

        for (int i = 0; i < brushImageLength; i++) {
            brushImage[i].setSize(brushSizeZoomed, brushSizeZoomed);
            brushWhiteImage[i].setSize(brushSizeZoomed, brushSizeZoomed);
            brushRainbowImage[i].setSize(brushSizeZoomed, brushSizeZoomed);
            brushGlowImage[i].setSize(brushSizeZoomed * glowRatios[i], brushSizeZoomed * glowRatios[i]);
            brushGlowRainbowImage[i].setSize(brushSizeZoomed * glowRatios[i], brushSizeZoomed * glowRatios[i]);
            // Half-width used to centre this variant's glow image on the dot.
            glowSizeByTwoZoomeds[i] = Math.max(2, (int) (brushSizeByTwo * screens.editingScreen.getBrushSize() * glowRatios[i]));
        }

        // to set the distanceBetweenDots
        alphaStep = brushSizeZoomed * alphaStepRatio / zoom;
        // Dividing by zoom turns pixel spacing into drawLine's unzoomed units; example: 40 pixels,
        // ratio 0.25 and zoom 2 give a spacing of 5.
        distanceBetweenDots = brushSizeZoomed * distanceBetweenDotsRatio / zoom;

        // Keeps the mirror and mandala pivots at the image centre in unzoomed units at any zoom.
        pixmapWidthDivZoom = EditingImage.SIZE / zoom;
        imageCenterVector2.set(pixmapWidthDivZoom / 2f, pixmapWidthDivZoom / 2f);
    }

    @Override
    public void drawLine(float x1, float y1, float x2, float y2) {
        // The frame buffer is bound before the batch begins so dots land in it, and both are
        // closed in reverse order.
        frameBuffer.begin();
        spriteBatch.begin();

        from.set(x1, y1);
        to.set(x2, y2);
        float distanceBetweenPoint = to.dst(from);

        drawLineLineV2.set(to).sub(from);
        alphaStepV2.set(drawLineLineV2);
        drawLineNewPointV2.set(from);

        // The start point is stamped first; drawDot skips it if it lies within distanceBetweenDots
        // of the last stamp.
        drawDot(from.x, from.y);

        float newAlphaStep;

        // With glow on, long segments are capped near 40 interior dots; example: a distance of 200
        // with alphaStep 2 would need 100 steps, so the step grows to 5.
        if (tools.glow && distanceBetweenPoint / alphaStep > 40f) {
            newAlphaStep = distanceBetweenPoint / 40f;
        } else {
            newAlphaStep = alphaStep;
        }

        alphaStepV2.setLength(newAlphaStep);
        // The counter starts at alphaStep but advances by newAlphaStep, matching the point's
        // advance; example: distance 10 and step 2 stamp at 2, 4, 6 and 8, and the end point
        // follows.
        for (float a = alphaStep; a < distanceBetweenPoint; a += newAlphaStep) {
            drawLineNewPointV2.add(alphaStepV2);
            drawDot(drawLineNewPointV2.x, drawLineNewPointV2.y);
        }

        drawDot(to.x, to.y);

        spriteBatch.end();
        frameBuffer.end();
        // Resets the batch tint after drawing.
        spriteBatch.setColor(Color.WHITE);
    }

    @Override
    public void draw(float x, float y) {
        frameBuffer.begin();
        spriteBatch.begin();

        drawDot(x, y);

        spriteBatch.end();
        frameBuffer.end();
        spriteBatch.setColor(Color.WHITE);
    }

    private void drawDot(float x, float y) {
        // Keeps spacing from falling below distanceBetweenDots; this holds across separate draw
        // and drawLine calls because lastPoint persists.
        if (lastPoint.dst(x, y) < distanceBetweenDots) {
            return;
        }
        lastPoint.set(x, y);

        if (tools.rainbow) {
            rainbowColor.fromHsv(rainbowH, 1f, 1f);
            // Example: ratio 0.25 and a 40 pixel brush advance the hue by 3 degrees per dot; past
            // 360 it restarts at 0.
            rainbowH += 1f * distanceBetweenDotsRatio * 0.3f * brushSizeZoomed;
            if (rainbowH > 360f) {
                rainbowH = 0f;
            }
        }

        // Runs before the symmetry branch so every mirrored copy of this dot shares one variant
        // and colour.
        setTempBrushImages();

        switch (tools.brushSettings) {
            case Tools.BRUSH_MANDALA_16:
                drawMandala16(x, y);
                break;
            case Tools.BRUSH_MANDALA_8:
                drawMandala8(x, y);
                break;
            case Tools.BRUSH_SYMMETRIC:
                drawSymmetric(x, y);
                break;
            default:
                drawGlowRainbowFlatDot(x, y);
                break;
        }

        // Cycling the variants gives consecutive dots different textures.
        drawingBrushImageI++;
        if (drawingBrushImageI >= brushImageLength) {
            drawingBrushImageI = 0;
        }
    }

    private void drawMandala8(float x, float y) {
        // Works relative to the centre so the rotations pivot around it.
        tempVector2.set(x, y).sub(imageCenterVector2);

        drawGlowRainbowFlatDot(tempVector2.x + imageCenterVector2.x, tempVector2.y + imageCenterVector2.y);

        // Rotations accumulate to 90, then 270, then 540 degrees, so the four copies sit at 0, 90,
        // 270 and 180 degrees.
        tempVector2.rotate(90f);
        drawGlowRainbowFlatDot(tempVector2.x + imageCenterVector2.x, tempVector2.y + imageCenterVector2.y);

        tempVector2.rotate(180f);
        drawGlowRainbowFlatDot(tempVector2.x + imageCenterVector2.x, tempVector2.y + imageCenterVector2.y);

        tempVector2.rotate(270f);
        drawGlowRainbowFlatDot(tempVector2.x + imageCenterVector2.x, tempVector2.y + imageCenterVector2.y);

        // The second set mirrors x across the vertical centre line and repeats the four quarter
        // turns, eight dots in all.
        tempVector2.set(pixmapWidthDivZoom - x, y).sub(imageCenterVector2);

        drawGlowRainbowFlatDot(tempVector2.x + imageCenterVector2.x, tempVector2.y + imageCenterVector2.y);

        tempVector2.rotate(90f);
        drawGlowRainbowFlatDot(tempVector2.x + imageCenterVector2.x, tempVector2.y + imageCenterVector2.y);

        tempVector2.rotate(180f);
        drawGlowRainbowFlatDot(tempVector2.x + imageCenterVector2.x, tempVector2.y + imageCenterVector2.y);

        tempVector2.rotate(270f);
        drawGlowRainbowFlatDot(tempVector2.x + imageCenterVector2.x, tempVector2.y + imageCenterVector2.y);
    }

    private void drawMandala16(float x, float y) {
        tempVector2.set(x, y).sub(imageCenterVector2);

        drawGlowRainbowFlatDot(tempVector2.x + imageCenterVector2.x, tempVector2.y + imageCenterVector2.y);

        // Cumulative turns total 45, 135, 270, 450, 675, 945 and 1260 degrees, which reaches each
        // multiple of 45 once.
        tempVector2.rotate(45f);
        drawGlowRainbowFlatDot(tempVector2.x + imageCenterVector2.x, tempVector2.y + imageCenterVector2.y);
        tempVector2.rotate(90f);
        drawGlowRainbowFlatDot(tempVector2.x + imageCenterVector2.x, tempVector2.y + imageCenterVector2.y);
        tempVector2.rotate(135f);
        drawGlowRainbowFlatDot(tempVector2.x + imageCenterVector2.x, tempVector2.y + imageCenterVector2.y);
        tempVector2.rotate(180f);
        drawGlowRainbowFlatDot(tempVector2.x + imageCenterVector2.x, tempVector2.y + imageCenterVector2.y);
        tempVector2.rotate(225f);
        drawGlowRainbowFlatDot(tempVector2.x + imageCenterVector2.x, tempVector2.y + imageCenterVector2.y);
        tempVector2.rotate(270f);
        drawGlowRainbowFlatDot(tempVector2.x + imageCenterVector2.x, tempVector2.y + imageCenterVector2.y);
        tempVector2.rotate(315f);
        drawGlowRainbowFlatDot(tempVector2.x + imageCenterVector2.x, tempVector2.y + imageCenterVector2.y);

        // Repeats the eight turns for the horizontally mirrored point, sixteen dots in all.
        tempVector2.set(pixmapWidthDivZoom - x, y).sub(imageCenterVector2);

        drawGlowRainbowFlatDot(tempVector2.x + imageCenterVector2.x, tempVector2.y + imageCenterVector2.y);

        tempVector2.rotate(45f);
        drawGlowRainbowFlatDot(tempVector2.x + imageCenterVector2.x, tempVector2.y + imageCenterVector2.y);
        tempVector2.rotate(90f);
        drawGlowRainbowFlatDot(tempVector2.x + imageCenterVector2.x, tempVector2.y + imageCenterVector2.y);
        tempVector2.rotate(135f);
        drawGlowRainbowFlatDot(tempVector2.x + imageCenterVector2.x, tempVector2.y + imageCenterVector2.y);
        tempVector2.rotate(180f);
        drawGlowRainbowFlatDot(tempVector2.x + imageCenterVector2.x, tempVector2.y + imageCenterVector2.y);
        tempVector2.rotate(225f);
        drawGlowRainbowFlatDot(tempVector2.x + imageCenterVector2.x, tempVector2.y + imageCenterVector2.y);
        tempVector2.rotate(270f);
        drawGlowRainbowFlatDot(tempVector2.x + imageCenterVector2.x, tempVector2.y + imageCenterVector2.y);
        tempVector2.rotate(315f);
        drawGlowRainbowFlatDot(tempVector2.x + imageCenterVector2.x, tempVector2.y + imageCenterVector2.y);
    }

    private void drawSymmetric(float x, float y) {
        drawGlowRainbowFlatDot(x, y);
        // Mirror image across the vertical centre line.
        drawGlowRainbowFlatDot(pixmapWidthDivZoom - x, y);
    }

    /**
     * Images chosen per dot by setTempBrushImages and drawn by drawGlowRainbowFlatDot; fields for
     * the mode not in use keep their previous selection.
     */
    private Image brushGlowTemp = new Image();
    private Image brushWhiteTemp = new Image();
    private Image brushTemp = new Image();
    private int glowSizeByTwoZoomedTemp = 0;

    private void setTempBrushImages() {
        if (tools.rainbow) {
            if (tools.glow) {
                // Glow mode draws a glow image with the white image on top; rainbow mode uses the
                // separate rainbow sets, so the user's tint on the plain sets stays intact.
                brushGlowTemp = brushGlowRainbowImage[drawingBrushImageI];
                brushGlowTemp.setColor(rainbowColor);
                glowSizeByTwoZoomedTemp = glowSizeByTwoZoomeds[drawingBrushImageI];
                brushWhiteTemp = brushWhiteImage [drawingBrushImageI];
            } else {
                brushTemp = brushRainbowImage[drawingBrushImageI];
                brushTemp.setColor(rainbowColor);
            }
        } else {
            if (tools.glow) {
                brushGlowTemp = brushGlowImage[drawingBrushImageI];
                glowSizeByTwoZoomedTemp = glowSizeByTwoZoomeds[drawingBrushImageI];
                brushWhiteTemp = brushWhiteImage[drawingBrushImageI];
            } else {
                brushTemp = brushImage[drawingBrushImageI];
            }
        }
    }

    private void drawGlowRainbowFlatDot(float x, float y) {
        if (tools.glow) {
            // Positions are scaled by zoom into frame buffer pixels and offset by half the size to
            // centre each image on the point.
            brushGlowTemp.setPosition(x * zoom - glowSizeByTwoZoomedTemp, y * zoom - glowSizeByTwoZoomedTemp);
            brushGlowTemp.draw(spriteBatch, opacity);

            brushWhiteTemp.setPosition(x * zoom - brushSizeByTwoZoomed, y * zoom - brushSizeByTwoZoomed);
            // The core is drawn after the glow so it sits on top.
            brushWhiteTemp.draw(spriteBatch, opacity);
        } else {
            brushTemp.setPosition(x * zoom - brushSizeByTwoZoomed, y * zoom - brushSizeByTwoZoomed);
            brushTemp.draw(spriteBatch, opacity);
        }
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean dragWorking() {
        // Brushes accept drags and taps at any position.
        return true;
    }

    @Override
    public boolean tapWorking(float x, float y) {
        return true;
    }
}
