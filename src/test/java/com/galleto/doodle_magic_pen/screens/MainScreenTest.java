/*
 * Drives the running app's main screen through the shared App helper, with the tests run in a
 * fixed order because each one starts from the state the previous one left. The first test checks
 * what start shows: the main screen, the attached premium button, and the fade-in completing. The
 * next tests cover the social buttons opening pages, the premium popup's purchase button, and
 * back-key handling of popups and the exit dialog. The last test ends the program, so it has to
 * run last.
 */
package com.galleto.doodle_magic_pen.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.galleto.doodle_magic_pen.DoodleMagicPen;
import com.galleto.doodle_magic_pen.buttons.PremiumButton;
import com.galleto.doodle_magic_pen.buttons.SuperImageButton;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainScreenTest {

    @BeforeAll
    static void start() throws Exception {
        App.start();
    }

    @Test
    @Order(1)
    void startShowsTheMainScreenFadingIn() throws Exception {
        assertSame(DoodleMagicPen.getScreens().mainScreen, App.screen());
        assertTrue(App.call(() -> DoodleMagicPen.getPremiumButton().hasParent()));
        // Waits 1.5 seconds so the fade-in has time to finish. An alpha of exactly 1 on the "new"
        // button's parent means the group ends fully opaque.
        App.waitFor(1.5f);
        assertEquals(1f, App.call(() -> App.button("new").getParent().getColor().a));
        assertTrue(App.button("gallery").isVisible());
    }

    @Test
    @Order(2)
    void socialButtonsOpenTheirPages() throws Exception {
        final List<String> opened = new ArrayList<>();
        final Net net = Gdx.net;
        // Gdx.net is swapped for a dynamic proxy that records each openURI argument and returns
        // true, so no page really opens. Every other Net method is forwarded to the saved
        // instance.
        Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class[]{Net.class}, (proxy, method, args) -> {
            if (method.getName().equals("openURI")) {
                opened.add((String) args[0]);
                return true;
            }
            return method.invoke(net, args);
        });
        try {
            // Clicks every SuperImageButton except the PremiumButton subclass. The checks below
            // expect four recorded URIs, all of them distinct, so exactly four such buttons each
            // open one page.
            for (SuperImageButton button : App.all(SuperImageButton.class, b -> !(b instanceof PremiumButton))) {
                App.click(button);
            }
        } finally {
            // Restoring the original Net in finally keeps the proxy from leaking into later tests,
            // even when a click throws.
            Gdx.net = net;
        }
        // The recorded list is passed as the failure message, so a mismatch shows what was
        // actually opened.
        assertEquals(4, opened.size(), opened.toString());
        assertTrue(opened.contains("https://www.facebook.com/ExampleStudio"), opened.toString());
        assertTrue(opened.contains("https://twitter.com/ExampleStudio"), opened.toString());
        assertTrue(opened.contains("https://www.instagram.com/examplestudio"), opened.toString());
        assertTrue(opened.contains("https://play.google.com/store/apps/details?id=com.galleto.doodle_magic_pen"), opened.toString());
    }

    @Test
    @Order(3)
    void goPremiumWithTheStandInChangesNothing() throws Exception {
        App.click(DoodleMagicPen.getPremiumButton());
        // Here the purchase does not make the app premium, so the flag stays false and the premium
        // button stays attached. The popup's button is gone afterwards, so the popup closed.
        App.click(App.button("go_premium"));
        assertFalse(DoodleMagicPen.getDataAccess().isPremium());
        assertTrue(App.call(() -> DoodleMagicPen.getPremiumButton().hasParent()));
        assertTrue(App.none("go_premium"));
    }

    @Test
    @Order(4)
    void backClosesAnOpenPopupFirstThenOffersExitAndCancelCloses() throws Exception {
        App.click(DoodleMagicPen.getPremiumButton());
        // The first back press only closes the open popup, which is checked by no Label reading
        // "Premium" being left. The second press brings up the exit dialog, and cancel dismisses
        // it.
        App.back();
        assertTrue(App.all(Label.class, l -> l.getText().toString().equals("Premium")).isEmpty());
        App.back();
        App.click(App.button("cancel"));
        assertTrue(App.none("exit"));
    }

    @Test
    @Order(5)
    void exitEndsTheProgram() throws Exception {
        App.back();
        TextButton exit = App.button("exit");
        // App.at converts the exit button's centre from its local coordinates into the point that
        // App.press takes.
        Vector2 p = App.at(exit, exit.getWidth() / 2, exit.getHeight() / 2);
        App.press(p.x, p.y);
        // Polls up to 100 times at 100 ms, about 10 seconds in all, for the application to stop
        // running.
        for (int i = 0; i < 100 && App.running(); i++) {
            Thread.sleep(100);
        }
        assertFalse(App.running());
    }
}
