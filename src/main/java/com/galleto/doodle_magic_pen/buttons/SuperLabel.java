/*
 * Label whose font is generated at construction from a FreeType font file, holding only the glyphs
 * of the label's own text at the requested pixel size, colour and optional border. Each instance
 * owns its generated font, so dispose must be called when the label is no longer used.
 */
package com.galleto.doodle_magic_pen.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Disposable;
import com.galleto.doodle_magic_pen.DoodleMagicPen;
import com.galleto.doodle_magic_pen.other.MyAssetManager;

public class SuperLabel extends Label implements Disposable {
    public SuperLabel(
            String fontFile,
            String characters,
            int size,
            Color color,
            Color borderColor,
            float borderSize) {

        // The text doubles as the font's character set, so later text with other characters would
        // have no glyphs for them.
        super(characters, getLabelStyle(fontFile, characters, size, color, borderColor, borderSize));

    }

    public static LabelStyle getLabelStyle(
            String fontFile,
            String characters,
            int size,
            Color color,
            Color borderColor,
            float borderSize) {

        LabelStyle labelStyle = new LabelStyle();
        // White leaves the generated glyph colour unchanged, because the colour is baked in
        // through parameters.color.
        labelStyle.fontColor = Color.WHITE;
        MyAssetManager assetManager = DoodleMagicPen.getMyAssetManager();

        assetManager.load(fontFile, FreeTypeFontGenerator.class);
        assetManager.finishLoadingAsset(fontFile);
        FreeTypeFontGenerator generator = assetManager.get(fontFile, FreeTypeFontGenerator.class);
        FreeTypeFontGenerator.FreeTypeFontParameter parameters = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameters.characters = characters;
        parameters.size = size;
        parameters.color = color;

        // A zero border size skips both border settings, so callers may pass a null border colour
        // with size 0, as SettingsChooser does.
        if(borderSize != 0) {
            parameters.borderColor = borderColor;
            parameters.borderWidth = borderSize;
        }

        // Linear filtering smooths the glyphs when the label is drawn scaled.
        parameters.minFilter = Texture.TextureFilter.Linear;
        parameters.magFilter = Texture.TextureFilter.Linear;

        labelStyle.font = generator.generateFont(parameters);

        return labelStyle;
    }


    @Override
    public void dispose() {
        getStyle().font.dispose();
    }
}
