/*
 * Platform sharing: an image given as bytes, an image already saved at a path, and opening social
 * profiles by name.
 */
package com.galleto.doodle_magic_pen.other;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Platform sharing and social pages.
 */
public interface Shareable {
    void share(ByteArrayOutputStream baos, String fileName) throws IOException;

    void shareAPI19(String path);

    void openFacebookPage(String pageName, String pageId);

    void openInstagram(String userName);
}
