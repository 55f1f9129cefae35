/*
 * Shares on the desktop by writing the image into the system temporary folder and opening that
 * file with whatever program the desktop associates with it. The page calls open the named profile
 * in the browser.
 */
package com.galleto.doodle_magic_pen.desktop;

import com.badlogic.gdx.Gdx;
import com.galleto.doodle_magic_pen.other.Shareable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Desktop sharing: the image is handed to the desktop's viewer, and pages open in the browser.
 */
public class DesktopSharer implements Shareable {

    @Override
    public void share(ByteArrayOutputStream baos, String fileName) throws IOException {
        // fileName is used as given, with no extension added, and an existing file of that name is
        // overwritten.
        File file = new File(System.getProperty("java.io.tmpdir"), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            baos.writeTo(out);
        }
        shareAPI19(file.getAbsolutePath());
    }

    @Override
    public void shareAPI19(String path) {
        // The path is turned into a file URI so the desktop opens it as a local file.
        Gdx.net.openURI(new File(path).toURI().toString());
    }

    @Override
    public void openFacebookPage(String pageName, String pageId) {
        Gdx.net.openURI("https://www.facebook.com/" + pageName);
    }

    @Override
    public void openInstagram(String userName) {
        Gdx.net.openURI("https://www.instagram.com/" + userName);
    }
}
