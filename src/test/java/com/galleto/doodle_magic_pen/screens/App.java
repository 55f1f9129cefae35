/*
 * Launches the program on its own thread in a real LWJGL3 window and lets JUnit tests drive it.
 * start wipes the home folder and calls restart, which builds a new Store, starts the application
 * and polls until the main screen is current. call and run post work to the render thread and
 * block for the result, so every stage query (all, find, button, at) and every synthetic touch
 * (press, drag) runs where the program itself runs. waitFor lets frames pass so actions settle,
 * and the canvas helpers map canvas pixels, top row first, to screen points and read back the
 * drawing's pixmap.
 */
package com.galleto.doodle_magic_pen.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.galleto.doodle_magic_pen.DoodleMagicPen;
import com.galleto.doodle_magic_pen.desktop.DesktopFileHandler;
import com.galleto.doodle_magic_pen.desktop.DesktopLauncher;
import com.galleto.doodle_magic_pen.desktop.DesktopSharer;
import com.galleto.doodle_magic_pen.other.PurchaseListener;
import com.galleto.doodle_magic_pen.stubs.StoreStandIn;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Predicate;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs the program as its launcher joins it, in a real window, and drives it from the test thread
 * as a user does: touches at screen points, on the render thread.
 */
final class App {
    /**
     * start checks that this user.home path lies under target/ before deleting everything in it;
     * editable and files resolve saved drawings against it.
     */
    static final File HOME = new File(System.getProperty("user.home"));
    /**
     * Side of the square drawing in pixels; canvasPoint scales by it and paintedCount scans up to
     * it.
     */
    static final int CANVAS = 1024;

    /**
     * The launcher's billing stand-in, counting ads; a test may set it to paid.
     */
    static class Store extends StoreStandIn {
        /**
         * Counts showVideoAd calls on this instance; each restart makes a new Store, so the count
         * starts again at 0.
         */
        int ads;
        boolean paid;

        @Override
        public void purchase(PurchaseListener purchaseListener) {
            // When paid is set, the listener hears of a purchase at once instead of going through
            // the inherited purchase.
            if (paid) {
                purchaseListener.onPurchase();
            } else {
                super.purchase(purchaseListener);
            }
        }

        @Override
        public void showVideoAd() {
            ads++;
            super.showVideoAd();
        }
    }

    interface Action {
        void run() throws Exception;
    }

    /**
     * Replaced on every restart, so tests read the counters of the current launch through it.
     */
    static Store store;
    /**
     * The thread running the application loop; call compares the current thread against it.
     */
    private static Thread thread;

    /**
     * Starts the program on an empty home folder and waits for its main screen.
     */
    static void start() throws Exception {
        // Closes any running program first, so its files are not in use while they are deleted.
        exit();
        assertTrue(HOME.getPath().contains("target"), "the tests keep their files under target/");
        try (Stream<Path> files = Files.walk(HOME.toPath())) {
            // Reverse order puts each folder's contents before the folder, so every directory is
            // already empty when File.delete reaches it; a failing walk is ignored and the program
            // starts on whatever is left.
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        } catch (IOException ignored) {
        }
        restart();
    }

