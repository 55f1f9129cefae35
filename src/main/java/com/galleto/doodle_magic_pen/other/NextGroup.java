/*
 * Builds the export step of the editor as a scene2d group: a background strip, a share popup that
 * closes when its backdrop is tapped, and full-screen overlays for work in progress, a saved
 * confirmation and errors. Images come from getPixmap, which takes the editing image's pixmap and,
 * for non-premium users, draws the label image on it, then encodes it as PNG for the platform's
 * share or album hooks. Each export shows the working overlay, runs on the render thread through
 * postRunnable, and on failure falls back to writing a PNG file to storage.
 * addOrRemoveRemoveWatermarkLogoButton should run before onNext, because only it gives the popup
 * background a height and centres the container. Labels, buttons and the label pixmap are gathered
 * in one list and released by dispose.
 */
package com.galleto.doodle_magic_pen.other;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.StreamUtils;
import com.galleto.doodle_magic_pen.DoodleMagicPen;
import com.galleto.doodle_magic_pen.buttons.SuperLabel;
import com.galleto.doodle_magic_pen.buttons.SuperTextButton;
import com.galleto.doodle_magic_pen.editor.EditingImage;
import com.galleto.doodle_magic_pen.screens.EditingScreen;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Serves as the Callbackable for the share path, so the permission hook calls back into
 * callbackOnExternalStoragePermissionGranted; the save path passes its own anonymous callback
 * instead.
 */
public class NextGroup extends Group implements Callbackable, Disposable {
    /**
     * Holds each label, button and pixmap created here; theme textures from the asset manager are
     * never added, so dispose leaves them loaded.
     */
    private final Array<Disposable> disposables = new Array<>();
    /**
     * Inset on each side of the full-width popup buttons, while padingY below is the vertical gap
     * between stacked buttons; both scale with the editor's unit width.
     */
    private final float padingX = EditingScreen.UNIT_WIDTH * 0.2f;
    private final float padingY = EditingScreen.UNIT_WIDTH * 0.1f;

    /**
     * Folder relative to external storage, used by the desktop share path and by the file
     * fallback; the one sharingImage file in it is overwritten on each share.
     */
    private final String sharingDir = "com.galleto.doodle_magic_pen";
    private final String sharingImage = "doodle_magic_pen_sharing.png";
    private final String saveToAlbumPrefix = "doodle-magic-pen-";
    private final EditingImage image;
    /**
     * Decoded once from the internal file and reused for every export; released through
     * disposables.
     */
    private final Pixmap colorjuLabelPixmap;


    private Group savedToAlbumPopup;
    private Group sharePopup;
    private Group sharePopupContainer;
    private Group errorOverlay;
    private SuperTextButton shareButton;
    private Image nextPopupBGImage;
    private SuperTextButton removeWatermarkLogoButton;
    private Group pendingOverlay;

    public NextGroup(final EditingImage image) {
        this.image = image;
        final MyAssetManager myAssetManager = DoodleMagicPen.getMyAssetManager();
        myAssetManager.load("themes/theme.png", Texture.class);
        // finishLoadingAsset blocks until the texture is ready, so the get calls below find it
        // loaded; each gen method repeats the same pair so it works on its own.
        myAssetManager.finishLoadingAsset("themes/theme.png");


        // The pending overlay is built here but only attached by onWorking.
        genPendingOverlay();

        /*BACKGROUND*/
        TextureRegion tr = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
        // A single 1x1 texel of the theme sheet, stretched over an actor, gives a flat colour
        // fill; the x picks the texel, and every background in this group uses the same method.
        tr.setRegion(3, 0, 1, 1);
        Image backgroundImage = new Image(tr);
        // Only the width is set, so the strip keeps the region's one-pixel height.
        backgroundImage.setWidth(Gdx.graphics.getWidth());

        addActor(backgroundImage);


        // None of these popups is attached yet; each is added on demand, so it draws above the
        // background strip.
        genSharePopup();


        genSavedToAlbumPopup();

        genErrorOverlay();


        colorjuLabelPixmap = new Pixmap(Gdx.files.internal("images/colorju_label.png"));
        disposables.add(colorjuLabelPixmap);
    }

