package com.galleto.doodle_magic_pen.desktop;

import com.galleto.doodle_magic_pen.other.Callbackable;
import com.galleto.doodle_magic_pen.other.FileHandlable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Desktop file services: the album is a folder under the user's home.
 */
public class DesktopFileHandler implements FileHandlable {

    @Override
    public void takeExternalStoragePermissions(Callbackable callbackable) {
        // A desktop program may write its folders without asking.
        callbackable.callbackOnExternalStoragePermissionGranted();
    }

    @Override
    public void saveToAlbum(ByteArrayOutputStream baos, String fileName) throws IOException {
        File file = new File(getAlbumStorageDir(""), fileName + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            baos.writeTo(out);
        }
        System.err.println("saved to album:" + file.getAbsolutePath());
    }

    @Override
    public File getAlbumStorageDir(String albumName) {
        File dir = new File(System.getProperty("user.home"), "Pictures/Doodle Magic Pen/" + albumName);
        if (!dir.exists() && !dir.mkdirs()) {
            System.err.println("could not make the album folder:" + dir.getAbsolutePath());
        }
        return dir;
    }

    @Override
    public void updateMedia(String[] paths) {
        // The desktop keeps no media index to tell.
    }
}
