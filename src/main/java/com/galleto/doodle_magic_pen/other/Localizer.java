/*
 * Loads the English string bundle synchronously through the shared asset manager and returns
 * strings by key. The same language is used whatever the device locale. Also gives out the path of
 * the font the strings are drawn with.
 */
package com.galleto.doodle_magic_pen.other;

import com.badlogic.gdx.assets.loaders.I18NBundleLoader;
import com.badlogic.gdx.utils.I18NBundle;
import com.galleto.doodle_magic_pen.DoodleMagicPen;

import java.util.Locale;

/**
 * The program's strings, from lang/strings.properties, and the font they are drawn with.
 */
public class Localizer {
    private static final String fontFile = "lang/SouciSansNF.ttf";
    private final I18NBundle bundle;

    public Localizer() {
        MyAssetManager m = DoodleMagicPen.getMyAssetManager();
        m.load("lang/strings", I18NBundle.class, new I18NBundleLoader.I18NBundleParameter(Locale.ENGLISH));
        // This blocks until the bundle is ready, so get below finds it.
        m.finishLoadingAsset("lang/strings");
        bundle = m.get("lang/strings", I18NBundle.class);
    }

    public String getFontFIle() {
        return fontFile;
    }

    public String getLocalizedString(String key) {
        return bundle.get(key);
    }
}
