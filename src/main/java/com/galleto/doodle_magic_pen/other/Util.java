package com.galleto.doodle_magic_pen.other;

import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

public class Util {

    public static TextureLoader.TextureParameter getTextureParamLinear() {
        TextureLoader.TextureParameter parameter = new TextureLoader.TextureParameter();
        parameter.minFilter = Texture.TextureFilter.Linear;
        parameter.magFilter = Texture.TextureFilter.Linear;
        return parameter;
    }

    /**
     * A pane of the given size at y over content that is width x contentHeight, scrolling only
     * vertically or only horizontally. A null style gives a pane with no background or bars.
     */
    public static ScrollPane genScrollPane(Group content, float y, ScrollPane.ScrollPaneStyle style, float width, float height, float contentHeight, boolean vertical) {
        content.setSize(width, contentHeight);
        ScrollPane pane = new ScrollPane(content, style != null ? style : new ScrollPane.ScrollPaneStyle());
        pane.setScrollingDisabled(vertical, !vertical);
        pane.setBounds(0, y, width, height);
        return pane;
    }
}
