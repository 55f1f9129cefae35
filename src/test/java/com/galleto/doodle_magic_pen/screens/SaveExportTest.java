/*
 * Tests saving the editable drawing and exporting it, checked against the files on disk. Before
 * each test a new drawing is started with the normal brush without glow. The tests draw by tapping
 * the canvas and then use added to compare the editable folder before and after an action. They
 * cover overwriting on later saves, skipping the write when nothing changed, ids never being
 * reused, a failed write, saving on pause and on back, album export and the share image.
 */
package com.galleto.doodle_magic_pen.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.galleto.doodle_magic_pen.DoodleMagicPen;
import com.galleto.doodle_magic_pen.buttons.SaveButton;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SaveExportTest {

    @BeforeAll
    static void start() throws Exception {
        App.start();
    }

    @BeforeEach
    void newDrawing() throws Exception {
        App.newDrawing();
        DrawingTest.normalWithoutGlow();
    }

    /**
     * Lists the files currently in EditingScreen.editableFolder.
     */
    static File[] drawings() {
        return App.files(EditingScreen.editableFolder);
    }

    static Pixmap read(File file) {
        return new Pixmap(new FileHandle(file));
    }

    static void save() throws Exception {
        App.click(App.button("save"));
        // The 0.5 s wait gives the save time to finish writing before the folder is listed.
        App.waitFor(0.5f);
    }

    /**
     * Runs the action and returns the drawing file it adds, or null.
     */
    static File added(App.Action action) throws Exception {
        // A List snapshot allows contains checks. File equality compares paths, so a file that is
        // overwritten still counts as already present.
        List<File> before = Arrays.asList(drawings());
        action.run();
        File[] after = drawings();
        // One action may add at most one file. The first path not seen before is returned, and
        // null means nothing new was written, either because the file was overwritten or because
        // nothing was saved.
        assertTrue(after.length <= before.size() + 1);
        for (File file : after) {
            if (!before.contains(file)) {
                return file;
            }
        }
        return null;
    }

    @Test
    void saveWritesTheDrawingTheRightWayUpAndLaterSavesOverwriteIt() throws Exception {
        App.tapCanvas(300, 100);
        File file = added(SaveExportTest::save);
        Pixmap saved = read(file);
        // The tap must appear where it was made, and row 923 must stay empty. That is how this
        // test checks that the file is not stored upside down.
        assertTrue(App.painted(saved, 300, 100));
        assertFalse(App.painted(saved, 300, 923));
        // The SaveButton has no running actions left after the save and its 0.5 s wait.
        assertEquals(0, App.find(SaveButton.class).getActions().size);

        App.tapCanvas(700, 100);
        // The second save adds no file, yet the same file now shows the new tap, so a later save
        // overwrites the drawing's own file.
        assertNull(added(SaveExportTest::save));
        assertTrue(App.painted(read(file), 700, 100));
    }

    @Test
    void saveWritesNothingUnchangedAndIdsAreNeverReused() throws Exception {
        // A fresh, untouched drawing writes no file.
        assertNull(added(SaveExportTest::save));
        App.tapCanvas(300, 300);
        File first = added(SaveExportTest::save);
        // The saved file is deleted before the next drawing. The new drawing must get a different
        // file, and the deleted path must not come back, so ids are not reused.
        assertTrue(first.delete());
        newDrawing();
        App.tapCanvas(300, 300);
        File second = added(SaveExportTest::save);
        assertNotEquals(first, second);
        assertFalse(first.exists(), "a new drawing took the id of a deleted one");
    }

    @Test
    void aFailedWriteShowsTheErrorOverlayAndWritesNoFile() throws Exception {
        // Predicts the next file path from the "img_naming" counter plus one. For example, a
        // stored 7 gives App.editable(8). Creating a directory at that path makes the write fail.
        long next = Gdx.app.getPreferences("doodle_magic_pen").getLong("img_naming") + 1;
        File blocked = App.editable(next);
        assertTrue(blocked.mkdirs());
        App.tapCanvas(300, 300);
        save();
        assertTrue(App.shows("error_occurred_try_again"));
        // The blocking directory is still there, so the failed save did not replace it with a
        // file.
        assertTrue(blocked.isDirectory());
        // The error overlay is expected to be gone 3.2 s later.
        App.waitFor(3.2f);
        assertFalse(App.shows("error_occurred_try_again"));
        blocked.delete();
    }

    @Test
    void backAndPauseSave() throws Exception {
        App.tapCanvas(300, 300);
        // pause() is called through App.run on the app's own thread, and it must write a new file
        // holding the tap.
        File file = added(() -> App.run(() -> Gdx.app.getApplicationListener().pause()));
        assertTrue(App.painted(read(file), 300, 300));

        App.tapCanvas(600, 300);
        int ads = App.store.ads;
        // Back from the editor overwrites the same file rather than adding one, returns to the
        // main screen, and adds exactly one to the store's ad count.
        assertNull(added(() -> {
            App.back();
            App.waitFor(0.5f);
        }));
        assertSame(DoodleMagicPen.getScreens().mainScreen, App.screen());
        assertTrue(App.painted(read(file), 600, 300));
        assertEquals(ads + 1, App.store.ads);
    }

    @Test
    void exportSavesToTheAlbumAndSharesWithTheWatermark() throws Exception {
        App.tapCanvas(300, 300);
        App.click(App.button("next"));
        App.waitFor(0.5f);
        App.click(App.button("save_to_album"));
        App.waitFor(0.5f);
        assertTrue(App.shows("saved_to_album"));
        File[] album = App.files("Pictures/Doodle Magic Pen");
        assertEquals(1, album.length);
        // The export name must be "doodle-magic-pen-", then digits, an underscore, six digits and
        // ".png".
        assertTrue(album[0].getName().matches("doodle-magic-pen-\\d+_\\d{6}\\.png"), album[0].getName());
        Pixmap exported = read(album[0]);
        assertTrue(App.painted(exported, 300, 300));
        // Pixmap.getPixel returns RGBA8888, so 0xffffffff is opaque white and 0x000000ff is opaque
        // black.
        assertEquals(0xffffffff, exported.getPixel(1000, 1000));
        assertEquals(0x000000ff, exported.getPixel(700, 1000));

        // The 3.2 s wait lets the saved_to_album message clear before the share popup is opened
        // again.
        App.waitFor(3.2f);
        App.click(App.button("next"));
        App.waitFor(0.5f);
        App.click(App.button("share"));
        App.waitFor(0.5f);
        // Sharing writes a fixed-name image under the package folder in App.HOME. It must hold the
        // drawing and the same white pixel at (1000, 1000).
        Pixmap shared = read(new File(App.HOME, "com.galleto.doodle_magic_pen/doodle_magic_pen_sharing.png"));
        assertTrue(App.painted(shared, 300, 300));
        assertEquals(0xffffffff, shared.getPixel(1000, 1000));
    }
}