    /**
     * Dim full-screen layer, a band 2.5 unit widths tall centred vertically, and a centred error
     * label; the file fallbacks show it for three seconds, and no listener lets a tap close it.
     */
    private void genErrorOverlay() {
        errorOverlay = new Group();
        final MyAssetManager myAssetManager = DoodleMagicPen.getMyAssetManager();
        myAssetManager.load("themes/theme.png", Texture.class);
        myAssetManager.finishLoadingAsset("themes/theme.png");

        TextureRegion tr = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
        tr.setRegion(6, 0, 1, 1);
        Image backgroundImage = new Image(tr);
        backgroundImage.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        errorOverlay.addActor(backgroundImage);

        TextureRegion tr1 = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
        tr1.setRegion(0, 0, 1, 1);
        Image bgImage = new Image(tr1);
        bgImage.setSize(Gdx.graphics.getWidth(), EditingScreen.UNIT_WIDTH * 2.5f);
        bgImage.setPosition(0,  Gdx.graphics.getHeight() * 0.5f - bgImage.getHeight() * 0.5f);//Center vertically
        errorOverlay.addActor(bgImage);

        SuperLabel errorOccurredLabel = new SuperLabel(DoodleMagicPen.getLocalizer().getFontFIle(),
                DoodleMagicPen.getLocalizer().getLocalizedString("error_occurred_try_again"), (int) (EditingScreen.UNIT_WIDTH * 0.8f), new Color(0xff0bb6fc), null, 0);
        disposables.add(errorOccurredLabel);
        // A zero size with centred alignment makes the position below act as the centre point of
        // the text.
        errorOccurredLabel.setSize(0, 0);
        errorOccurredLabel.setAlignment(Align.center);
        errorOccurredLabel.setPosition(Gdx.graphics.getWidth() * 0.5f, Gdx.graphics.getHeight() * 0.5f);
        errorOverlay.addActor(errorOccurredLabel);
    }

    /**
     * Shows the share popup, sliding and fading its container in.
     */
    public void onNext() {
        // Stops any slide or fade still running, so the new animation does not compete with an
        // earlier one.
        sharePopupContainer.clearActions();
        // The resting Y is the centred value set by addOrRemoveRemoveWatermarkLogoButton; the
        // container starts at half of it and slides back, so a resting Y of 700 starts at 350 and
        // returns to 700 over 0.2 seconds while alpha rises from 0 to 1 over 0.3 seconds.
        final float actualY = sharePopupContainer.getY();
        sharePopupContainer.setY(sharePopupContainer.getY() * 0.5f);
        sharePopupContainer.setColor(1, 1, 1, 0);
        final MoveToAction moveToAction = Actions.moveTo(sharePopupContainer.getX(), actualY, 0.2f);
        moveToAction.setInterpolation(Interpolation.fade);
        sharePopupContainer.addAction(moveToAction);
        sharePopupContainer.addAction(Actions.fadeIn(0.3f));

        // addActor re-appends an actor that is already a child, so repeated calls keep one copy on
        // top of the strip.
        addActor(sharePopup);
    }

