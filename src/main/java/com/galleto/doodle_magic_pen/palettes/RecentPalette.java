package com.galleto.doodle_magic_pen.palettes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.IntArray;
import com.galleto.doodle_magic_pen.DoodleMagicPen;
import com.galleto.doodle_magic_pen.buttons.ColorIndicator;

/**
 * The colours last drawn with, newest first and without repeats, kept as RGBA8888 values and
 * stored through the data access.
 */
public class RecentPalette extends PencilPalette {

    private final IntArray colors = new IntArray();

    public RecentPalette(ColorIndicator colorIndicator, HSVChooser hsvChooser) {
        super(colorIndicator, hsvChooser);
        String stored = DoodleMagicPen.getDataAccess().getRecentColors();
        if (!stored.isEmpty()) {
            for (String value : stored.split(",")) {
                colors.add(Integer.parseInt(value));
            }
        }
        setColors();
    }

    /**
     * Puts the colour first. The value is copied, so later changes to the Color do not show here.
     */
    public void addColor(Color color) {
        if (color == null) {
            return;
        }
        int value = Color.rgba8888(color);
        colors.removeValue(value);
        colors.insert(0, value);
        colors.truncate(COLUMNS * ROWS);
    }

    public void setColors() {
        setSwatches(colors.toArray());
    }

    public void saveRecentColors() {
        DoodleMagicPen.getDataAccess().setRecentColors(colors.toString(","));
    }
}
