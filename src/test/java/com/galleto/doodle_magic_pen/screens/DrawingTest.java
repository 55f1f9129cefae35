/*
 * Exercises drawing on the editing canvas: strokes and taps, the four symmetry modes, rainbow and
 * glow, the opacity and size sliders, the long-press colour picker, scroll zoom, undo, redo and
 * clear. One program runs for the whole class and each test opens a new drawing, so settings
 * picked through the settings chooser carry over between tests; tests that depend on them first
 * reset to normal mode without glow. Pixels are checked in canvas coordinates, with (512, 512) the
 * centre.
 */
package com.galleto.doodle_magic_pen.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.galleto.doodle_magic_pen.DoodleMagicPen;
import com.galleto.doodle_magic_pen.buttons.BrushButton;
import com.galleto.doodle_magic_pen.buttons.RedoButton;
import com.galleto.doodle_magic_pen.buttons.SaveButton;
import com.galleto.doodle_magic_pen.buttons.SettingsButton;
import com.galleto.doodle_magic_pen.buttons.SettingsChooser;
import com.galleto.doodle_magic_pen.buttons.UndoButton;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DrawingTest {

    @BeforeAll
    static void start() throws Exception {
        App.start();
    }

    @BeforeEach
    void newDrawing() throws Exception {
        App.newDrawing();
    }

    static Image region(String name) throws Exception {
        // Images are matched by identity of the atlas region; when several show it, the first in
        // tree order is used.
        TextureAtlas.AtlasRegion region = DoodleMagicPen.getMyAssetManager().get("buttons/buttons.atlas", TextureAtlas.class).findRegion(name);
        List<Image> images = App.all(Image.class, i -> i.getDrawable() instanceof TextureRegionDrawable
                && ((TextureRegionDrawable) i.getDrawable()).getRegion() == region);
        return images.get(0);
    }

    /**
     * Through the settings chooser: picks the mode (a region name) and sets the rainbow and glow
     * boxes, where not null.
     */
    static void settings(String mode, Boolean rainbow, Boolean glow) throws Exception {
        App.click(App.find(SettingsButton.class));
        App.waitFor(0.3f);
        if (mode != null) {
            App.click(region(mode));
        }
        // Checkboxes are found by region names starting with "checkbox", whether ticked or not,
        // and sorted by y from the bottom, so the lower box is taken as rainbow and the upper as
        // glow.
        List<Image> boxes = App.all(Image.class, i -> i.getParent() instanceof SettingsChooser && i.getDrawable() instanceof TextureRegionDrawable
                && ((TextureRegionDrawable) i.getDrawable()).getRegion().toString().startsWith("checkbox"));
        boxes.sort((a, b) -> Float.compare(a.getY(), b.getY()));
        // A click toggles, so it is sent only when the current flag differs from the wanted one;
        // null leaves the flag alone.
        if (rainbow != null && rainbow != DoodleMagicPen.getTools().rainbow) {
            App.click(boxes.get(0));
        }
        if (glow != null && glow != DoodleMagicPen.getTools().glow) {
            App.click(boxes.get(1));
        }
        App.click(App.find(SettingsButton.class));
        App.waitFor(0.3f);
        // When an argument is null the flag is compared with itself, so only the given flags are
        // really checked.
        assertEquals(rainbow == null ? DoodleMagicPen.getTools().rainbow : rainbow, DoodleMagicPen.getTools().rainbow);
        assertEquals(glow == null ? DoodleMagicPen.getTools().glow : glow, DoodleMagicPen.getTools().glow);
    }

    static void normalWithoutGlow() throws Exception {
        settings("brush_settings_normal", false, false);
    }

    @Test
    void newShowsABlankCanvas() throws Exception {
        App.dragCanvas(300, 300, 600, 600);
        App.newDrawing();
        assertSame(App.editing(), App.screen());
        Pixmap canvas = App.canvas();
        assertEquals(0, App.paintedCount(canvas));
        assertEquals(0x000000ff, canvas.getPixel(512, 512));
    }

    @Test
    void dragDrawsAStrokeAndTapADotAndSaveBlinks() throws Exception {
        assertEquals(0, App.find(SaveButton.class).getActions().size);
        App.dragCanvas(300, 200, 500, 200);
        Pixmap canvas = App.canvas();
        assertTrue(App.painted(canvas, 300, 200) && App.painted(canvas, 400, 200) && App.painted(canvas, 500, 200));
        assertFalse(App.painted(canvas, 400, 300));
        assertTrue(App.find(SaveButton.class).getActions().size > 0);
        App.tapCanvas(400, 300);
        assertTrue(App.painted(App.canvas(), 400, 300));
    }

    /**
     * The places, around the centre, of a stamp at (200, 100) from it and of its copies.
     */
    static final int[][] MANDALA8 = {{200, 100}, {-200, 100}, {200, -100}, {-200, -100}, {100, 200}, {-100, 200}, {100, -200}, {-100, -200}};
    /**
     * MANDALA8 turned by 45 degrees and rounded: (200, 100) becomes ((200 − 100) / √2, (200 + 100)
     * / √2) ≈ (71, 212).
     */
    static final int[][] TURNED45 = {{71, 212}, {-71, 212}, {71, -212}, {-71, -212}, {212, 71}, {-212, 71}, {212, -71}, {-212, -71}};

    static int stamps(int[][] places) throws Exception {
        Pixmap canvas = App.canvas();
        int count = 0;
        for (int[] p : places) {
            // Each place is an offset from the centre pixel (512, 512).
            if (App.painted(canvas, 512 + p[0], 512 + p[1])) {
                count++;
            }
        }
        canvas.dispose();
        return count;
    }

    @Test
    void modesStampSixteenEightTwoAndOneCopiesAtTheMirroredPlaces() throws Exception {
        normalWithoutGlow();
        String[] modes = {"brush_settings_mandala16", "brush_settings_mandala8", "brush_settings_symmetric", "brush_settings_normal"};
        // Each pair gives the stamps expected at the MANDALA8 places and at the TURNED45 places:
        // sixteen-fold fills all 16, eight-fold only the 8 mirrored ones, symmetric 2 and normal
        // 1.
        int[][] expected = {{8, 8}, {8, 0}, {2, 0}, {1, 0}};
        for (int i = 0; i < modes.length; i++) {
            App.click(App.find(com.galleto.doodle_magic_pen.buttons.ClearButton.class));
            settings(modes[i], null, null);
            // (712, 612) is offset (200, 100) from the centre, the first MANDALA8 place.
            App.tapCanvas(712, 612);
            assertEquals(expected[i][0], stamps(MANDALA8), modes[i]);
            assertEquals(expected[i][1], stamps(TURNED45), modes[i]);
            if (i == 2) {
                // 312 = 512 − 200, so symmetric's second stamp is the left-right mirror of the
                // tap.
                assertTrue(App.painted(App.canvas(), 312, 612));
            }
        }
    }

    @Test
    void rainbowChangesTheHueAndGlowAddsAHalo() throws Exception {
        normalWithoutGlow();
        App.tapCanvas(300, 300);
        // 26 px to the right lies outside a plain stamp but inside the glow's halo.
        assertFalse(App.painted(App.canvas(), 300 + 26, 300));
        settings(null, null, true);
        App.tapCanvas(600, 300);
        assertTrue(App.painted(App.canvas(), 600 + 26, 300));

        settings(null, true, false);
        App.tapCanvas(300, 700);
        Color drawn = new Color(App.canvas().getPixel(300, 700));
        Color current = new Color(DoodleMagicPen.getDataAccess().getFinalColor());
        // With rainbow on, the drawn hue must differ by more than 30 degrees from the stored
        // colour's hue.
        assertTrue(Math.abs(drawn.toHsv(new float[3])[0] - current.toHsv(new float[3])[0]) > 30, drawn + " " + current);
        // Turns rainbow off again, since settings outlast the test.
        settings(null, false, null);
    }

    @Test
    void opacityAndSizeApplyWhenTheSliderIsLetGo() throws Exception {
        normalWithoutGlow();
        App.tapCanvas(200, 200);
        Pixmap before = App.canvas();
        assertFalse(App.painted(before, 200 + 60, 200));

        App.click(App.find(BrushButton.class));
        App.waitFor(0.3f);
        Actor opacityBar = region("opacity_bar").getParent();
        Actor sizeBar = region("size_bar").getParent();
        Vector2 left = App.at(opacityBar, 0, opacityBar.getHeight() / 2);
        Vector2 right = App.at(sizeBar, sizeBar.getWidth(), sizeBar.getHeight() / 2);
        // Each drag starts 40 px in from the bar's end and finishes on the end itself: opacity at
        // its left end, size at its right end; the values only apply once the slider is let go.
        App.drag(left.x + 40, left.y, left.x + 20, left.y, left.x, left.y);
        App.drag(right.x - 40, right.y, right.x - 20, right.y, right.x, right.y);
        App.click(App.find(BrushButton.class));
        App.waitFor(0.3f);

        App.tapCanvas(600, 600);
        Pixmap after = App.canvas();
        Color faint = new Color(after.getPixel(600, 600));
        // The faint stroke's blue must be under a quarter of the earlier full-opacity stroke's
        // blue.
        assertTrue(faint.b < new Color(before.getPixel(200, 200)).b / 4, faint.toString());
        assertTrue(App.painted(after, 600 + 60, 600));
    }

    @Test
    void longPressTakesTheCanvasColourUnderTheFinger() throws Exception {
        normalWithoutGlow();
        App.tapCanvas(400, 400);
        int drawn = App.canvas().getPixel(400, 400);
        // Setting the current colour to pure red makes the pick show as a change.
        App.run(() -> DoodleMagicPen.getTools().changeColor(1, 0, 0));
        Vector2 p = App.canvasPoint(400, 400);
        App.run(() -> App.stage().touchDown((int) p.x, (int) p.y, 0, 0));
        // Holding for 1.2 s between down and up makes the touch a long press.
        App.waitFor(1.2f);
        App.run(() -> App.stage().touchUp((int) p.x, (int) p.y, 0, 0));
        App.waitFor(0.1f);

        Color picked = new Color(DoodleMagicPen.getDataAccess().getFinalColor());
        Color expected = new Color(drawn);
        assertEquals(expected.r, picked.r, 0.02f);
        assertEquals(expected.g, picked.g, 0.02f);
        assertEquals(expected.b, picked.b, 0.02f);
        // The ring shows at the finger, in the editing screen group's coordinates.
        Actor ring = App.editing().colorPickerIndicator;
        // screenToStageCoordinates changes the vector it is given, so a copy keeps p as the screen
        // point.
        Vector2 finger = App.call(() -> App.stage().screenToStageCoordinates(new Vector2(p)));
        assertEquals(finger.x, ring.getX(), 2);
        assertEquals(finger.y, ring.getY(), 2);
        assertFalse(App.painted(App.canvas(), 400 + 30, 400), "a long press draws nothing");
    }

    @Test
    void scrollingZoomsAroundThePointerAndStrokesLandUnderIt() throws Exception {
        normalWithoutGlow();
        // fit is the value at the fitted zoom, before any scrolling.
        float fit = App.editing().getEICWidth();
        Vector2 centre = App.canvasPoint(512, 512);
        Vector2 right = App.canvasPoint(712, 512);
        App.run(() -> {
            App.stage().mouseMoved((int) centre.x, (int) centre.y);
            // One scroll step of −1 zooms in, by a factor of 1.25 as the next check requires.
            App.stage().scrolled(0, -1);
        });
        assertEquals(fit * 1.25f, App.editing().getEICWidth(), 0.01f);
        App.touch(right.x, right.y);
        Pixmap canvas = App.canvas();
        // After a 1.25× zoom around the centre, the spot that was 200 px right of it now lies over
        // canvas x 512 + 200 / 1.25 = 672.
        assertTrue(App.painted(canvas, 512 + 160, 512));
        assertFalse(App.painted(canvas, 712, 512));

        // Five steps out come back to the fitted width and no further, so zooming out stops at the
        // fit.
        App.run(() -> App.stage().scrolled(0, 5));
        assertEquals(fit, App.editing().getEICWidth(), 0.01f);
    }

    @Test
    void undoAndRedoStepThroughChangesAndDoNothingPastTheEnds() throws Exception {
        UndoButton undo = App.find(UndoButton.class);
        RedoButton redo = App.find(RedoButton.class);
        // Undo and redo on an empty history leave the canvas unchanged.
        App.click(undo);
        assertEquals(0, App.paintedCount(App.canvas()));
        App.dragCanvas(200, 500, 800, 500);
        int drawn = App.paintedCount(App.canvas());
        assertTrue(drawn > 0);
        App.click(redo);
        assertEquals(drawn, App.paintedCount(App.canvas()));
        App.click(undo);
        assertEquals(0, App.paintedCount(App.canvas()));
        App.click(undo);
        assertEquals(0, App.paintedCount(App.canvas()));
        App.click(redo);
        assertEquals(drawn, App.paintedCount(App.canvas()));
        App.click(redo);
        assertEquals(drawn, App.paintedCount(App.canvas()));
    }

    @Test
    void clearBlanksTheCanvasUndoably() throws Exception {
        App.dragCanvas(200, 500, 800, 500);
        int drawn = App.paintedCount(App.canvas());
        App.click(App.button("clear"));
        assertEquals(0, App.paintedCount(App.canvas()));
        App.click(App.find(UndoButton.class));
        assertEquals(drawn, App.paintedCount(App.canvas()));
    }
}
