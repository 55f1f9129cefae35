/*
 * Builds the brush settings panel that sits just above the editing toolbar. It holds a row of four
 * brush mode buttons, a separator line, rainbow and glow checkboxes, a close button and a
 * full-width background. Every control writes straight into the shared tools object from
 * DoodleMagicPen, so the panel keeps no selection state of its own beyond which images are
 * attached. The constructor lays items out from bottom to top, each Y derived from the one below,
 * and only then sets the group height, which the close button position and the background size
 * read. Fonts generated for its labels are released in dispose, and the close button hands removal
 * back to the owning SettingsButton.
 */
package com.galleto.doodle_magic_pen.buttons;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.galleto.doodle_magic_pen.DoodleMagicPen;
import com.galleto.doodle_magic_pen.brushes.Tools;
import com.galleto.doodle_magic_pen.other.MyAssetManager;
import com.galleto.doodle_magic_pen.screens.EditingScreen;

public class SettingsChooser extends Group implements Disposable {
    /**
     * Holds the caption labels made by addSettingsButto so dispose can free their generated fonts;
     * the rainbow and glow labels are kept in their own fields instead.
     */
    private final Array<Disposable> disposables = new Array<>();
    /**
     * Owner of this panel; the close button calls back into it to remove the panel.
     */
    private final SettingsButton settingsButton;
    /**
     * Single highlight image shared by all brush buttons: clicking a button moves this image
     * behind that button rather than creating a new one.
     */
    private final Image selectionIndicator;
    private final SuperLabel rainbowLabel;
    private final SuperLabel glowLabel;