    /**
     * Tapping the dim backdrop closes the confirmation early; otherwise showSavedToAlbumMessage
     * removes it after three seconds.
     */
    private void genSavedToAlbumPopup() {
        savedToAlbumPopup = new Group();
        final MyAssetManager myAssetManager = DoodleMagicPen.getMyAssetManager();
        myAssetManager.load("themes/theme.png", Texture.class);
        myAssetManager.finishLoadingAsset("themes/theme.png");
        TextureRegion tr = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
        tr.setRegion(6, 0, 1, 1);
        Image backgroundImage = new Image(tr);
        backgroundImage.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        savedToAlbumPopup.addActor(backgroundImage);
        backgroundImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                savedToAlbumPopup.remove();
            }
        });
        TextureRegion tr1 = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
        tr1.setRegion(3, 0, 1, 1);
        Image bgImage = new Image(tr1);
        bgImage.setWidth(Gdx.graphics.getWidth());
        bgImage.setHeight(EditingScreen.UNIT_WIDTH * 2);
        // Centres the band: with a 1920 pixel screen and a 200 pixel band, Y = (1920 - 200) / 2 =
        // 860.
        bgImage.setY((Gdx.graphics.getHeight() - bgImage.getHeight()) * 0.5f);
        savedToAlbumPopup.addActor(bgImage);


        SuperLabel label = new SuperLabel(DoodleMagicPen.getLocalizer().getFontFIle(),
                DoodleMagicPen.getLocalizer().getLocalizedString("saved_to_album"), (int) (EditingScreen.UNIT_WIDTH * 0.8f), new Color(0xff0bb6fc), null, 0);

        label.setSize(0, 0);
        label.setAlignment(Align.center);
        label.setPosition(Gdx.graphics.getWidth() * 0.5f, Gdx.graphics.getHeight() * 0.5f);
        disposables.add(label);

        savedToAlbumPopup.addActor(label);
    }

    /**
     * The backdrop's listener removes the whole popup, while taps on the container's buttons are
     * handled by the buttons. The buttons stack upward from the container origin.
     */
    private void genSharePopup() {
        sharePopup = new Group();
        final MyAssetManager myAssetManager = DoodleMagicPen.getMyAssetManager();
        myAssetManager.load("themes/theme.png", Texture.class);
        myAssetManager.finishLoadingAsset("themes/theme.png");
        TextureRegion tr = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
        tr.setRegion(6, 0, 1, 1);
        Image backgroundImage = new Image(tr);
        backgroundImage.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        sharePopup.addActor(backgroundImage);
        backgroundImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                sharePopup.remove();
            }
        });

        sharePopupContainer = new Group();
        sharePopup.addActor(sharePopupContainer);

        final SuperTextButton saveToAlbumButton = new SuperTextButton(DoodleMagicPen.getLocalizer().getFontFIle(), DoodleMagicPen.getLocalizer().getLocalizedString("save_to_album"), "buttons/buttons.atlas", "button", "button_on",
                (int) (EditingScreen.toolBarHeight * 0.8f), new Color(0xfff70bfc), null, 0) {
            @Override
            public void onClick() {
                saveToAlbum();
            }
        };
        // Each button spans the screen width minus padingX on both sides and is one toolbar height
        // tall; the lowest starts one toolbar height above the container origin.
        saveToAlbumButton.setSize(Gdx.graphics.getWidth() - padingX * 2, EditingScreen.toolBarHeight);
        saveToAlbumButton.setPosition(padingX, EditingScreen.toolBarHeight);
        disposables.add(saveToAlbumButton);
        sharePopupContainer.addActor(saveToAlbumButton);

        shareButton = new SuperTextButton(DoodleMagicPen.getLocalizer().getFontFIle(), DoodleMagicPen.getLocalizer().getLocalizedString("share"), "buttons/buttons.atlas", "button", "button_on",
                (int) (EditingScreen.toolBarHeight * 0.8f), new Color(0xfff70bfc), null, 0) {

            @Override
            public void onClick() {
                share();
            }
        };
        shareButton.setSize(Gdx.graphics.getWidth() - padingX * 2, EditingScreen.toolBarHeight);
        // With a toolbar height of 100 and a padingY of 10, save sits at Y 100 and share at 100 +
        // 100 + 10 = 210.
        shareButton.setPosition(padingX, saveToAlbumButton.getY() + saveToAlbumButton.getHeight() + padingY);
        disposables.add(shareButton);
        sharePopupContainer.addActor(shareButton);

        // Built but not attached here; addOrRemoveRemoveWatermarkLogoButton decides whether it
        // appears. With the numbers above it sits at 210 + 100 + 10 = 320.
        removeWatermarkLogoButton = new SuperTextButton(DoodleMagicPen.getLocalizer().getFontFIle(), DoodleMagicPen.getLocalizer().getLocalizedString("remove_watermark_logo"), "buttons/buttons.atlas", "button", "button_on",
                (int) (EditingScreen.toolBarHeight * 0.8f), new Color(0xfff70bfc), null, 0) {
            @Override
            public void onClick() {
                sharePopup.remove();
                // Closes the share popup first, then passes this group to the premium button's
                // handler.
                DoodleMagicPen.getPremiumButton().onClick(NextGroup.this);
            }
        };
        removeWatermarkLogoButton.setSize(Gdx.graphics.getWidth() - padingX * 2, EditingScreen.toolBarHeight);
        removeWatermarkLogoButton.setPosition(padingX, shareButton.getY() + shareButton.getHeight() + padingY);
        disposables.add(removeWatermarkLogoButton);

        //BACKGROUND
        TextureRegion tr1 = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
        tr1.setRegion(3, 0, 1, 1);
        nextPopupBGImage = new Image(tr1);
        // The height stays at the region's one pixel until addOrRemoveRemoveWatermarkLogoButton
        // sizes it to the visible buttons.
        nextPopupBGImage.setWidth(Gdx.graphics.getWidth());

        // Inserting before the lowest button draws the background beneath every button, including
        // the premium button appended later.
        sharePopupContainer.addActorBefore(saveToAlbumButton, nextPopupBGImage);
    }

    /**
     * Covers the screen with a dim layer and a centred working label while an export runs; the
     * full-screen image takes touches, so taps do not reach the popups beneath.
     */
    private void genPendingOverlay() {
        pendingOverlay = new Group();
        final MyAssetManager myAssetManager = DoodleMagicPen.getMyAssetManager();
        myAssetManager.load("themes/theme.png", Texture.class);
        myAssetManager.finishLoadingAsset("themes/theme.png");

        TextureRegion tr = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
        tr.setRegion(6, 0, 1, 1);
        Image backgroundImage = new Image(tr);
        backgroundImage.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        pendingOverlay.addActor(backgroundImage);

        TextureRegion tr1 = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
        tr1.setRegion(0, 0, 1, 1);
        Image bgImage = new Image(tr1);
        bgImage.setSize(Gdx.graphics.getWidth(), EditingScreen.UNIT_WIDTH * 2);
        bgImage.setPosition(0, Gdx.graphics.getHeight() * 0.5f - bgImage.getHeight() * 0.5f);//Center vertically
        pendingOverlay.addActor(bgImage);

        SuperLabel workingLabel = new SuperLabel(DoodleMagicPen.getLocalizer().getFontFIle(),
                DoodleMagicPen.getLocalizer().getLocalizedString("working"), (int) (EditingScreen.UNIT_WIDTH * 0.8f), new Color(0xff0bb6fc), null, 0);

        workingLabel.setSize(0, 0);
        workingLabel.setAlignment(Align.center);
        workingLabel.setPosition(Gdx.graphics.getWidth() * 0.5f, Gdx.graphics.getHeight() * 0.5f);
        disposables.add(workingLabel);

        pendingOverlay.addActor(workingLabel);
    }

    /**
     * Re-adding moves the overlay to the top of this group's children.
     */
    public void onWorking() {
        addActor(pendingOverlay);
    }

    /**
     * Does nothing when the overlay is not attached, so each export path can call it without
     * checking.
     */
    public void onFinishedWorking() {
        pendingOverlay.remove();
    }

    /**
     * On desktop there is no permission step, so it calls the granted callback directly; on other
     * platforms it asks the platform hook for storage permission and passes this group as the
     * callback.
     */
    private void share() {
        System.err.println("sharing...");
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            callbackOnExternalStoragePermissionGranted();
        } else {
            DoodleMagicPen.getScreens().fileHandlable.takeExternalStoragePermissions(this);
        }
    }

    @Override
    public void callbackOnExternalStoragePermissionGranted() {
        // Closes the popup and shows the working overlay, then defers the export to the render
        // thread, where pixmaps and actors may be changed whichever thread delivered the callback.
        sharePopup.remove();
        onWorking();


        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Each branch below either disposes this pixmap itself or hands it to shareAPI19,
                // which disposes it.
                Pixmap pixmap = getPixmap();

                if (Gdx.app.getType() == Application.ApplicationType.Desktop) {//Write the image to the external directory
                    FileHandle folder = Gdx.files.external(sharingDir);
                    if (!folder.exists()) folder.mkdirs();
                    FileHandle share = Gdx.files.external(sharingDir + "/" + sharingImage);
                    PixmapIO.writePNG(share, pixmap);
                    System.err.println("saved to:" + share.file().getAbsolutePath());
                    pixmap.dispose();
                    onFinishedWorking();
                } else {
                    // Starting buffer capacity is 1.5 bytes per pixel, so a 1024x1024 pixmap gives
                    // 1,572,864 bytes.
                    PixmapIO.PNG writer = new PixmapIO.PNG((int) (pixmap.getWidth() * pixmap.getHeight() * 1.5f));
                    // PixmapIO.PNG flips rows by default; turning that off writes the rows top to
                    // bottom in the order the pixmap stores them.
                    writer.setFlipY(false);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    boolean isError = false;
                    try {
                        // The inner finally closes the stream and frees the encoder even when
                        // encoding throws; a ByteArrayOutputStream keeps its bytes after close, so
                        // the share hook can still read them.
                        try {
                            writer.write(baos, pixmap);
                        } finally {
                            StreamUtils.closeQuietly(baos);
                            writer.dispose();
                        }
                        DoodleMagicPen.getScreens().shareable.share(baos, sharingImage);
                    } catch (final Exception e) {
                        isError = true;
                        System.err.println("[AfterEffectsScreen Error 1]:" + e.getMessage());
                        shareAPI19(pixmap);
                    } finally {
                        try {
                            baos.close();
                        } catch (Exception e) {
                            System.err.println("[AfterEffectsScreen Error 2]:" + e.getMessage());
                        }
                    }

                    // Only the success path disposes here; after an error shareAPI19 disposes the
                    // pixmap and hides the overlay, so neither happens twice.
                    if (!isError) {
                        pixmap.dispose();
                        onFinishedWorking();
                    }
                }
            }
        });
    }

    /**
     * Writes the PNG under sharingDir on external storage in a later render-thread pass, then
     * hands the file's full path to the platform's path-based share.
     */
    private void shareAPI19(final Pixmap pixmap) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                FileHandle folder = Gdx.files.external(sharingDir);
                if (!folder.exists()) folder.mkdirs();

                FileHandle share = Gdx.files.external(sharingDir + "/" + sharingImage);
                boolean isError = false;
                try {
                    PixmapIO.writePNG(share, pixmap);
                } catch (Exception e) {
                    isError = true;
                    System.out.println("[AfterEffectsScreen Error 6]:" + e.getMessage());
                    addActor(errorOverlay);
                    errorOverlay.clearActions();
                    // clearActions above restarts the three-second timer if the overlay is already
                    // up; the custom action removes the overlay and returns true, so the sequence
                    // ends there.
                    errorOverlay.addAction(Actions.sequence(Actions.delay(3), new Action() {
                        @Override
                        public boolean act(float delta) {
                            errorOverlay.remove();
                            return true;
                        }
                    }));
                } finally {
                    // Runs on both outcomes, so the pixmap is released once and the working
                    // overlay is taken down even after a failed write.
                    pixmap.dispose();
                    onFinishedWorking();
                }

                if (!isError) {
                    // The path is rebuilt from the external storage root plus the same relative
                    // location that Gdx.files.external wrote to.
                    FileHandle fileHandle = new FileHandle(Gdx.files.getExternalStoragePath() + sharingDir + "/" + sharingImage);
                    System.err.println("sharing::" + fileHandle.toString());
                    DoodleMagicPen.getScreens().shareable.shareAPI19(fileHandle.toString());
                }
            }
        });
    }

    /**
     * Asks for storage permission on every platform, desktop included, and continues in
     * saveToAlbum2 through a separate callback, leaving callbackOnExternalStoragePermissionGranted
     * to sharing.
     */
    private void saveToAlbum() {
        System.err.println("saving to album...");
        DoodleMagicPen.getScreens().fileHandlable.takeExternalStoragePermissions(new Callbackable() {
            @Override
            public void callbackOnExternalStoragePermissionGranted() {
                saveToAlbum2();
            }
        });
    }

    private void saveToAlbum2() {
        sharePopup.remove();
        onWorking();

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Pixmap pixmap = getPixmap();
                PixmapIO.PNG writer = new PixmapIO.PNG((int) (pixmap.getWidth() * pixmap.getHeight() * 1.5f));
                writer.setFlipY(false);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                // Millis plus a six-digit random (100000 to 999999, inclusive) gives distinct
                // names, so 12345 and 654321 yield doodle-magic-pen-12345_654321; no extension is
                // added here.
                final String fileName = saveToAlbumPrefix + System.currentTimeMillis() + "_" + MathUtils.random(100000, 999999);
                boolean isError = false;
                try {
                    try {
                        writer.write(baos, pixmap);
                    } finally {
                        StreamUtils.closeQuietly(baos);
                        writer.dispose();
                    }
                    // The hook receives the encoded PNG bytes and the bare file name; the file
                    // fallback adds .png itself.
                    DoodleMagicPen.getScreens().fileHandlable.saveToAlbum(baos, fileName);
                } catch (final Exception e) {
                    isError = true;
                    System.err.println("[AfterEffectsScreen Error 3]:" + e.getMessage());
                    // Hands over the pixmap and the same file name; from here the fallback
                    // disposes the pixmap and hides the working overlay.
                    saveToAlbumAPI19(pixmap, fileName);
                } finally {
                    try {
                        baos.close();
                    } catch (Exception e) {
                        System.err.println("[AfterEffectsScreen Error 4]:" + e.getMessage());
                    }
                }
                // The confirmation is added above the still-attached working overlay, which is
                // then removed.
                if (!isError) {
                    showSavedToAlbumMessage();
                    pixmap.dispose();
                    onFinishedWorking();
                }
            }
        });
    }

    /**
     * Fallback that writes the image as a PNG file into the album storage directory.
     *
     * @param pixmap
     * @param fileName
     */
    private void saveToAlbumAPI19(final Pixmap pixmap, final String fileName) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // When no album directory is returned, this logs and releases the pixmap and the
                // working overlay.
                File file = DoodleMagicPen.getScreens().fileHandlable.getAlbumStorageDir("");
                // Set when the write or the media update throws, so the confirmation only appears
                // after both succeed.
                boolean isError = false;
                if (file != null) {
                    FileHandle fileHandle = Gdx.files.absolute(file.getAbsolutePath() + "/" + fileName + ".png");
                    System.err.println("saving to ablum dir:" + fileHandle.file().getAbsolutePath());
                    try {
                        PixmapIO.writePNG(fileHandle, pixmap);
                        // Gets a one-element array holding the written file's path; an exception
                        // from this call also counts as a failed save.
                        DoodleMagicPen.getScreens().fileHandlable.updateMedia(new String[]{fileHandle.file().getPath()});
                    } catch (final Exception e) {
                        isError = true;
                        System.out.println("[AfterEffectsScreen Error 5]:" + e.getMessage());
                        addActor(errorOverlay);
                        errorOverlay.clearActions();
                        errorOverlay.addAction(Actions.sequence(Actions.delay(3), new Action() {
                            @Override
                            public boolean act(float delta) {
                                errorOverlay.remove();
                                return true;
                            }
                        }));
                    } finally {
                        pixmap.dispose();
                        onFinishedWorking();
                    }

                    if (!isError) {
                        showSavedToAlbumMessage();
                    }
                } else {
                    System.err.println("File is null");
                    pixmap.dispose();
                    onFinishedWorking();
                }
            }
        });
    }


    /**
     * A plain thread sleeps three seconds and then posts the removal back to the render thread,
     * since scene2d actors are changed only there. An interrupted sleep just removes the popup
     * sooner, and if it was already tapped away, remove finds no parent and does nothing.
     */
    private void showSavedToAlbumMessage() {
        savedToAlbumPopup.clearActions();
        addActor(savedToAlbumPopup);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (Exception e) {
                }
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        savedToAlbumPopup.remove();
                    }
                });
            }
        }).start();
    }

    /**
     * Closes the topmost layer first: error overlay, saved confirmation, the premium button's
     * popup, then the share popup, and stops at the first that reports it was open, since
     * Actor.remove returns false when there is no parent. Returns false when nothing closed,
     * leaving the back press to the caller. The working overlay is not in this chain, so back
     * never dismisses it.
     */
    public boolean onBackPressed() {
        if (errorOverlay.remove()) {
            return true;
        } else if (savedToAlbumPopup.remove()) {
            return true;
        } else if (DoodleMagicPen.getPremiumButton().removePopup()) {
            return true;
        } else if (sharePopup.remove()) {
            return true;
        }

        return false;
    }

    /**
     * Shows or hides the remove watermark button and resizes the popup background to fit.
     *
     * @param isEnabled
     */
    public void addOrRemoveRemoveWatermarkLogoButton(boolean isEnabled) {
        if (isEnabled) {
            sharePopupContainer.addActor(removeWatermarkLogoButton);
            // With a toolbar height of 100 and padingY of 10, the background becomes 320 + 100 +
            // 100 = 520 tall, and on a 1920 pixel screen the container sits at (1920 - 520) / 2 =
            // 700.
            nextPopupBGImage.setHeight(removeWatermarkLogoButton.getY() + removeWatermarkLogoButton.getHeight() + EditingScreen.toolBarHeight);
            sharePopupContainer.setY((Gdx.graphics.getHeight() - nextPopupBGImage.getHeight()) * 0.5f);
        } else {
            removeWatermarkLogoButton.remove();
            // Without the button, the height is 210 + 100 + 100 = 410 and the container Y is (1920
            // - 410) / 2 = 755.
            nextPopupBGImage.setHeight(shareButton.getY() + shareButton.getHeight() + EditingScreen.toolBarHeight);
            sharePopupContainer.setY((Gdx.graphics.getHeight() - nextPopupBGImage.getHeight()) * 0.5f);
        }
    }

    /**
     * Premium users get the editing image's pixmap unchanged; for others the label image is drawn
     * on it at 60 percent, ending at (EditingImage.SIZE, EditingImage.SIZE), the far corner
     * because pixmap Y grows downward. A 500x200 label scales to 300x120 and is drawn from (SIZE -
     * 300, SIZE - 120). Each caller here disposes the returned pixmap after exporting.
     */
    public Pixmap getPixmap() {
        Pixmap pixmap = this.image.getPixmap();

        if (DoodleMagicPen.getDataAccess().isPremium()) {
            System.out.println("No Watermark Logo for Premium...");
        } else {
            pixmap.drawPixmap(colorjuLabelPixmap, 0, 0, colorjuLabelPixmap.getWidth(), colorjuLabelPixmap.getHeight(),
                    EditingImage.SIZE - (int) (colorjuLabelPixmap.getWidth() * 0.6f),
                    EditingImage.SIZE - (int) (colorjuLabelPixmap.getHeight() * 0.6f),
                    (int) (colorjuLabelPixmap.getWidth() * 0.6f),
                    (int) (colorjuLabelPixmap.getHeight() * 0.6f));
        }

        return pixmap;
    }

    @Override
    public void dispose() {
        // Releases each collected label, button and the label pixmap; theme textures stay with the
        // asset manager.
        for (int i = 0; i < disposables.size; i++) {
            disposables.get(i).dispose();
        }
    }
}
