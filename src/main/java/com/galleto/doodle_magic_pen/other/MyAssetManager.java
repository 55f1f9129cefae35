/*
 * An asset manager that resolves paths as internal files and can load FreeType font generators,
 * which the stock manager has no loader for.
 */
package com.galleto.doodle_magic_pen.other;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;

/**
 * Asset manager on internal files that also loads FreeType font generators.
 */
public class MyAssetManager extends AssetManager {
    public MyAssetManager() {
        super(new InternalFileHandleResolver());
        // The font loader shares the manager's resolver, so font paths resolve the same way.
        setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(getFileHandleResolver()));
    }
}
