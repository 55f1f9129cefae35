/*
 * Builds the panel shown above the toolbar for choosing a brush. It holds a scrolling grid of
 * brush icons with a selection frame, a divider notch, opacity and size sliders with labels, a
 * live size preview, a close button and a plain backdrop. Clicking an icon picks that brush
 * through the tools object, using the current opacity, then tells the owning brush button.
 * Pressing or dragging a slider moves its pointer and recomputes the value. Only releasing it
 * pushes the opacity or size to the tools. The opacity and size fields are shared by the
 * listeners, the reset methods and the getters.
 */
package com.galleto.doodle_magic_pen.buttons;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.galleto.doodle_magic_pen.DoodleMagicPen;
import com.galleto.doodle_magic_pen.other.MyAssetManager;
import com.galleto.doodle_magic_pen.other.Util;
import com.galleto.doodle_magic_pen.screens.EditingScreen;

public class BrushChooser extends Group implements Disposable {

    /**
     * Slider value from 0.05 at the left end to 1 at the right end; brush clicks read it when
     * picking a brush.
     */
    private float opacity = 1;
    /**
     * Size multiplier from 0.2 at the left end to 5 at the right end; it stays 1 until the size
     * slider is first moved or reset.
     */
    private float size = 1;

    private final BrushButton brushButton;

    private final Image selectionIndicator;
    private final Image opacityPointer;
    private final float opacityPointerMinX;
    private final float opacityPointerMaxX;
    private final SuperLabel opacityLabel;
    private final SuperLabel opacityValLabel;
    private final Image sizePointer;
    private final float sizePointerMinX;
    private final float sizePointerMaxX;
    /**
     * sizeM and sizeC are the slope and intercept of the linear map from pointer x to size, fixed
     * once the bar is laid out.
     */
    private final float sizeM;
    private final float sizeC;
    private final SuperLabel sizeLabel;
    private final Image brushSizeIndicator;
    private final float brushSizeIndicatorX;
    private final float brushSizeIndicatorY;

