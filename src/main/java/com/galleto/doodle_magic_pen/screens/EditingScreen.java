/*
 * Builds and runs the drawing editor screen: a square canvas centred between a bottom toolbar and
 * a top bar, with undo, redo, brush, settings, colour palettes and next, save and clear buttons
 * wired to one shared EditingImage. Callers enter through a show overload, which records whether
 * the main or gallery screen opened the editor so goBack can return there. Saving goes through
 * save(next, directSave): it grabs the image pixmap, writes it as a PNG named by a numeric id,
 * then runs the continuation. By default the grab is posted to the render thread, the write runs
 * on a new thread and the continuation is posted back; pause instead does all three inline. While
 * attached, the saving, error and out-of-memory overlays block back navigation.
 */
package com.galleto.doodle_magic_pen.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.galleto.doodle_magic_pen.DoodleMagicPen;
import com.galleto.doodle_magic_pen.buttons.BrushButton;
import com.galleto.doodle_magic_pen.buttons.ClearButton;
import com.galleto.doodle_magic_pen.buttons.ColorIndicator;
import com.galleto.doodle_magic_pen.buttons.ColorPickerIndicator;
import com.galleto.doodle_magic_pen.buttons.NextPaletteButton;
import com.galleto.doodle_magic_pen.buttons.RedoButton;
import com.galleto.doodle_magic_pen.buttons.SaveButton;
import com.galleto.doodle_magic_pen.buttons.SettingsButton;
import com.galleto.doodle_magic_pen.buttons.SuperLabel;
import com.galleto.doodle_magic_pen.buttons.SuperTextButton;
import com.galleto.doodle_magic_pen.buttons.UndoButton;
import com.galleto.doodle_magic_pen.editor.EditingImage;
import com.galleto.doodle_magic_pen.other.MyAssetManager;
import com.galleto.doodle_magic_pen.other.NextGroup;
import com.galleto.doodle_magic_pen.palettes.HSVChooser;
import com.galleto.doodle_magic_pen.palettes.PencilPalette;
import com.galleto.doodle_magic_pen.palettes.RecentPalette;

public class EditingScreen extends SuperBackableScreen {

    /**
     * Relative folder for saved PNGs; the write task resolves it against external storage on
     * desktop and local storage on every other platform.
     */
    public static final String editableFolder = "doodle_magic_pen.editables";

    /**
     * Layout unit: the smaller of getdpc() and 11.5% of screen width, truncated by the int cast.
     * On a 1080-wide screen, 11.5% is 124.2; if getdpc() is larger, the unit is 124.
     */
    public static final float UNIT_WIDTH = (int) Math.min(DoodleMagicPen.getdpc(),
            Gdx.graphics.getWidth() * 0.115F);
    /**
     * Strip kept clear at the screen bottom, 48 units scaled by density; the last background added
     * in the constructor covers it.
     */
    public static final float gestureAvoidHeight = Gdx.graphics.getDensity() * 48;

    /**
     * The toolbar sits above the palette strip, which is toolBarY - gestureAvoidHeight tall, and
     * that strip sits above the gesture strip. With unit 124 and density 3, this is 2.2*124 + 144
     * = 416.8.
     */
    public static final float toolBarY = 2.2f * UNIT_WIDTH + gestureAvoidHeight;
    /**
     * With unit 124 this is 99.2; the top bar uses the same height.
     */
    public static final float toolBarHeight = 0.8f * UNIT_WIDTH;
    public static final float topBarHeight = toolBarHeight;

    /**
     * No-op continuation for saves that need nothing afterwards, used by the public save() and by
     * pause.
     */
    private final Runnable saveRunnable = new Runnable() {
        @Override
        public void run() {

        }
    };
    /**
     * Each overlay is built once by a gen method and then added to or removed from group;
     * hasParent() is how onBackPressed knows one is showing.
     */
    private Group savingOverlay;
    private SuperLabel savingLabel;
    private Group errorOverlay;
    private SuperLabel errorLabel;
    private Group outOfMemoryOverlay;
    private SuperLabel outOfMemoryLabel;
    private SuperTextButton outOfMemoryExitButton;
    /**
     * After show, at most one of mainScreen and galleryScreen is non-null, and goBack uses it to
     * choose the destination.
     */
    private MainScreen mainScreen;
    private GalleryScreen galleryScreen;
    /**
     * Id of the file being edited. When it is -1, the write task takes a fresh id from
     * getImgNaming on the first save and keeps it, so later saves overwrite the same PNG.
     */
    private long fileNameId;

