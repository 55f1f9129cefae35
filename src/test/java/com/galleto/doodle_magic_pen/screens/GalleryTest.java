/*
 * Drives the gallery over drawings written by hand into the editable folder. The ordered tests
 * share one program; before each, Back is touched until the main screen shows and the folder is
 * emptied. png writes small red-over-green drawings with chosen modification times, thumbnail
 * finds an Image by the id parsed from the file its texture came from, and shown waits for a page
 * of thumbnails and lists their ids from the top down.
 */
package com.galleto.doodle_magic_pen.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.galleto.doodle_magic_pen.DoodleMagicPen;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GalleryTest {
    /**
     * RGBA8888 values of opaque red and green, the form getPixel returns.
     */
    private static final int RED = 0xff0000ff, GREEN = 0x00ff00ff;

    @BeforeAll
    static void start() throws Exception {
        App.start();
    }

    @BeforeEach
    void emptyGalleryOnTheMainScreen() throws Exception {
        // At most five Back touches, each followed by 0.5 s for the screen to change.
        for (int i = 0; i < 5 && App.screen() != DoodleMagicPen.getScreens().mainScreen; i++) {
            App.back();
            App.waitFor(0.5f);
        }
        for (File file : App.files(EditingScreen.editableFolder)) {
            assertTrue(file.delete());
        }
    }

    @Test
    @Order(1)
    void emptyGallerySaysSoAndBackClosesThePremiumPopupFirstThenReturnsToTheMainScreen() throws Exception {
        App.click(App.button("gallery"));
        assertInstanceOf(GalleryScreen.class, App.screen());
        assertTrue(App.shows("empty"));

        App.click(DoodleMagicPen.getPremiumButton());
        // button asserts that exactly one go_premium button shows, so the premium popup is open
        // before Back.
        App.button("go_premium");
        App.back();
        assertInstanceOf(GalleryScreen.class, App.screen());
        assertTrue(App.none("go_premium"));

        App.back();
        assertSame(DoodleMagicPen.getScreens().mainScreen, App.screen());
    }

    @Test
    @Order(2)
    void fiftyNewestFillThePageAndNextAndPreviousTurnIt() throws Exception {
        // Modification times in an order that is neither the ids' order nor its reverse.
        List<Long> newestFirst = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (long id = 1; id <= 51; id++) {
            // 20 and 51 share no factor, so ids 1 to 51 get minute offsets 0 to 50 with no two
            // alike: id 1 is 27 minutes old, id 2 47 and id 3 16.
            png(id, now - ((id * 20 + 7) % 51) * 60000);
            newestFirst.add(id);
        }
        // Sorting by negated modification time puts the newest first.
        newestFirst.sort(Comparator.comparingLong(id -> -App.editable(id).lastModified()));

        App.click(App.button("gallery"));
        // A page holds 50 thumbnails, so the 51st drawing goes to the second page.
        assertEquals(newestFirst.subList(0, 50), shown(50));
        // button asserts that Next shows on the first page.
        App.button("next");
        assertTrue(App.none("previous"));

        App.click(App.button("next"));
        assertEquals(newestFirst.subList(50, 51), shown(1));
        assertTrue(App.none("next"));

        App.click(App.button("previous"));
        assertEquals(newestFirst.subList(0, 50), shown(50));
    }

    @Test
    @Order(3)
    void deleteForeverRemovesTheTappedDrawing() throws Exception {
        long now = System.currentTimeMillis();
        png(1, now - 60000);
        png(2, now);
        App.click(App.button("gallery"));
        shown(2);

        App.click(thumbnail(2));
        // Close dismisses the popup without deleting, so no delete button stays.
        press("close");
        assertTrue(App.none("delete"));

        App.click(thumbnail(2));
        press("delete");
        // After delete the popup asks for confirmation, and continue is no longer offered.
        assertTrue(App.none("continue"));
        press("delete_forever");
        assertFalse(App.editable(2).exists());
        assertTrue(App.editable(1).exists());
        assertTrue(App.shows("deleted"));
        assertEquals(List.of(1L), shown(1));
    }

    @Test
    @Order(4)
    void continueEditsTheDrawingAndBackSavesItInPlaceAndReturnsToTheGallery() throws Exception {
        png(7, System.currentTimeMillis());
        App.click(App.button("gallery"));
        shown(1);
        App.click(thumbnail(7));
        press("continue");
        assertSame(App.editing(), App.screen());
        Pixmap canvas = App.canvas();
        // The 8×8 drawing is loaded stretched to the 1024-pixel canvas, so row 200 is in the red
        // half and row 800 in the green half.
        assertEquals(RED, canvas.getPixel(512, 200), "the top half");
        assertEquals(GREEN, canvas.getPixel(512, 800), "the bottom half");
        canvas.dispose();

        App.dragCanvas(200, 300, 800, 300);
        App.back();
        // Saving and the change of screen can take time, so this waits up to 5 s, 50 × 0.1 s.
        for (int i = 0; i < 50 && !(App.screen() instanceof GalleryScreen); i++) {
            App.waitFor(0.1f);
        }
        assertInstanceOf(GalleryScreen.class, App.screen());
        assertEquals(1, App.files(EditingScreen.editableFolder).length);
        Pixmap saved = App.call(() -> new Pixmap(Gdx.files.absolute(App.editable(7).getPath())));
        assertEquals(App.CANVAS, saved.getWidth());
        assertNotEquals(RED, saved.getPixel(500, 300), "the stroke");
        // (40, 40) and (40, 980) lie away from the stroke at row 300 and must keep their colours.
        assertEquals(RED, saved.getPixel(40, 40));
        assertEquals(GREEN, saved.getPixel(40, 980));
        saved.dispose();
        // A 1024 wide texture shows the thumbnail was read again from the saved drawing and not
        // from the 8-pixel file.
        assertEquals(App.CANVAS, App.call(() -> texture(thumbnail(7)).getWidth()), "the thumbnail is reloaded");
    }

    /**
     * Writes an 8x8 drawing, red above and green below, modified at the given time.
     */
    private static void png(long id, long modified) throws Exception {
        File file = App.editable(id);
        file.getParentFile().mkdirs();
        App.run(() -> {
            // Pixmap rows count down from the top, so rows 0 to 3 are the top half.
            Pixmap pixmap = new Pixmap(8, 8, Pixmap.Format.RGBA8888);
            pixmap.setColor(RED);
            pixmap.fillRectangle(0, 0, 8, 4);
            pixmap.setColor(GREEN);
            pixmap.fillRectangle(0, 4, 8, 4);
            PixmapIO.writePNG(Gdx.files.absolute(file.getPath()), pixmap);
            pixmap.dispose();
        });
        // Set after writing, since writing the file sets its time to now.
        assertTrue(file.setLastModified(modified));
    }

    /**
     * Clicks a popup's button once the popup has slid into place.
     */
    private static void press(String key) throws Exception {
        App.waitFor(0.3f);
        App.click(App.button(key));
    }

    private static Texture texture(Image image) {
        return ((TextureRegionDrawable) image.getDrawable()).getRegion().getTexture();
    }

    private static long id(Image image) {
        // Images not loaded from a file in the editable folder, such as icons, give −1, so shown
        // counts only drawing thumbnails.
        if (!(image.getDrawable() instanceof TextureRegionDrawable)
                || !(texture(image).getTextureData() instanceof FileTextureData data)
                || !data.getFileHandle().parent().name().equals(EditingScreen.editableFolder)) {
            return -1;
        }
        return Long.parseLong(data.getFileHandle().nameWithoutExtension());
    }

    private static Image thumbnail(long id) throws Exception {
        return App.find(Image.class, i -> id(i) == id);
    }

    /**
     * Waits for the page's count of thumbnails and gives their ids from the top down.
     */
    private static List<Long> shown(int count) throws Exception {
        List<Image> images = new ArrayList<>();
        // Polls up to 100 times, 0.05 s apart, until the count is reached.
        for (int i = 0; i < 100 && images.size() < count; i++) {
            App.waitFor(0.05f);
            images = App.all(Image.class, image -> id(image) >= 0);
        }
        assertEquals(count, images.size(), "thumbnails");
        // Sorted by the parent's y, highest first, so the top row comes first; List.sort is
        // stable, so images with the same parent keep tree order.
        images.sort(Comparator.comparing(image -> -image.getParent().getY()));
        List<Long> ids = new ArrayList<>();
        for (Image image : images) {
            ids.add(id(image));
        }
        return ids;
    }
}