    BrushChooser(BrushButton brushButton, float height) {
        this.brushButton = brushButton;
        //brushes
        float brushIconSize = EditingScreen.UNIT_WIDTH * 0.8f;
        float screenWidth = Gdx.graphics.getWidth();
        // Whole icons that fit across the screen, truncated: a 1080-wide screen with 100-wide
        // icons gives 10 columns, and the 80 left over is split into two margins of 40.
        int columns = (int) (screenWidth / (brushIconSize));
        float brushVerticalGap = Gdx.graphics.getWidth() * 0.02f;
        float bsRemainder = screenWidth - columns * brushIconSize;
        float brushHorizontalMargin = bsRemainder * .5f;
        float slidersHeight = EditingScreen.UNIT_WIDTH * 0.8f;
        float notchHeight = EditingScreen.UNIT_WIDTH * 0.04f;// height for the divider notch fallow with slider with no space between them
        float sliderBarBottomGap = EditingScreen.toolBarHeight * 0.5f;// must be >= 0 for touch space for sliders not overlapping
        float iconMargin = brushIconSize * 0.1f;

        Group brushesGroup = new Group();

        MyAssetManager myAssetManager = DoodleMagicPen.getMyAssetManager();
        // finishLoadingAsset blocks until the atlas is loaded, so the synchronous get calls below
        // can use it.
        myAssetManager.load("buttons/buttons.atlas", TextureAtlas.class);
        myAssetManager.finishLoadingAsset("buttons/buttons.atlas");
        selectionIndicator = new Image(new TextureRegionDrawable(myAssetManager.get("buttons/buttons.atlas", TextureAtlas.class).findRegion("selected")));
        selectionIndicator.setSize(brushIconSize, brushIconSize);
        selectionIndicator.setPosition(brushHorizontalMargin, brushVerticalGap);
        brushesGroup.addActor(selectionIndicator);
        int selectedBrushId = DoodleMagicPen.getDataAccess().getBrushId();
        // Y of the top row, so that brush 0 sits at the top: with 23 brushes and 10 columns, (22 -
        // 2) / 10 = 2 rows above row 0, so rowZeroY = 2 * 100 = 200.
        float rowZeroY = (((DoodleMagicPen.getTools().brushCount - 1) - ((DoodleMagicPen.getTools().brushCount - 1) % columns)) / columns) * brushIconSize;
        for (int i = 0; i < DoodleMagicPen.getTools().brushCount; i++) {
            int column = i % columns;
            int row = (i - column) / columns;

            float x = column * brushIconSize;
            // Rows grow downward from rowZeroY: with 10 columns, brush 13 is column 3, row 1,
            // placed at x 300, y 100 before margins.
            float y = rowZeroY - row * brushIconSize;
            final Image brushImageButton = new Image(DoodleMagicPen.getTools().getBrushIcon(i));
            brushImageButton.setSize(brushIconSize, brushIconSize);
            brushImageButton.setPosition(x + brushHorizontalMargin, y + brushVerticalGap);
            brushesGroup.addActor(brushImageButton);

            // Copies the loop index into a final local so that each listener keeps its own brush
            // index.
            final int selectedBrush = i;
            brushImageButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // Uses the opacity the slider holds at click time, not the value it had when
                    // the panel was built.
                    DoodleMagicPen.getTools().setPickedToolToBrush(selectedBrush, opacity);
                    selectionIndicator.setPosition(brushImageButton.getX(),
                            brushImageButton.getY());
                    BrushChooser.this.brushButton.onBrushChoosed();
                }
            });
            // Moves the frame onto the brush id the data access returns, so the stored choice is
            // shown on open.
            if (i == selectedBrushId) {
                selectionIndicator.setPosition(brushImageButton.getX(), brushImageButton
                        .getY());
            }
        }
        // Applies the stored brush as soon as the panel is built, with the opacity field's
        // starting value of 1.
        DoodleMagicPen.getTools().setPickedToolToBrush(selectedBrushId, opacity);

        // The full grid height plus a gap above and below; this is the height the scroll pane
        // scrolls over.
        float brushesGroupHeight = rowZeroY + brushIconSize + brushVerticalGap * 2;
        float brushListHeight = height - slidersHeight * 2 - notchHeight - iconMargin - sliderBarBottomGap;
        // Visible height is the space left after the sliders, rounded down to whole icons, plus a
        // gap and half an icon, capped at the full grid. For example, 350 left with 100-wide icons
        // gives 300 + gap + 50.
        float scrollingPaneHeight = Math.min(brushVerticalGap + (brushListHeight - brushListHeight % (brushIconSize)) + brushIconSize * 0.5f, brushesGroupHeight);

        ScrollPane brushes = Util.genScrollPane(brushesGroup, 0, null, screenWidth, scrollingPaneHeight, brushesGroupHeight, true);
        brushes.layout();
        addActor(brushes);


        // notch
        myAssetManager.load("themes/theme.png", Texture.class);
        myAssetManager.finishLoadingAsset("themes/theme.png");
        TextureRegion notchImage = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
        // A single pixel of the theme texture, stretched below into a full-width strip.
        notchImage.setRegion(3, 0, 1, 1);
        Image notch = new Image(notchImage);
        notch.setWidth(Gdx.graphics.getWidth());
        notch.setHeight(notchHeight);
        // Sits directly on top of the scroll pane, under the sliders.
        notch.setY(scrollingPaneHeight);
        addActor(notch);


        float sliderListY = scrollingPaneHeight + EditingScreen.UNIT_WIDTH * .3f;
        float colorSliderBarWidth = Gdx.graphics.getWidth() * .5f;
        colorSliderBarWidth = Math.min(colorSliderBarWidth, EditingScreen.UNIT_WIDTH * 5);
        float colorSlidersBarHorizontalMargin = EditingScreen.UNIT_WIDTH * .5f;
        float colorSliderBarVerticalMargin = EditingScreen.UNIT_WIDTH * .2f;


        Group opacityBar = new Group();
        opacityBar.setSize(colorSliderBarWidth, slidersHeight);

        Image opacitybar = new Image(new TextureRegionDrawable(myAssetManager.get("buttons/buttons.atlas", TextureAtlas.class).findRegion("opacity_bar")));
        opacitybar.setSize(colorSliderBarWidth - colorSlidersBarHorizontalMargin * 2,
                slidersHeight - colorSliderBarVerticalMargin * 2);
        opacitybar.setPosition(colorSlidersBarHorizontalMargin,
                colorSliderBarVerticalMargin * 2);
        opacityBar.addActor(opacitybar);

        opacityPointer = new Image(new TextureRegionDrawable(myAssetManager.get("buttons/buttons.atlas", TextureAtlas.class).findRegion("color_pointer")));
        opacityPointer.setSize(opacitybar.getHeight() * 0.5f, opacitybar.getHeight());
        opacityPointer.setY(opacitybar.getY());
        // Touches pass through the pointer to the bar group, whose listener receives x in the
        // group's local coordinates.
        opacityPointer.setTouchable(Touchable.disabled);
        opacityBar.addActor(opacityPointer);

        opacityPointerMinX = opacitybar.getX();
        // The pointer's x range is the span of the bar image in the same local coordinates that
        // the listener's x uses.
        opacityPointerMaxX = opacitybar.getX() + opacitybar.getWidth();

        // Right-aligned, with three slider heights of room to the right for the value label and
        // the size preview.
        opacityBar.setPosition(Gdx.graphics.getWidth() - colorSliderBarWidth - slidersHeight * 3, sliderListY);

        opacityBar.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                changeOpacityBar(x);
                // Returning true keeps this touch's drag and release events coming to this
                // listener.
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                changeOpacityBar(x);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                changeOpacityBar(x);
                // The tools are updated only on release; pressing and dragging change just the
                // pointer, the field and the label.
                changeOpacity();
            }
        });
        addActor(opacityBar);

        opacityLabel = new SuperLabel(DoodleMagicPen.getLocalizer().getFontFIle(), DoodleMagicPen.getLocalizer().getLocalizedString("opacity"), (int) (slidersHeight * 0.6f), new Color(0xfff70bfc), null, 0f);
        // With zero width and right alignment, the text ends at the bar's left edge and extends to
        // the left.
        opacityLabel.setWidth(0);
        opacityLabel.setAlignment(Align.right);
        opacityLabel.setPosition(opacityBar.getX(), opacityBar.getY() + colorSliderBarVerticalMargin * 1.8f);
        addActor(opacityLabel);

        opacityValLabel = new SuperLabel("lang/Parisish.ttf", "01234567890%abc", (int) (slidersHeight * 0.6f), new Color(0xfff70bfc), null, 0f);
        opacityValLabel.setWidth(0);
        opacityValLabel.setAlignment(Align.left);
        // Zero width with left alignment at the bar's right edge places the percentage just to the
        // right of the bar.
        opacityValLabel.setPosition(opacityBar.getX() + opacityBar.getWidth(), opacityBar.getY() + colorSliderBarVerticalMargin * 1.8f);
        // Matches the starting opacity of 1 until the slider first moves.
        opacityValLabel.setText("100%");
        addActor(opacityValLabel);


        //size bar

        float sizeBarY = sliderListY + slidersHeight + iconMargin;

        Group sizeBar = new Group();
        sizeBar.setSize(colorSliderBarWidth, slidersHeight);

        Image sizebar = new Image(new TextureRegionDrawable(myAssetManager.get("buttons/buttons.atlas", TextureAtlas.class).findRegion("size_bar")));
        sizebar.setSize(colorSliderBarWidth - colorSlidersBarHorizontalMargin * 2,
                slidersHeight - colorSliderBarVerticalMargin * 2);
        sizebar.setPosition(colorSlidersBarHorizontalMargin,
                colorSliderBarVerticalMargin * 2);
        sizeBar.addActor(sizebar);

        sizePointer = new Image(new TextureRegionDrawable(myAssetManager.get("buttons/buttons.atlas", TextureAtlas.class).findRegion("color_pointer")));
        sizePointer.setSize(sizebar.getHeight() * 0.5f, sizebar.getHeight());
        sizePointer.setY(sizebar.getY());
        sizePointer.setTouchable(Touchable.disabled);
        sizeBar.addActor(sizePointer);

        sizePointerMinX = sizebar.getX();
        sizePointerMaxX = sizebar.getX() + sizebar.getWidth();

        // Maps the right end to 5 and the left end to 5 - 4.8 = 0.2; with a 400-wide bar, sizeM =
        // 0.012.
        sizeM = 4.8f / (sizePointerMaxX - sizePointerMinX);
        sizeC = 5 - sizeM * sizePointerMaxX;

        sizeBar.setPosition(Gdx.graphics.getWidth() - colorSliderBarWidth - slidersHeight * 3, sizeBarY);

        sizeBar.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                changeSizeBar(x);
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                changeSizeBar(x);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                changeSizeBar(x);
                changeSize();
            }
        });
        addActor(sizeBar);

        sizeLabel = new SuperLabel(DoodleMagicPen.getLocalizer().getFontFIle(), DoodleMagicPen.getLocalizer().getLocalizedString("size"), (int) (slidersHeight * 0.6f), new Color(0xfff70bfc), null, 0f);
        sizeLabel.setWidth(0);
        sizeLabel.setAlignment(Align.right);
        sizeLabel.setPosition(sizeBar.getX(), sizeBar.getY() + colorSliderBarVerticalMargin * 1.8f);
        addActor(sizeLabel);

        brushSizeIndicator = new Image(new TextureRegionDrawable(myAssetManager.get("buttons/buttons.atlas", TextureAtlas.class).findRegion("brush_size_indicator")));
        brushSizeIndicator.setTouchable(Touchable.disabled);
        brushSizeIndicator.setColor(1, 1, 1, 0.8f);
        // Fixed centre of the size preview, just to the right of the size bar, about which the
        // preview is resized.
        brushSizeIndicatorX = sizeBar.getX() + sizeBar.getWidth() + colorSlidersBarHorizontalMargin;
        brushSizeIndicatorY = sizeBar.getY() + sizeBar.getHeight() * 0.5f + colorSliderBarVerticalMargin;
        // Placed at index 0 to sit behind the sliders; the backdrop is later inserted at index 0
        // as well and ends up behind the preview.
        addActorAt(0, brushSizeIndicator);


        setPosition(0, EditingScreen.toolBarY + EditingScreen.toolBarHeight);
        // Height reaches the top of the size bar plus the bottom gap; the close button and the
        // backdrop below read it, so they must come after this call.
        setHeight(sizeBarY + slidersHeight + sliderBarBottomGap);

        SuperImageButton close = new SuperImageButton("buttons/buttons.atlas", "close", "close_on", EditingScreen.toolBarHeight, EditingScreen.toolBarHeight) {
            @Override
            public void onClick() {
                BrushChooser.this.brushButton.removeBrushChooser();
            }
        };
        // Top-right corner of the panel.
        close.setPosition(Gdx.graphics.getWidth() - close.getWidth(), getHeight() - close.getHeight());
        addActor(close);

        TextureRegion brushPanelRegion = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
        // Another single theme pixel, stretched into the full-size backdrop.
        brushPanelRegion.setRegion(0, 0, 1, 1);
        Image brushPanel = new Image(brushPanelRegion);
        brushPanel.setSize(Gdx.graphics.getWidth(), getHeight());
        addActorAt(0, brushPanel);
    }

    /**
     * Moves the opacity pointer to the right end, so opacity becomes 1 and is pushed to the tools.
     * Only on the first call does it also reset the size.
     */
    public void resetOpacity() {
        changeOpacityBar(opacityPointerMaxX);
        changeOpacity();
        if (resetSizeNotCalled) {
            resetSize();
        }
    }

    /**
     * Guards resetSize so that it runs once over the panel's lifetime.
     */
    private boolean resetSizeNotCalled = true;

    private void resetSize() {
        resetSizeNotCalled = false;
        // Inverts the size map to find the x that gives size 1, then pushes that size to the
        // tools.
        changeSizeBar(((1 - sizeC) / sizeM));
        changeSize();
    }

    private void changeOpacityBar(float x) {
        // Clamps touches outside the bar to its ends, so opacity stays between 0.05 and 1.
        x = Math.min(Math.max(x, opacityPointerMinX), opacityPointerMaxX);
        opacityPointer.setX(x - opacityPointer.getWidth() * 0.5f);
        float m = (0.95f) / (opacityPointerMaxX - opacityPointerMinX);
        // Line through (max, 1) with slope 0.95 per bar width, so the left end gives 0.05.
        float c = 1 - opacityPointerMaxX * m;
        opacity = m * x + c;

        // Truncates rather than rounds: 0.999 shows as 99% and 0.05 as 5%.
        opacityValLabel.setText(((int) (opacity * 100)) + "%");
    }

    private void changeOpacity() {
        System.err.println("Brush opacity:::" + opacity);
        DoodleMagicPen.getTools().changeBrushOpacity(opacity);
    }

    public float getOpacity() {
        return opacity;
    }

    private void changeSizeBar(float x) {
        x = Math.min(Math.max(x, sizePointerMinX), sizePointerMaxX);
        // Centres the pointer image on the clamped touch x.
        sizePointer.setX(x - sizePointer.getWidth() * 0.5f);

        size = sizeM * x + sizeC;

        // The preview side is 2.5% of the width getEICWidth returns, scaled by size: 40 at size 1
        // and 200 at size 5 when that width is 1600.
        float s = DoodleMagicPen.getScreens().editingScreen.getEICWidth() * 0.025f * size;
        brushSizeIndicator.setSize(s, s);
        brushSizeIndicator.setPosition(brushSizeIndicatorX - brushSizeIndicator.getWidth() * 0.5f, brushSizeIndicatorY - brushSizeIndicator.getHeight() * 0.5f);
    }

    private void changeSize() {
        System.err.println("Brush size:::" + size);
        DoodleMagicPen.getTools().changeBrushSize();
    }

    public float getSize() {
        return size;
    }

    @Override
    public void dispose() {
        // Only the three labels are disposed here.
        opacityLabel.dispose();
        opacityValLabel.dispose();
        sizeLabel.dispose();
    }
}