    private final Group toolBar;
    private final Group topBar;

    private final UndoButton undoButton;
    private final ColorIndicator colorIndicater;
    private final RedoButton redoButton;
    private final BrushButton brushButton;
    private final SettingsButton settingsButton;
    private final HSVChooser hsvChooser;
    private final PencilPalette pencilPalette;
    public final RecentPalette recentPalette;
    private final NextPaletteButton nextPaletteButton;
    public final ColorPickerIndicator colorPickerIndicator;

    /**
     * Plain actor placed over the image inside imageG; it is handed to EditingImage and receives
     * scroll focus.
     */
    private final Actor touchableActor;
    final EditingImage image;

    private final NextGroup nextGroup;
    private final SuperTextButton nextButton;
    private final SaveButton saveButton;
    private final ClearButton clearButton;

    public EditingScreen() {
        MyAssetManager ast = DoodleMagicPen.getMyAssetManager();
        ast.load("themes/theme.png", Texture.class);
        ast.finishLoadingAsset("themes/theme.png");

        Group imageG = new Group();

        final float fromLeftRight = UNIT_WIDTH * .5f;
        // The drawing area spans from the toolbar top to the top bar bottom, and the canvas is the
        // largest square inset by half a unit on each side. For 1080x1920 with toolBarY 416.8 and
        // bar heights 99.2: area height = 1304.8, size = min(956, 1180.8) = 956, x = 62, y = 516 +
        // 174.4 = 690.4.
        float areaHeight = Gdx.graphics.getHeight() - toolBarY - toolBarHeight - topBarHeight;
        float areaWidth = Gdx.graphics.getWidth();
        float imageSize = Math.min(areaWidth - 2f * fromLeftRight, areaHeight - 2f * fromLeftRight);
        imageG.setSize(imageSize, imageSize);
        imageG.setPosition((Gdx.graphics.getWidth() - imageSize) * .5f, toolBarY + toolBarHeight + (areaHeight - imageSize) * .5f);

        // Each background stretches a single 1x1 pixel region of the theme texture; the region's x
        // coordinate selects which pixel is used.
        TextureRegion tr = new TextureRegion(ast.get("themes/theme.png", Texture.class));
        tr.setRegion(5, 0, 1, 1);
        Image fullBG = new Image(tr);
        fullBG.setSize(Gdx.graphics.getWidth(),
                Gdx.graphics.getHeight() - toolBarY - toolBarHeight - topBarHeight);
        fullBG.setPosition(0, toolBarY + toolBarHeight);
        // Actors draw in the order they are added to group: this background first, then the
        // canvas, then the bars above them.
        group.addActor(fullBG);

        group.addActor(imageG);

        toolBar = new Group();
        toolBar.setPosition(0, toolBarY);
        toolBar.setSize(Gdx.graphics.getWidth(), toolBarHeight);
        group.addActor(toolBar);

        // Background sized to fill the toolbar itself.
        tr = new TextureRegion(ast.get("themes/theme.png", Texture.class));
        tr.setRegion(3, 0, 1, 1);
        Image iBG = new Image(tr);
        iBG.setSize(toolBar.getWidth(), toolBar.getHeight());
        toolBar.addActor(iBG);

        // Background for the palette strip between the gesture strip and the toolbar, added
        // directly to group.
        tr = new TextureRegion(ast.get("themes/theme.png", Texture.class));
        tr.setRegion(4, 0, 1, 1);
        iBG = new Image(tr);
        iBG.setY(gestureAvoidHeight);
        iBG.setSize(Gdx.graphics.getWidth(), toolBarY - gestureAvoidHeight);
        group.addActor(iBG);

        topBar = new Group();
        topBar.setPosition(0, Gdx.graphics.getHeight() - topBarHeight);
        topBar.setSize(Gdx.graphics.getWidth(), topBarHeight);
        group.addActor(topBar);

        tr = new TextureRegion(ast.get("themes/theme.png", Texture.class));
        tr.setRegion(3, 0, 1, 1);
        iBG = new Image(tr);
        iBG.setSize(topBar.getWidth(), topBar.getHeight());
        topBar.addActor(iBG);

        undoButton = new UndoButton(toolBarHeight);
        toolBar.addActor(undoButton);

        colorIndicater = new ColorIndicator(toolBarHeight);
        toolBar.addActor(colorIndicater);

        // Redo is positioned from the right edge of the colour indicator, so the indicator must be
        // created first.
        redoButton = new RedoButton(toolBarHeight, colorIndicater.getX() + colorIndicater.getWidth());
        toolBar.addActor(redoButton);

        brushButton = new BrushButton(toolBarHeight, this, group, imageSize);
        toolBar.addActor(brushButton);

        settingsButton = new SettingsButton(toolBarHeight, this, group);
        toolBar.addActor(settingsButton);

        ast.load("buttons/buttons.atlas", TextureAtlas.class);
        ast.finishLoadingAsset("buttons/buttons.atlas");
        TextureAtlas at = ast.get("buttons/buttons.atlas", TextureAtlas.class);
        // The frame gets the brush button's size and position and is inserted just before it in
        // the toolbar, so it draws behind the button.
        Image selectedButtonFrame = new Image(new TextureRegionDrawable(at.findRegion("selected_button_bg")));
        selectedButtonFrame.setSize(brushButton.getWidth(), brushButton.getHeight());
        selectedButtonFrame.setPosition(brushButton.getX(), brushButton.getY());
        toolBar.addActorBefore(brushButton, selectedButtonFrame);
        brushButton.enable();

        // The chooser is given the palette strip height and placed on top of the gesture strip;
        // the indicator and chooser then hold references to each other.
        hsvChooser = new HSVChooser(colorIndicater, toolBarY - gestureAvoidHeight);
        hsvChooser.setY(gestureAvoidHeight);
        colorIndicater.setHsvChooser(hsvChooser);

        pencilPalette = new PencilPalette(colorIndicater, hsvChooser);
        recentPalette = new RecentPalette(colorIndicater, hsvChooser);

        // Receives group, all three palettes and the strip height, and sits at the same height as
        // the chooser.
        nextPaletteButton = new NextPaletteButton(group,
                pencilPalette, hsvChooser, recentPalette, toolBarY - gestureAvoidHeight);
        nextPaletteButton.setY(gestureAvoidHeight);
        group.addActor(nextPaletteButton);

        colorPickerIndicator = new ColorPickerIndicator(group);

        touchableActor = new Actor();

        // EditingImage gets the touch actor, its parent group, the colour indicator and the
        // chooser.
        image = new EditingImage(touchableActor, imageG, colorIndicater, hsvChooser);
        imageG.addActor(image);

        // Added after the image, so it is the topmost child of imageG and is hit first by input.
        imageG.addActor(touchableActor);
        setScrollFocusToImage();
        undoButton.setEditingImage(image);
        redoButton.setEditingImage(image);

        // NextGroup is added to popupGroup rather than to group.
        nextGroup = new NextGroup(image);
        popupGroup.addActor(nextGroup);

        // Premium users get no remove-watermark button; everyone else gets one.
        if (DoodleMagicPen.getDataAccess().isPremium()) {
            addOrRemoveRemoveWatermarkLogoButton(false);
        } else {
            addOrRemoveRemoveWatermarkLogoButton(true);
        }

        nextButton = new SuperTextButton(DoodleMagicPen.getLocalizer().getFontFIle()
                , DoodleMagicPen.getLocalizer().getLocalizedString("next")
                , "buttons/buttons.atlas", "button", "button_on"
                , (int) (toolBarHeight * .8F),
                new Color(0xFFF70BFC), null, 0) {
            // Next saves first and calls onNext only from the save continuation, which runs
            // immediately when nothing was edited. It is never called if the save fails or runs
            // out of memory.
            @Override
            public void onClick() {
                EditingScreen.this.save(new Runnable() {
                    @Override
                    public void run() {
                        EditingScreen.this.nextGroup.onNext();
                    }
                });
            }
        };
        // The button is widened by one bar height and right-aligned in the top bar.
        nextButton.setSize(nextButton.getWidth() + toolBarHeight, toolBarHeight);
        nextButton.setPosition(Gdx.graphics.getWidth() - nextButton.getWidth(), 0);
        topBar.addActor(nextButton);

        // Save and clear buttons each receive the button added just before them.
        saveButton = new SaveButton(nextButton);
        topBar.addActor(saveButton);

        clearButton = new ClearButton(saveButton);
        topBar.addActor(clearButton);

        // The overlays are built here but not attached; save and the OOM path attach them when
        // needed.
        genSavingOverlay();
        genErrorOverlay();
        genOutOfMemoryOverlay();

        // Gesture-strip background is added last, so it draws above everything else in group along
        // the screen bottom.
        tr = new TextureRegion(ast.get("themes/theme.png", Texture.class));
        tr.setRegion(5, 0, 1, 1);
        iBG = new Image(tr);
        iBG.setSize(Gdx.graphics.getWidth(), gestureAvoidHeight);
        group.addActor(iBG);
    }

