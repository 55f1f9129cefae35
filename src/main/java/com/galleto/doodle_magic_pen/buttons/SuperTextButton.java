/*
 * Abstract text button whose font is generated from a FreeType file at construction, optionally
 * backed by two atlas regions, and which forwards every completed click to onClick. The main
 * constructor builds the style through getImageButtonStyle inside the superclass call, then loads
 * the atlas only when a file is given. The two shorter constructors reuse the text as the
 * character set, and the last one also skips images. Each instance owns its generated font and
 * frees it in dispose.
 */
package com.galleto.doodle_magic_pen.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.galleto.doodle_magic_pen.DoodleMagicPen;
import com.galleto.doodle_magic_pen.other.MyAssetManager;

abstract public class SuperTextButton extends TextButton implements
    Disposable {

  public SuperTextButton(
      String fontFile,
      String characters,
      String text,
      String file,
      String regionNameUp,
      String regionNameDown,
      int size, Color color,
      Color borderColor,
      float borderSize) {

    // The style is built in the argument expression because the superclass call has to come first.
    super(text, getImageButtonStyle(fontFile, characters, size, color, borderColor, borderSize));
    // With a null file the button gets no background drawables and shows text only; the region
    // names are then ignored.
    if(file != null) {
      MyAssetManager assetManager = DoodleMagicPen.getMyAssetManager();
      assetManager.load(file, TextureAtlas.class);
      assetManager.finishLoadingAsset(file);
      TextureAtlas atlas = assetManager.get(file,
          TextureAtlas.class);
      TextureRegionDrawable regionUp = new TextureRegionDrawable(atlas.findRegion(
          regionNameUp));
      TextureRegionDrawable regionDown = new TextureRegionDrawable(atlas.findRegion(
          regionNameDown));
      getStyle().up = regionUp;
      // The second region is assigned to over, the style's hover drawable.
      getStyle().over = regionDown;
    }

    addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event,
          float x, float y) {
        super.clicked(event, x, y);
        onClick();
      }
    });
  }

  public SuperTextButton(
      String fontFile,
      String text,
      String file,
      String regionNameUp,
      String regionNameDown,
      int size, Color color, Color borderColor,
      float borderSize) {

    // Uses text as both the displayed string and the font character set, so only its glyphs are
    // generated.
    this(
        fontFile,
        text,
        text,
        file,
        regionNameUp,
        regionNameDown,
        size,
        color,
        borderColor,
        borderSize);
  }

  public SuperTextButton(
      String fontFile,
      String text,
      int size,
      Color color,
      Color borderColor,
      float borderSize) {

    this(
        fontFile,
        text,
        text,
        null,
        null,
        null,
        size,
        color,
        borderColor,
        borderSize);
  }

  abstract public void onClick();

  /**
   * Returns an ImageTextButtonStyle, which TextButton accepts because it is a subclass of
   * TextButtonStyle; only the font is filled in here.
   */
  public static ImageTextButton.ImageTextButtonStyle getImageButtonStyle(
      String fontFile,
      String characters,
      int size,
      Color color,
      Color borderColor,
      float borderSize) {

    ImageTextButton.ImageTextButtonStyle style = new ImageTextButton.ImageTextButtonStyle();
    MyAssetManager assetManager = DoodleMagicPen.getMyAssetManager();
    assetManager.load(fontFile, FreeTypeFontGenerator.class);
    assetManager.finishLoadingAsset(fontFile);
    FreeTypeFontGenerator generator = assetManager.get(fontFile, FreeTypeFontGenerator.class);
    FreeTypeFontGenerator.FreeTypeFontParameter parameters = new FreeTypeFontGenerator.FreeTypeFontParameter();

    parameters.characters = characters;

    parameters.size = size;
    parameters.color = color;

    // Only a positive border size applies the border, so zero or negative sizes draw none and the
    // border colour is then unused.
    if(borderSize > 0) {
      parameters.borderColor = borderColor;
      parameters.borderWidth = borderSize;
    }

    parameters.minFilter = Texture.TextureFilter.Linear;
    parameters.magFilter = Texture.TextureFilter.Linear;
    style.font = generator.generateFont(parameters);
    return style;

  }

  @Override
  public void dispose() {
    getStyle().font.dispose();
  }
}