    // constructor
    SettingsChooser(SettingsButton settingsButton) {
        this.settingsButton = settingsButton;

        // all measurements
        float brushSettingsButtonSize = EditingScreen.UNIT_WIDTH * .8f;
        // All sizes scale with EditingScreen.UNIT_WIDTH; with a unit of 10, brush buttons are 8
        // wide, padding is 2, checkboxes are sized from 10 and the separator is 0.4 high.
        float padding = EditingScreen.UNIT_WIDTH * .2f;
        float checkBoxSize = EditingScreen.UNIT_WIDTH * 1f;
        float separatorLineHeight = EditingScreen.UNIT_WIDTH * 0.04f;
        float lowerTraySize = EditingScreen.toolBarHeight * .5f;

        MyAssetManager assetManager = DoodleMagicPen.getMyAssetManager();
        assetManager.load("buttons/buttons.atlas", TextureAtlas.class);
        // finishLoadingAsset blocks until the atlas is ready, so the get calls below can read it
        // at once.
        assetManager.finishLoadingAsset("buttons/buttons.atlas");

        // Puts an image to show selection behind the selected brush
        selectionIndicator = new Image(new TextureRegionDrawable(assetManager.get("buttons/buttons.atlas", TextureAtlas.class).findRegion("selected")));
        selectionIndicator.setSize(brushSettingsButtonSize, brushSettingsButtonSize);
        // Starting spot only; the addSettingsButto call whose id matches brushSettings moves it
        // onto that button.
        selectionIndicator.setPosition(padding, padding);
        addActor(selectionIndicator);

        // selects the first brush setting (mandala16)
        DoodleMagicPen.getTools().brushSettings = Tools.BRUSH_MANDALA_16;

        TextureAtlas atlas = assetManager.get("buttons/buttons.atlas", TextureAtlas.class);

        // Y of the separator line, above the brush settings buttons
        float brushSettingsButtonY = brushSettingsButtonSize + padding * 6f;
        // brushSettings was just forced to BRUSH_MANDALA_16, so only this first call matches it
        // and moves the selection indicator; the other calls only add their buttons. The second
        // argument is the column index, 0 to 3.
        addSettingsButto(Tools.BRUSH_MANDALA_16, 0, brushSettingsButtonSize, padding, assetManager, atlas);
        addSettingsButto(Tools.BRUSH_MANDALA_8, 1, brushSettingsButtonSize, padding, assetManager, atlas);
        addSettingsButto(Tools.BRUSH_SYMMETRIC, 2, brushSettingsButtonSize, padding, assetManager, atlas);
        addSettingsButto(Tools.BRUSH_NORMAL, 3, brushSettingsButtonSize, padding, assetManager, atlas);

        // add a line as the divider between brush settings buttons and the checkbox buttons
        assetManager.load("themes/theme.png", Texture.class);
        assetManager.finishLoadingAsset("themes/theme.png");
        TextureRegion textureRegion = new TextureRegion(assetManager.get("themes/theme.png", Texture.class));

        // sets the color of the line
        textureRegion.setRegion(3, 0, 1, 1);
        Image separatorLine = new Image(textureRegion);
        // Stretched across the full screen width, the same width the background gets at the end.
        separatorLine.setWidth(Gdx.graphics.getWidth());
        separatorLine.setHeight(separatorLineHeight);

        // Brush buttons sit at 4 * padding with height size, so a line at size + 6 * padding
        // leaves 2 * padding above them; with padding 2 and size 8, the buttons span Y 8 to 16 and
        // the line sits at 20.
        separatorLine.setY(brushSettingsButtonY);
        addActor(separatorLine);

        // Checkbox rows start 2 * padding plus the line height above the separator; continuing the
        // example, 20 + 4 + 0.4 gives 24.4.
        float checkBoxY = brushSettingsButtonY + (padding * 2f
                + separatorLineHeight);

        // gets a font and uses it to add a label
        String localizedString = DoodleMagicPen.getLocalizer().getLocalizedString("rainbow");
        String fontFile = DoodleMagicPen.getLocalizer().getFontFIle();

        // The label's own text is also the font's character set, so its font holds only these
        // glyphs; the size truncates to an int, so 0.6 of a 10-unit checkbox gives 6.
        rainbowLabel = new SuperLabel(fontFile, localizedString, (int) (checkBoxSize * .6f), new Color(0xfff70bfc), null, 0f);
        // A zero width with right alignment makes the text end at the label's X, so the text grows
        // leftward from checkBoxSize * 5 and never runs into the checkbox to its right, whatever
        // the localized length.
        rainbowLabel.setWidth(0f);
        rainbowLabel.setAlignment(Align.right);
        rainbowLabel.setPosition(checkBoxSize * 5f, checkBoxY);
        addActor(rainbowLabel);

        // add a checkbox
        Image rainbowCheckbox = new Image(new TextureRegionDrawable(atlas.findRegion("checkbox")));
        Image rainbowCheckboxOn = new Image(new TextureRegionDrawable(atlas.findRegion("checkbox_on")));
        rainbowCheckbox.setSize(checkBoxSize * .8f, checkBoxSize * .8f);

        // Offset by padding from the label's anchor so the box sits just right of the text, at the
        // same Y.
        rainbowCheckbox.setPosition(rainbowLabel.getX() + padding,
                rainbowLabel.getY()
                );
        // The on image copies the off image's size and position, so swapping the two looks like
        // one checkbox changing state.
        rainbowCheckboxOn.setSize(rainbowCheckbox.getWidth(), rainbowCheckbox.getHeight());
        rainbowCheckboxOn.setPosition(rainbowCheckbox.getX(), rainbowCheckbox.getY());

        // shows the checkbox matching the current rainbow state
        if(DoodleMagicPen.getTools().rainbow) {
            addActor(rainbowCheckboxOn);
        }
        else {
            addActor(rainbowCheckbox);
        }
        // Each listener swaps its own image out for its partner and updates the shared flag, so
        // exactly one image of the pair is attached at a time and the next click lands on the
        // other listener.
        rainbowCheckbox.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                rainbowCheckbox.remove();
                addActor(rainbowCheckboxOn);
                DoodleMagicPen.getTools().rainbow = true;
            }
        });
        rainbowCheckboxOn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                rainbowCheckboxOn.remove();
                addActor(rainbowCheckbox);
                DoodleMagicPen.getTools().rainbow = false;
            }
        });

        // position of the glow row
        checkBoxY += 2f * padding + checkBoxSize * .6f;

        // Continuing the example, the glow row sits at 24.4 + 4 + 6 = 34.4, one label size plus 2
        // * padding above the rainbow row.
        localizedString = DoodleMagicPen.getLocalizer().getLocalizedString("glow");
        glowLabel = new SuperLabel(fontFile, localizedString, (int)(checkBoxSize * .6f),
                new Color(0xfff70bfc), null, 0f);
        glowLabel.setWidth(0f);
        glowLabel.setAlignment(Align.right);
        glowLabel.setPosition(checkBoxSize * 5f, checkBoxY);
        addActor(glowLabel);

        Image glowCheckbox = new Image(new TextureRegionDrawable(atlas.findRegion(
                "checkbox")));
        Image glowCheckboxOn = new Image(new TextureRegionDrawable(atlas.findRegion(
                "checkbox_on")));
        glowCheckbox.setSize(checkBoxSize * .8f, checkBoxSize * .8f);
        glowCheckbox.setPosition(glowLabel.getX() + padding,
                glowLabel.getY());

        glowCheckboxOn.setSize(glowCheckbox.getWidth(), glowCheckbox.getHeight());
        glowCheckboxOn.setPosition(glowCheckbox.getX(), glowCheckbox.getY());
        // Same pairing as the rainbow checkbox, driven by the shared glow flag instead.
        if (DoodleMagicPen.getTools().glow) {
            addActor(glowCheckboxOn);
        }
        else {
            addActor(glowCheckbox);
        }
        glowCheckbox.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                glowCheckbox.remove();
                addActor(glowCheckboxOn);
                DoodleMagicPen.getTools().glow = true;
            }
        });
        glowCheckboxOn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                glowCheckboxOn.remove();
                addActor(glowCheckbox);
                DoodleMagicPen.getTools().glow = false;

            }
        });

        // The panel's origin is the top of the toolbar, so every child coordinate above is
        // measured from there.
        setPosition(0, EditingScreen.toolBarY + EditingScreen
                .toolBarHeight);
        // Height covers the glow row plus padding and a lower tray of half the toolbar height;
        // with the example numbers and a toolbar 40 high this is 34.4 + 8 + 20 = 62.4. It must be
        // set before the close button and background, which read getHeight.
        setHeight(checkBoxY + (checkBoxSize * .6f + padding) + lowerTraySize);

        // closing button
        SuperImageButton close = new SuperImageButton("buttons/buttons.atlas", "close", "close_on", EditingScreen
                .toolBarHeight, EditingScreen
                .toolBarHeight) {
            @Override
            public void onClick() {
                // Removal is left to the owning SettingsButton stored by the constructor.
                SettingsChooser.this.settingsButton.removeSettingsChooser();
            }
        };

        // Anchored to the panel's top right corner using the height just set.
        close.setPosition(Gdx.graphics.getWidth() - close.getWidth(), getHeight() - close.getHeight());
        addActor(close);

        TextureRegion backgroundRegion = new TextureRegion(assetManager.get("themes/theme.png", Texture.class));
        // background color taken from the theme texture
        backgroundRegion.setRegion(0, 0, 1, 1);

        Image theme = new Image(backgroundRegion);
        theme.setSize(Gdx.graphics.getWidth(), getHeight());
        // Inserted at index 0 so it is drawn first, behind every control added earlier.
        addActorAt(0, theme);
    }

    /**
     * Creates one brush mode button with its localized caption underneath. The id picks both the
     * atlas region and the localizer key, and any id other than BRUSH_MANDALA_16, BRUSH_MANDALA_8
     * or BRUSH_SYMMETRIC falls to the normal brush. The click listener captures id, so a click
     * writes that mode to the shared tools and moves selectionIndicator behind this button.
     */
    private void addSettingsButto(
            final int id,
            int horTrans,
            float brushSettingsButtonSize,
            float padding,
            MyAssetManager assetManager,
            TextureAtlas atlas) {

        TextureAtlas.AtlasRegion region;
        String key;
        switch (id) {
            case Tools.BRUSH_MANDALA_16:
                key = "mandala16";
                region = atlas.findRegion("brush_settings_mandala16");
                break;
            case Tools.BRUSH_MANDALA_8:
                key = "mandala8";
                region = atlas.findRegion("brush_settings_mandala8");
                break;
            case Tools.BRUSH_SYMMETRIC:
                key = "symmetric";
                region = atlas.findRegion("brush_settings_symmetric");
                break;
            default:
                key = "normal";
                region = atlas.findRegion("brush_settings_normal");
                break;
        }

        final Image settingsImageButton = new Image(new TextureRegionDrawable(region));
        settingsImageButton.setSize(brushSettingsButtonSize, brushSettingsButtonSize);
        // Columns step by 3 * padding + size from a 3 * padding margin; with padding 2 and size 8,
        // columns 0 to 3 start at X 6, 20, 34 and 48, all at Y 8.
        settingsImageButton.setPosition(3*padding + horTrans * (3*padding + brushSettingsButtonSize), 4f * padding);
        settingsImageButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                selectionIndicator.setPosition(settingsImageButton.getX(), settingsImageButton.getY());
                DoodleMagicPen.getTools().brushSettings = id;

            }
        });

        // Puts the indicator on this button when it matches the current mode, so the first
        // highlight follows brushSettings.
        if (id == DoodleMagicPen.getTools().brushSettings) {
            selectionIndicator.setPosition(settingsImageButton.getX(), settingsImageButton.getY());
        }
        addActor(settingsImageButton);

// This block shows the name of the brush type under each brush button
        String fontFile = DoodleMagicPen.getLocalizer().getFontFIle();
        String caption = DoodleMagicPen.getLocalizer().getLocalizedString(key);
        SuperLabel nameLabel = new SuperLabel(fontFile, caption, (int)(1.5f
                * padding), new Color(0xfff70bfc), null, 0f);
        nameLabel.setWidth(0f);
        nameLabel.setAlignment(Align.center);

        // A zero-width, centre-aligned label anchored at the button's midpoint X centres the
        // caption under the button; at 1.8 * padding it sits below the button's bottom edge at 4 *
        // padding. The font size is 1.5 * padding truncated, so padding 2 gives 3.
        nameLabel.setPosition(settingsImageButton.getX() + settingsImageButton.getWidth() * .5f, padding
                * 1.8f);
        // Registered for disposal because each caption generates its own font.
        disposables.add(nameLabel);
        addActor(nameLabel);

    }

    @Override
    public void dispose() {
        // Frees the fonts generated for both checkbox labels and every brush caption.
        rainbowLabel.dispose();
        glowLabel.dispose();
        for(Disposable disposable : disposables) {
            disposable.dispose();
        }
    }
}
