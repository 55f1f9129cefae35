package com.galleto.doodle_magic_pen.other;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.galleto.doodle_magic_pen.brushes.Tools;
import com.galleto.doodle_magic_pen.buttons.NextPaletteButton;

/**
 * The program's stored settings, in libGDX preferences.
 */
public class DataAccess {
    private final Preferences prefs = Gdx.app.getPreferences("doodle_magic_pen");

    public int getBrushId() {
        return prefs.getInteger("brush_id", 0);
    }

    public void setBrushId(int brushId) {
        prefs.putInteger("brush_id", brushId);
        prefs.flush();
    }

    /**
     * The last colour as an RGBA8888 int.
     */
    public int getFinalColor() {
        return prefs.getInteger("final_color", Color.rgba8888(Tools.DEFAULT_COLOR));
    }

    public void setFinalColor(int color) {
        prefs.putInteger("final_color", color);
        prefs.flush();
    }

    public int getPalette() {
        return prefs.getInteger("palette", NextPaletteButton.HSV_PALETTE_ID);
    }

    public void setPalette(int palette) {
        prefs.putInteger("palette", palette);
        prefs.flush();
    }

    /**
     * The recent palette's colours, newest first, as comma-separated RGBA8888 ints.
     */
    public String getRecentColors() {
        return prefs.getString("recent_colors", "");
    }

    public void setRecentColors(String colors) {
        prefs.putString("recent_colors", colors);
        prefs.flush();
    }

    public boolean isPremium() {
        return prefs.getBoolean("premium", false);
    }

    public void setToPremium() {
        prefs.putBoolean("premium", true);
        prefs.flush();
    }

    /**
     * A new id for a saved drawing each call; the counter is stored, so ids are never reused.
     */
    public long getImgNaming() {
        long id = prefs.getLong("img_naming", 0) + 1;
        prefs.putLong("img_naming", id);
        prefs.flush();
        return id;
    }
}
