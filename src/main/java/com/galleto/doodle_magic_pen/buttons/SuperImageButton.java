/*
 * Base for image buttons drawn from two atlas regions, one shown at rest and one while pressed.
 * The constructor loads the atlas synchronously, builds the style, sizes the button and routes
 * every completed click to the subclass's onClick.
 */
package com.galleto.doodle_magic_pen.buttons;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.galleto.doodle_magic_pen.DoodleMagicPen;
import com.galleto.doodle_magic_pen.other.MyAssetManager;

abstract public class SuperImageButton extends ImageButton {
  /**
   * Kept so that cancel reaches the same listener that drives onClick.
   */
  private final ClickListener clickListener;

  public SuperImageButton(String file, String regionNameUp, String regionNameDown, float width, float height) {
    super(new ImageButtonStyle());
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
    getStyle().down = regionDown;
    clickListener = new ClickListener() {
    @Override
      public void clicked(InputEvent event,
          float x, float y) {
        super.clicked(event, x, y);
        onClick();
      }
    };
    addListener(clickListener);
    setSize(width, height);
  }

  /**
   * Drops the press currently being tracked, so releasing the pointer afterward does not count as
   * a click and onClick is not called.
   */
  public void cancel() {
    clickListener.cancel();
  }

  abstract public void onClick();

}
