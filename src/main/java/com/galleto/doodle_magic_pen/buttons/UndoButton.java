/*
 * Square image button at its parent's origin that calls undo on the EditingImage it was handed.
 */
package com.galleto.doodle_magic_pen.buttons;

import com.galleto.doodle_magic_pen.editor.EditingImage;

public class UndoButton extends SuperImageButton {
  private EditingImage editingImage;


  public UndoButton(float width) {
    super("buttons/buttons.atlas", "undo", "undo_on", width, width);
    setPosition(0, 0);
  }

  public void setEditingImage(EditingImage editingImage) {
    this.editingImage = editingImage;
  }

  @Override
  public void onClick() {
    // setEditingImage must be called before the first click, since the field starts null.
    editingImage.undo();
  }
}