    /**
     * Starts the program again, keeping its files.
     */
    static void restart() throws Exception {
        exit();
        store = new Store();
        // The anonymous Runnable captures this local rather than the static field, which a later
        // restart could replace before the new thread reads it.
        final Store s = store;
        // Clearing Gdx.app lets the wait below tell the new application from the one just exited,
        // whose reference would otherwise pass the first check at once.
        Gdx.app = null;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The Lwjgl3Application constructor runs the main loop and returns only when the
                // program exits, so this thread is alive for as long as the program runs.
                new Lwjgl3Application(new DoodleMagicPen(new DesktopFileHandler(), new DesktopSharer(), s), DesktopLauncher.getConfiguration());
            }
        });
        thread.start();
        long end = System.currentTimeMillis() + 30000;
        // Polls every 100 ms for up to 30 s. The getters are checked for null first because the
        // game sets them while it is being created, and the screen is compared through call so it
        // is read on the render thread.
        while (!(Gdx.app != null && DoodleMagicPen.getScreens() != null && DoodleMagicPen.getPremiumButton() != null
                && call(() -> screen() == DoodleMagicPen.getScreens().mainScreen))) {
            assertTrue(System.currentTimeMillis() < end, "the main screen did not show");
            Thread.sleep(100);
        }
    }

    static void exit() throws InterruptedException {
        if (thread != null && thread.isAlive()) {
            // exit is posted so that it runs on the render thread; join waits up to 20 s and then
            // carries on even if the thread is still alive.
            Gdx.app.postRunnable(() -> Gdx.app.exit());
            thread.join(20000);
        }
    }

    static boolean running() {
        return thread != null && thread.isAlive();
    }

    static <T> T call(Callable<T> callable) throws Exception {
        // On the render thread, posting and then waiting would block the very loop that must run
        // the task, so the task is called directly.
        if (Thread.currentThread() == thread) {
            return callable.call();
        }
        CompletableFuture<T> future = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                // Any throwable, assertion failures included, is carried to the waiting thread,
                // where future.get rethrows it wrapped in an ExecutionException.
                future.complete(callable.call());
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        });
        // Waits in 100 ms slices, so a program that has exited fails at once instead of after the
        // full 30 s.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try {
                return future.get(100, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                if (!running() || System.currentTimeMillis() > end) {
                    throw new IllegalStateException("the program does not answer", e);
                }
            }
        }
    }

    static void run(Runnable runnable) throws Exception {
        call(() -> {
            runnable.run();
            return null;
        });
    }

    /**
     * Lets the program render for the given time, so actions and posted work run.
     */
    static void waitFor(float seconds) throws Exception {
        // The sleep lets the render loop run frames. Each empty run then waits for a posted task
        // to execute, and the second is only posted after the first has run, so a frame is drawn
        // between them.
        Thread.sleep((long) (seconds * 1000));
        run(() -> {
        });
        run(() -> {
        });
    }

    static Screen screen() {
        // Needs Gdx.app set and a Game as the listener, so it is only usable after start or
        // restart.
        return ((Game) Gdx.app.getApplicationListener()).getScreen();
    }

    static EditingScreen editing() {
        return DoodleMagicPen.getScreens().editingScreen;
    }

    static Stage stage() {
        // The stage is taken from the current input processor, which SuperCommonScreen.show sets,
        // so this is the stage of the screen now shown.
        return (Stage) Gdx.input.getInputProcessor();
    }

    /**
     * Walks the whole actor tree depth first from the root, on the render thread; results come in
     * tree order, parents before children.
     */
    static <T extends Actor> List<T> all(Class<T> type, Predicate<T> predicate) throws Exception {
        return call(() -> {
            List<T> found = new ArrayList<>();
            collect(stage().getRoot(), type, predicate, found);
            return found;
        });
    }

    private static <T extends Actor> void collect(Actor actor, Class<T> type, Predicate<T> predicate, List<T> found) {
        // The predicate only ever sees actors of the given type; visibility is not checked, so
        // hidden actors count too.
        if (type.isInstance(actor) && predicate.test(type.cast(actor))) {
            found.add(type.cast(actor));
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                collect(child, type, predicate, found);
            }
        }
    }

    static <T extends Actor> T find(Class<T> type) throws Exception {
        return find(type, a -> true);
    }

    static <T extends Actor> T find(Class<T> type, Predicate<T> predicate) throws Exception {
        List<T> found = all(type, predicate);
        // Fails unless exactly one actor matches, and the message gives the count, so a duplicate
        // or a missing actor shows plainly.
        assertTrue(found.size() == 1, found.size() + " " + type.getSimpleName() + " on the stage");
        return found.get(0);
    }

    static TextButton button(String key) throws Exception {
        // Buttons are matched by the localized text for the key, so the tests follow whatever
        // language the localizer serves.
        String text = DoodleMagicPen.getLocalizer().getLocalizedString(key);
        return find(TextButton.class, b -> b.getText().toString().equals(text));
    }

    /**
     * Whether no button with the text of this key is on the stage.
     */
    static boolean none(String key) throws Exception {
        String text = DoodleMagicPen.getLocalizer().getLocalizedString(key);
        return all(TextButton.class, b -> b.getText().toString().equals(text)).isEmpty();
    }

    static boolean shows(String key) throws Exception {
        String text = DoodleMagicPen.getLocalizer().getLocalizedString(key);
        return !all(Label.class, l -> l.getText().toString().equals(text)).isEmpty();
    }

    /**
     * The screen point of a point in the actor.
     */
    static Vector2 at(Actor actor, float x, float y) throws Exception {
        // localToStageCoordinates and then stageToScreenCoordinates give a point with y counted
        // down from the window top, the form that touchDown expects.
        return call(() -> stage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(x, y))));
    }

    static void click(Actor actor) throws Exception {
        Vector2 p = at(actor, actor.getWidth() / 2, actor.getHeight() / 2);
        touch(p.x, p.y);
    }

    static void touch(float x, float y) throws Exception {
        press(x, y);
        waitFor(0.05f);
    }

    static void press(float x, float y) throws Exception {
        run(() -> {
            // Down and up go in one posted task, so no frame runs between them: a tap with pointer
            // 0 and button 0.
            stage().touchDown((int) x, (int) y, 0, 0);
            stage().touchUp((int) x, (int) y, 0, 0);
        });
    }

    /**
     * A drag through the screen points x0, y0, x1, y1, ...
     */
    static void drag(float... points) throws Exception {
        // Every event is its own round trip to the render thread, so the stage receives them in
        // order; the 0.05 s wait at the end lets the resulting actions run.
        run(() -> stage().touchDown((int) points[0], (int) points[1], 0, 0));
        for (int i = 2; i < points.length; i += 2) {
            final int x = (int) points[i], y = (int) points[i + 1];
            run(() -> stage().touchDragged(x, y, 0));
        }
        run(() -> stage().touchUp((int) points[points.length - 2], (int) points[points.length - 1], 0, 0));
        waitFor(0.05f);
    }

    /**
     * From wherever the program is, a new drawing through the main screen's New.
     */
    static void newDrawing() throws Exception {
        run(() -> DoodleMagicPen.getScreens().setScreen(DoodleMagicPen.getScreens().mainScreen));
        click(button("new"));
    }

    static void back() throws Exception {
        // A touch near the window's top-left corner, which the gallery tests use as Back; screen y
        // counts down from the top.
        touch(2, 2);
    }

    /**
     * The screen point over the canvas pixel (x, y), top row first, at the fitted zoom.
     */
    static Vector2 canvasPoint(float x, float y) throws Exception {
        Actor image = editing().image;
        // Both axes scale by the image width, so the image is taken as square, and y is flipped
        // because canvas rows count down while actor y counts up. Example: with a 512-wide image,
        // pixel (256, 256) maps to local (128, 384).
        return at(image, x * image.getWidth() / CANVAS, (CANVAS - y) * image.getWidth() / CANVAS);
    }

    static void tapCanvas(float x, float y) throws Exception {
        Vector2 p = canvasPoint(x, y);
        touch(p.x, p.y);
    }

    static void dragCanvas(float x0, float y0, float x1, float y1) throws Exception {
        Vector2 a = canvasPoint(x0, y0), b = canvasPoint(x1, y1);
        drag(a.x, a.y, (a.x + b.x) / 2, (a.y + b.y) / 2, b.x, b.y);
    }

    static Pixmap canvas() throws Exception {
        return call(() -> editing().image.getPixmap());
    }

    static boolean painted(Pixmap pixmap, int x, int y) {
        // Masking out alpha means only RGB counts, so the opaque black background 0x000000ff reads
        // as unpainted.
        return (pixmap.getPixel(x, y) & 0xffffff00) != 0;
    }

    static int paintedCount(Pixmap pixmap) {
        int count = 0;
        // Samples every second row and column, a quarter of the pixels, so a count can only be
        // compared with other counts from this method.
        for (int y = 0; y < CANVAS; y += 2) {
            for (int x = 0; x < CANVAS; x += 2) {
                if (painted(pixmap, x, y)) {
                    count++;
                }
            }
        }
        return count;
    }

    static File editable(long id) {
        return new File(HOME, EditingScreen.editableFolder + "/" + id + ".png");
    }

    static File[] files(String folder) {
        File[] files = new File(HOME, folder).listFiles();
        // listFiles gives null when the folder does not exist; the empty array lets callers loop
        // without a check.
        return files == null ? new File[0] : files;
    }
}
