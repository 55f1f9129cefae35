/*
 * Sets App.store to paid, buys premium from the main screen, and then checks what premium changes.
 * The export is checked to be free of the watermark, leaving the editor is checked to show no ad,
 * and the purchase is checked to survive a restart. The tests run in order and share the purchase
 * made by the first one. @AfterAll calls App.start again, so later test classes begin from that
 * start rather than from the state left here.
 */
package com.galleto.doodle_magic_pen.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.galleto.doodle_magic_pen.DoodleMagicPen;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Premium bought through a billing stand-in that completes the purchase.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PremiumTest {
    /**
     * The relative folder passed to App.files to list exported images.
     */
    private static final String ALBUM = "Pictures/Doodle Magic Pen";

    @BeforeAll
    static void cleanStart() throws Exception {
        App.start();
    }

    @AfterAll
    static void forgetPremium() throws Exception {
        App.start();
    }

    @Test
    @Order(1)
    void goPremiumWithAPaidStoreMakesThePremiumButtonLeave() throws Exception {
        App.store.paid = true;
        App.click(DoodleMagicPen.getPremiumButton());
        // Gives the popup 0.3 s to open before its go_premium button is looked up.
        App.waitFor(0.3f);
        App.click(App.button("go_premium"));
        assertTrue(DoodleMagicPen.getDataAccess().isPremium());
        assertFalse(App.call(() -> DoodleMagicPen.getPremiumButton().hasParent()));
    }

    @Test
    @Order(2)
    void premiumExportsWithoutTheWatermarkAndBackShowsNoAd() throws Exception {
        App.click(App.button("new"));
        // Draws a horizontal stroke from x 450 to x 570 at row 480, so (570, 480) is its end point
        // and must be painted in the export.
        App.dragCanvas(450, 480, 570, 480);
        shareSaysNoRemoveWatermark();
        App.waitFor(0.3f);
        App.click(App.button("save_to_album"));
        // Polls up to 50 times at 0.1 s, about 5 seconds, for the export to appear in the album.
        for (int i = 0; i < 50 && App.files(ALBUM).length == 0; i++) {
            App.waitFor(0.1f);
        }
        File[] album = App.files(ALBUM);
        assertEquals(1, album.length);
        Pixmap export = App.call(() -> new Pixmap(Gdx.files.absolute(album[0].getPath())));
        assertEquals(App.CANVAS, export.getWidth());
        assertTrue(App.painted(export, 570, 480), "the stroke");
        // Scans the bottom-right rectangle from x 784 and y 964 to the canvas edge. Any painted
        // pixel there fails the test with its coordinates, so the region must be blank when
        // premium is on.
        for (int y = 964; y < App.CANVAS; y++) {
            for (int x = 784; x < App.CANVAS; x++) {
                assertFalse(App.painted(export, x, y), "the watermark's corner at " + x + ", " + y);
            }
        }
        // Pixmap holds native memory, which is freed only by dispose.
        export.dispose();

        // Presses back up to five times, 0.2 s apart, until the main screen shows, since the share
        // popup and the editor may each need a press.
        for (int i = 0; i < 5 && App.screen() != DoodleMagicPen.getScreens().mainScreen; i++) {
            App.back();
            App.waitFor(0.2f);
        }
        assertSame(DoodleMagicPen.getScreens().mainScreen, App.screen());
        // No ad was counted on the way out. A non-premium back from the editor adds one, as
        // SaveExportTest checks.
        assertEquals(0, App.store.ads);
        assertFalse(App.call(() -> DoodleMagicPen.getPremiumButton().hasParent()));
    }

    @Test
    @Order(3)
    void premiumStaysAfterARestart() throws Exception {
        // After a restart the premium flag must be read back as true, and the premium button must
        // stay detached.
        App.restart();
        assertTrue(DoodleMagicPen.getDataAccess().isPremium());
        assertFalse(App.call(() -> DoodleMagicPen.getPremiumButton().hasParent()));
        App.click(App.button("new"));
        shareSaysNoRemoveWatermark();
    }

    /**
     * Next in the editing screen opens the share popup, which must offer no watermark removal.
     */
    private static void shareSaysNoRemoveWatermark() throws Exception {
        App.click(App.button("next"));
        // Polls up to about 5 seconds for the share popup's save_to_album button to show.
        for (int i = 0; i < 50 && App.none("save_to_album"); i++) {
            App.waitFor(0.1f);
        }
        App.button("save_to_album");
        assertTrue(App.none("remove_watermark_logo"));
    }
}