    /**
     * Full-screen backdrop plus a horizontal band 2.5 units tall, centred vertically, with a
     * localized message. Calling finishLoadingAsset blocks until the theme texture is ready, so
     * the get calls cannot miss.
     */
    private void genErrorOverlay() {
        errorOverlay = new Group();

        MyAssetManager ast = DoodleMagicPen.getMyAssetManager();
        ast.load("themes/theme.png", Texture.class);
        ast.finishLoadingAsset("themes/theme.png");

        TextureRegion tr = new TextureRegion(ast.get("themes/theme.png", Texture.class));
        tr.setRegion(6, 0, 1, 1);
        Image iBG = new Image(tr);
        iBG.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        errorOverlay.addActor(iBG);

        tr = new TextureRegion(ast.get("themes/theme.png", Texture.class));
        tr.setRegion(0, 0, 1, 1);
        iBG = new Image(tr);
        iBG.setSize(Gdx.graphics.getWidth(), UNIT_WIDTH * 2.5F);
        iBG.setPosition(0, Gdx.graphics.getHeight() * .5f - iBG.getHeight() * .5f);
        errorOverlay.addActor(iBG);

        errorLabel = new SuperLabel(DoodleMagicPen.getLocalizer().getFontFIle()
                , DoodleMagicPen.getLocalizer().getLocalizedString("error_occurred_try_again"),
                (int) (UNIT_WIDTH * .8f),
                new Color(0xFF0BB6FC), null, 0);
        // A zero-size label with centred alignment, positioned at the screen centre, centres its
        // text on that point.
        errorLabel.setSize(0, 0);
        errorLabel.setAlignment(Align.center);
        errorLabel.setPosition(Gdx.graphics.getWidth() * .5f, Gdx.graphics.getHeight() * .5f);
        errorOverlay.addActor(errorLabel);

    }

