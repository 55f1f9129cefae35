/*
 * Square toolbar button at x on the bottom edge that asks the editing image to redo.
 */
package com.galleto.doodle_magic_pen.buttons;

import com.galleto.doodle_magic_pen.editor.EditingImage;

public class RedoButton extends SuperImageButton {

    private EditingImage editingImage;

    public RedoButton(float width,float x) {
        super("buttons/buttons.atlas", "redo", "redo_on",width,width);

        setPosition(x, 0);
    }

    public void setEditingImage(EditingImage editingImage){
        this.editingImage = editingImage;
    }

    /**
     * setEditingImage must be called before the first click.
     */
    @Override
    public void onClick() {
        editingImage.redo();
    }

}
