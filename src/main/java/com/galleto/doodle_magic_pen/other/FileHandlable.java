package com.galleto.doodle_magic_pen.other;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Platform file services: storage permission, the photo album and the media index.
 */
public interface FileHandlable {
    void takeExternalStoragePermissions(Callbackable callbackable);

    void saveToAlbum(ByteArrayOutputStream baos, String fileName) throws IOException;

    File getAlbumStorageDir(String albumName);

    void updateMedia(String[] paths);
}
