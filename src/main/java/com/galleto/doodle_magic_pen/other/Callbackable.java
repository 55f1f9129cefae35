/*
 * The platform calls this back once storage permission is granted.
 */
package com.galleto.doodle_magic_pen.other;

public interface Callbackable {
    void callbackOnExternalStoragePermissionGranted();
}