    /**
     * Same layout as the error overlay, except the band is 2 units tall; shown while a save is in
     * progress.
     */
    private void genSavingOverlay() {
        savingOverlay = new Group();

        MyAssetManager ast = DoodleMagicPen.getMyAssetManager();
        ast.load("themes/theme.png", Texture.class);
        ast.finishLoadingAsset("themes/theme.png");

        TextureRegion tr = new TextureRegion(ast.get("themes/theme.png", Texture.class));
        tr.setRegion(6, 0, 1, 1);
        Image iBG = new Image(tr);
        iBG.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        savingOverlay.addActor(iBG);

        tr = new TextureRegion(ast.get("themes/theme.png", Texture.class));
        tr.setRegion(0, 0, 1, 1);
        iBG = new Image(tr);
        iBG.setSize(Gdx.graphics.getWidth(), UNIT_WIDTH * 2F);
        iBG.setPosition(0, Gdx.graphics.getHeight() * .5f - iBG.getHeight() * .5f);
        savingOverlay.addActor(iBG);

        savingLabel = new SuperLabel(DoodleMagicPen.getLocalizer().getFontFIle()
                , DoodleMagicPen.getLocalizer().getLocalizedString("saving"),
                (int) (UNIT_WIDTH * .8f),
                new Color(0xFF0BB6FC), null, 0);
        savingLabel.setSize(0, 0);
        savingLabel.setAlignment(Align.center);
        savingLabel.setPosition(Gdx.graphics.getWidth() * .5f, Gdx.graphics.getHeight() * .5f);
        savingOverlay.addActor(savingLabel);

    }

