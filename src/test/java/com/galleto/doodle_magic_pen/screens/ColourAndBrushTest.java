/*
 * Checks brush choice, the three colour panels and the recent colours through the real interface,
 * and that each survives a restart. Every test starts from a wiped home and a new drawing in
 * normal mode with rainbow and glow off. stroke taps the canvas and reads the pixel back, swatch
 * reads a palette child's colour, and assertColor compares the two.
 */
package com.galleto.doodle_magic_pen.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.galleto.doodle_magic_pen.DoodleMagicPen;
import com.galleto.doodle_magic_pen.buttons.BrushButton;
import com.galleto.doodle_magic_pen.buttons.NextPaletteButton;
import com.galleto.doodle_magic_pen.palettes.HSVChooser;
import com.galleto.doodle_magic_pen.palettes.PencilPalette;
import com.galleto.doodle_magic_pen.palettes.RecentPalette;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ColourAndBrushTest {

    @BeforeEach
    void start() throws Exception {
        App.start();
        newDrawing();
    }

    static void newDrawing() throws Exception {
        App.click(App.button("new"));
        // With rainbow and glow off, a stroke's pixel keeps the chosen colour, which is what the
        // colour checks rely on.
        DrawingTest.normalWithoutGlow();
    }

    static void assertColor(Color expected, Color actual) {
        // A 0.02 tolerance per channel allows for rounding to 8 bits per channel; alpha is not
        // compared.
        assertEquals(expected.r, actual.r, 0.02f, actual.toString());
        assertEquals(expected.g, actual.g, 0.02f, actual.toString());
        assertEquals(expected.b, actual.b, 0.02f, actual.toString());
    }

    static Color stroke(int x, int y) throws Exception {
        App.tapCanvas(x, y);
        App.waitFor(0.1f);
        // getPixel returns RGBA8888, which the Color(int) constructor decodes.
        return new Color(App.canvas().getPixel(x, y));
    }

    static Color swatch(Class<? extends Group> palette, int i) throws Exception {
        // The exact class match keeps RecentPalette, a PencilPalette subclass, from being found as
        // a second PencilPalette.
        return App.find(palette, p -> p.getClass() == palette).getChildren().get(i).getColor();
    }

    @Test
    void aPickedBrushShowsOnTheButtonAndSurvivesARestart() throws Exception {
        App.click(App.find(BrushButton.class));
        App.waitFor(0.3f);
        // The icon is matched by identity with the tools' brush icon 5, which the button's up
        // style must then show and the data access must store.
        App.click(App.find(Image.class, i -> i.getDrawable() == DoodleMagicPen.getTools().getBrushIcon(5)));
        assertSame(DoodleMagicPen.getTools().getBrushIcon(5), App.find(BrushButton.class).getStyle().up);
        assertEquals(5, DoodleMagicPen.getDataAccess().getBrushId());

        App.restart();
        App.click(App.button("new"));
        assertSame(DoodleMagicPen.getTools().getBrushIcon(5), App.find(BrushButton.class).getStyle().up);
    }

    @Test
    void eachPaletteSetsTheColourAndTheChoiceSurvivesARestart() throws Exception {
        NextPaletteButton strip = App.find(NextPaletteButton.class);
        // The strip's first child opens the HSV chooser, whose first child is taken as the hue
        // bar.
        App.click(strip.getChildren().get(0));
        Actor hueBar = App.find(HSVChooser.class).getChildren().get(0);
        // Dragging from near the left end to a third of the bar's width should give hue 120 on a 0
        // to 360 bar: 360 / 3 = 120, checked within 5 degrees.
        Vector2 start = App.at(hueBar, 2, hueBar.getHeight() / 2), third = App.at(hueBar, hueBar.getWidth() / 3, hueBar.getHeight() / 2);
        App.drag(start.x, start.y, (start.x + third.x) / 2, start.y, third.x, third.y);
        // toHsv puts the hue in degrees at index 0.
        float[] hsv = new Color(DoodleMagicPen.getDataAccess().getFinalColor()).toHsv(new float[3]);
        assertEquals(120, hsv[0], 5);
        assertEquals(120, stroke(200, 200).toHsv(new float[3])[0], 5);

        App.click(strip.getChildren().get(1));
        Color pencil = swatch(PencilPalette.class, 7);
        App.click(App.find(PencilPalette.class, p -> p.getClass() == PencilPalette.class).getChildren().get(7));
        assertColor(pencil, stroke(400, 200));

        App.click(strip.getChildren().get(2));
        // The recent palette stays the attached one after a restart, so the chosen panel is stored
        // along with the final colour.
        assertTrue(App.call(() -> App.find(RecentPalette.class).hasParent()));
        App.restart();
        newDrawing();
        assertTrue(App.call(() -> App.find(RecentPalette.class).hasParent()));
        assertEquals(Color.rgba8888(pencil), DoodleMagicPen.getDataAccess().getFinalColor());
        assertColor(pencil, stroke(600, 200));
    }

    @Test
    void recentColoursComeFirstWithoutRepeatsAlsoAfterARestart() throws Exception {
        NextPaletteButton strip = App.find(NextPaletteButton.class);
        App.click(strip.getChildren().get(1));
        Group pencils = App.find(PencilPalette.class, p -> p.getClass() == PencilPalette.class);
        // Colour 3 once, colour 7 twice, then colour 3 again: the recent list should hold 3 then
        // 7, two entries, since a repeat only moves to the front.
        App.click(pencils.getChildren().get(3));
        stroke(200, 200);
        App.click(pencils.getChildren().get(7));
        stroke(300, 200);
        stroke(350, 200);
        App.click(pencils.getChildren().get(3));
        stroke(400, 200);

        App.click(strip.getChildren().get(2));
        assertEquals(2, App.find(RecentPalette.class).getChildren().size);
        assertColor(pencils.getChildren().get(3).getColor(), swatch(RecentPalette.class, 0));
        assertColor(pencils.getChildren().get(7).getColor(), swatch(RecentPalette.class, 1));

        // pencils belongs to the program before the restart; only its swatch colours are read from
        // here on.
        App.restart();
        App.click(App.button("new"));
        assertEquals(2, App.find(RecentPalette.class).getChildren().size);
        assertColor(pencils.getChildren().get(3).getColor(), swatch(RecentPalette.class, 0));
        // Picking colour 7 from the recent panel and drawing with it moves it to the front while
        // the count stays at 2.
        App.click(App.find(RecentPalette.class).getChildren().get(1));
        assertEquals(Color.rgba8888(pencils.getChildren().get(7).getColor()), DoodleMagicPen.getDataAccess().getFinalColor());
        stroke(500, 200);
        assertEquals(2, App.find(RecentPalette.class).getChildren().size);
        assertEquals(pencils.getChildren().get(7).getColor(), swatch(RecentPalette.class, 0));
    }
}