    private void genOutOfMemoryOverlay() {
        outOfMemoryOverlay = new Group();

        MyAssetManager ast = DoodleMagicPen.getMyAssetManager();
        ast.load("themes/theme.png", Texture.class);
        ast.finishLoadingAsset("themes/theme.png");

        TextureRegion tr = new TextureRegion(ast.get("themes/theme.png", Texture.class));
        tr.setRegion(6, 0, 1, 1);
        Image iBG = new Image(tr);
        iBG.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // Tapping anywhere on the backdrop dismisses the out-of-memory overlay.
        iBG.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                outOfMemoryOverlay.remove();
            }
        });
        outOfMemoryOverlay.addActor(iBG);

        tr = new TextureRegion(ast.get("themes/theme.png", Texture.class));
        tr.setRegion(0, 0, 1, 1);
        iBG = new Image(tr);
        iBG.setSize(Gdx.graphics.getWidth(), UNIT_WIDTH * 2F);
        iBG.setPosition(0, Gdx.graphics.getHeight() * .5f - iBG.getHeight() * .5f);
        // The band grows downward by two bar heights while its top edge stays put, making room for
        // the exit button. Unit 124 on a 1920-high screen: height 248 at y 836 becomes height
        // 446.4 at y 637.6.
        iBG.setHeight(iBG.getHeight() + toolBarHeight * 2);
        iBG.setY(iBG.getY() - toolBarHeight * 2);
        outOfMemoryOverlay.addActor(iBG);

        outOfMemoryLabel = new SuperLabel(DoodleMagicPen.getLocalizer().getFontFIle()
                , DoodleMagicPen.getLocalizer().getLocalizedString("out_of_memory"),
                (int) (UNIT_WIDTH * .8f),
                new Color(0xFF0BB6FC), null, 0);
        outOfMemoryLabel.setSize(0, 0);
        outOfMemoryLabel.setAlignment(Align.center);
        outOfMemoryLabel.setPosition(Gdx.graphics.getWidth() * .5f, Gdx.graphics.getHeight() * .5f);
        outOfMemoryOverlay.addActor(outOfMemoryLabel);

        outOfMemoryExitButton = new SuperTextButton(DoodleMagicPen.getLocalizer().getFontFIle()
                , DoodleMagicPen.getLocalizer().getLocalizedString("exit_without_saving")
                , "buttons/buttons.atlas", "button", "button_on"
                , (int) (toolBarHeight * .8F),
                new Color(0xFF0BB6FC), null, 0) {
            @Override
            public void onClick() {
                // Leaves the screen without writing the PNG; goBack returns to whichever screen
                // opened the editor.
                outOfMemoryOverlay.remove();
                EditingScreen.this.goBack();
            }
        };
        outOfMemoryExitButton.setSize(outOfMemoryExitButton.getWidth() + toolBarHeight, toolBarHeight);
        // The button is centred horizontally, half its height above the band bottom. With the
        // numbers above, y = 637.6 + 49.6 = 687.2.
        outOfMemoryExitButton.setPosition((Gdx.graphics.getWidth() - outOfMemoryExitButton.getWidth()) * .5f,
                iBG.getY() + outOfMemoryExitButton.getHeight() * .5f);
        outOfMemoryOverlay.addActor(outOfMemoryExitButton);

    }

    /**
     * Gives the touch actor scroll focus so scroll input reaches the canvas.
     */
    public void setScrollFocusToImage() {
        stage.setScrollFocus(touchableActor);
    }

    /**
     * These counters serve only the once-per-second log in render.
     */
    private int fps;
    private int slowFrames, totalFrames;
    private float iDelaiedUpdatables60_0 = 0;

    @Override
    public void render(float delta) {
        super.render(delta);
        // Once per second, log how many frames ran below 56 fps out of the total
        fps = (int) (1 / Gdx.graphics.getDeltaTime());
        if (fps < 56) {
            slowFrames++;
        }
        totalFrames++;
        iDelaiedUpdatables60_0 += delta;
        // The window closes after accumulated delta passes one second; the counter resets to 0,
        // discarding the excess.
        if (iDelaiedUpdatables60_0 > 1) {
            iDelaiedUpdatables60_0 = 0;
            System.out.println(slowFrames + " ~ " + totalFrames);
            slowFrames = 0;
            totalFrames = 0;
        }
    }

    public float getBrushSize() {
        return brushButton.getSize();
    }

    /**
     * Opening from the gallery clears mainScreen, so goBack returns to the gallery and reloads it.
     */
    void show(GalleryScreen galleryScreen, long fileId) {
        this.galleryScreen = galleryScreen;
        this.mainScreen = null;
        show(fileId);
    }

    void show(MainScreen mainScreen, long fileId) {
        this.mainScreen = mainScreen;
        this.galleryScreen = null;
        show(fileId);
    }

    /**
     * Before switching, this resets the save button and brush opacity and closes both choosers
     * immediately. A fileId of -1 makes the first save assign a new id.
     */
    private void show(long fileId) {
        this.fileNameId = fileId;
        saveButton.reset();
        brushButton.resetOpacity();
        brushButton.removeBrushChooserQuick();
        settingsButton.removeSettingsChooserQuick();
        DoodleMagicPen.getScreens().setScreen(this);
    }

    @Override
    public void onBackPressed() {
        System.err.println("on back pressed...");
        // Back is ignored while any overlay is attached. It is also ignored when NextGroup reports
        // handling it.
        if (errorOverlay.hasParent()) {
            System.err.println("can't back with errorOverlay!!!");
            return;
        }
        if (savingOverlay.hasParent()) {
            System.err.println("can't back during saving!!!");
            return;
        }
        if (outOfMemoryOverlay.hasParent()) {
            System.err.println("can't back during out of memory!!!");
            return;
        }
        if (nextGroup.onBackPressed()) {
            System.err.println("can't back when NextGroup!!!");
            return;
        }
        // Otherwise back saves, then leaves and requests a video ad from the continuation; if the
        // save fails, the user stays on this screen.
        save(new Runnable() {
            @Override
            public void run() {
                EditingScreen.this.goBack();
                DoodleMagicPen.showVideoAd();
            }
        });
    }

    public void addOrRemoveRemoveWatermarkLogoButton(boolean addIt) {
        nextGroup.addOrRemoveRemoveWatermarkLogoButton(addIt);
    }

    /**
     * If neither source screen is set, nothing happens. The gallery reloads using fileNameId,
     * which a first save may just have assigned.
     */
    private void goBack() {
        if (mainScreen != null) {
            DoodleMagicPen.getScreens().setScreen(mainScreen);
        } else {
            if (galleryScreen != null) {
                galleryScreen.reloadEditableImgs(fileNameId);
                DoodleMagicPen.getScreens().setScreen(galleryScreen);
            }
        }
    }

    public void onEdited() {
        saveButton.onEdited();
    }

    public void save() {
        save(saveRunnable);
    }

    private void save(Runnable runnable) {
        save(runnable, false);
    }

    /**
     * With directSave false, the pixmap grab is posted to the render thread, the PNG is written on
     * a new thread, and the completion is posted back. With true, all three steps run inline on
     * the calling thread.
     */
    private void save(final Runnable next, final boolean directSave) {
        // Unedited images skip saving: next runs at once on the caller's thread and no overlay
        // appears.
        if (!image.isEdited()) {
            next.run();
            return;
        }
        // The overlay is attached before the grab is posted, so it can draw for at least one frame
        // first.
        group.addActor(savingOverlay);
        final Runnable saveTask = new Runnable() {
            @Override
            public void run() {
                final Pixmap pixmap;
                try {
                    pixmap = image.getPixmap();
                } catch (OutOfMemoryError e) {
                    savingOverlay.remove();
                    group.addActor(EditingScreen.this.outOfMemoryOverlay);
                    EditingScreen.this.outOfMemoryOverlay.clearActions();
                    EditingScreen.this.outOfMemoryOverlay.addAction(
                            Actions.sequence(Actions.delay(3), new Action() {
                                @Override
                                public boolean act(float delta) {
                                    EditingScreen.this.outOfMemoryOverlay.remove();
                                    return true;
                                }
                            })
                    );
                    return;
                }

                Runnable writeTask = new Runnable() {
                    @Override
                    public void run() {
                        String dirPath = getEditableImageDirPath();
                        FileHandle dir;
                        // Desktop writes to external storage and other platforms to local storage;
                        // the same choice is made again for the file below.
                        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                            dir = Gdx.files.external(dirPath);
                        } else {
                            dir = Gdx.files.local(dirPath);
                        }
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        String filename;
                        // On the first save of a new image, the id comes from getImgNaming and is
                        // stored, so the gallery reload and later saves use it.
                        if (fileNameId == -1) {
                            fileNameId = DoodleMagicPen.getDataAccess().getImgNaming();
                            filename = fileNameId + ".png";
                        } else {
                            filename = fileNameId + ".png";
                        }
                        FileHandle file;
                        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                            file = Gdx.files.external(dirPath + "/" + filename);
                        } else {
                            file = Gdx.files.local(dirPath + "/" + filename);
                        }
                        try {
                            PixmapIO.writePNG(file, pixmap);
                            System.err.println("saved to:" + file.file().getAbsolutePath());
                        } catch (Exception e) {
                            System.out.println("[ERROR!] writing file:" + e.getMessage());
                            pixmap.dispose();
                            // The overlay changes are posted because this code may be on the
                            // writer thread, not the render thread.
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    group.addActor(EditingScreen.this.errorOverlay);
                                    EditingScreen.this.errorOverlay.clearActions();
                                    EditingScreen.this.errorOverlay.addAction(
                                            Actions.sequence(Actions.delay(3), new Action() {
                                                @Override
                                                public boolean act(float delta) {
                                                    EditingScreen.this.errorOverlay.remove();
                                                    return true;
                                                }
                                            })
                                    );
                                    savingOverlay.remove();
                                }
                            });
                            return;
                        }
                        pixmap.dispose();
                        System.err.println("check line 2018-4-2-11:45");
                        // The completion clears the overlay, resets the save button, and marks the
                        // image saved before running next, so next sees the saved state.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                savingOverlay.remove();
                                saveButton.reset();
                                image.onSaved();
                                System.err.println("check line 2018-4-2-11:41");
                                next.run();
                                System.err.println("check line 2018-4-2-11:42");
                            }
                        };
                        if (directSave) {
                            runnable.run();
                        } else {
                            Gdx.app.postRunnable(runnable);
                        }
                    }
                };
                if (directSave) {
                    writeTask.run();
                } else {
                    // The write runs on its own thread, so a large PNG does not stall rendering;
                    // each save starts a new thread.
                    new Thread(writeTask).start();
                }
            }
        };
        if (directSave) {
            saveTask.run();
        } else {
            Gdx.app.postRunnable(saveTask);
        }
    }

    public void clear() {
        image.clear();
    }

    public String getEditableImageDirPath() {
        return editableFolder;
    }

    public float getEICWidth() {
        return image.getEICWidth();
    }

    @Override
    public void pause() {
        // Saves synchronously so the PNG is written before pause returns; exceptions are printed
        // and not rethrown.
        super.pause();
        try {
            save(saveRunnable, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dispose() {
        // Disposes the image, palettes, labels, buttons and NextGroup that this screen created.
        super.dispose();
        image.dispose();
        hsvChooser.dispose();
        pencilPalette.dispose();
        recentPalette.dispose();
        colorIndicater.dispose();
        savingLabel.dispose();
        errorLabel.dispose();
        outOfMemoryLabel.dispose();
        outOfMemoryExitButton.dispose();
        saveButton.dispose();
        clearButton.dispose();
        nextButton.dispose();
        brushButton.dispose();
        settingsButton.dispose();
        nextGroup.dispose();
    }

    @Override
    public void addPremiumButton() {
    }
}
