/*
 * Holds the fixed set of brushes, the picked brush and the drawing color, and hands the picked
 * brush to the drawing code. The constructor restores the brush index and color from DataAccess
 * and builds every brush, passing itself to each. setPickedToolToBrush must run before
 * getPickedTool or changeColor, since both dereference the picked tool, which starts null. Brush
 * and color changes are written straight back to DataAccess, and dispose releases every brush.
 */
package com.galleto.doodle_magic_pen.brushes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.galleto.doodle_magic_pen.DoodleMagicPen;
import com.galleto.doodle_magic_pen.editor.EditingImage;
import com.galleto.doodle_magic_pen.other.DataAccess;

public class Tools implements Disposable {

    /**
     * brushSettings holds one of these modes and starts as BRUSH_NORMAL.
     */
    public static final int BRUSH_MANDALA_16 = 1, BRUSH_MANDALA_8 = 2, BRUSH_SYMMETRIC = 3, BRUSH_NORMAL = 4;

    @SuppressWarnings("WeakerAccess")
    public static final Color DEFAULT_COLOR = new Color(0x0066ffff);

    /**
     * A brush's index in this list is its id for setPickedToolToBrush, getBrushIcon and the stored
     * brush id, so reordering entries changes what saved ids point to.
     */
    private final Array<BrushSuper> brushes = new Array<>();

    /**
     * Variable for adding some extra glow or not
     */
    @SuppressWarnings("WeakerAccess")
    public boolean glow = true;

    public boolean rainbow = false;

    public int brushSettings = BRUSH_NORMAL;

    /**
     * Restored from DataAccess and never range-checked; an id outside 0..brushCount-1 makes
     * getBrushIcon() throw from Array.get.
     */
    private int selectedBrushI;

    @SuppressWarnings("WeakerAccess")
    public final int brushCount;

    private EditingImage editingImage;

    /**
     * Null until setPickedToolToBrush runs, and only ever assigned from brushes, so dispose needs
     * no separate release for it.
     */
    private ToolSuper pickedTool;

    private Color selectedColor;

    public Tools() {
        DataAccess dataAccess = DoodleMagicPen.getDataAccess();
        selectedBrushI = dataAccess.getBrushId();

        // Each entry is an empty anonymous BrushSuper subclass built with the same argument
        // pattern: a string prefix, an int and two floats.
        brushes.add(new BrushSuper(Tools.this, "thick-", 1, 0.05f, 0.1f) {});
        brushes.add(new BrushSuper(Tools.this, "simple-", 1, 0.05f, 0.1f) {});
        brushes.add(new BrushSuper(Tools.this, "Acrylic-01-", 4, 0.1f, 0.3f) {});
        brushes.add(new BrushSuper(Tools.this, "Acrylic-02-", 4, 0.1f, 0.3f) {});
        brushes.add(new BrushSuper(Tools.this, "Acrylic-03-", 4, 0.05f, 0.25f) {});
        brushes.add(new BrushSuper(Tools.this, "Acrylic-04-", 4, 0.1f, 0.3f) {});
        brushes.add(new BrushSuper(Tools.this, "Acrylic-05-", 9, 0.05f, 0.25f) {});
        brushes.add(new BrushSuper(Tools.this, "blocky-", 8, 0.1f, 0.3f) {});
        brushes.add(new BrushSuper(Tools.this, "Bristles-02-", 1, 0.02f, 0.04f) {});
        brushes.add(new BrushSuper(Tools.this, "Chalk-01-", 4, 0.1f, 0.3f) {});
        brushes.add(new BrushSuper(Tools.this, "Chalk-02-", 5, 0.1f, 0.3f) {});
        brushes.add(new BrushSuper(Tools.this, "circles-", 7, 0.1f, 0.3f) {});
        brushes.add(new BrushSuper(Tools.this, "crystals-", 7, 0.1f, 0.3f) {});
        brushes.add(new BrushSuper(Tools.this, "dirt-", 5, 0.1f, 0.3f) {});
        brushes.add(new BrushSuper(Tools.this, "Grass1-", 4, 0.1f, 0.3f) {});
        brushes.add(new BrushSuper(Tools.this, "Oils-01-", 1, 0.02f, 0.04f) {});
        brushes.add(new BrushSuper(Tools.this, "scratches2-", 6, 0.1f, 0.3f) {});
        brushes.add(new BrushSuper(Tools.this, "Splats-01-", 4, 0.1f, 0.3f) {});
        brushes.add(new BrushSuper(Tools.this, "Splats-02-", 5, 0.1f, 0.2f) {});
        brushes.add(new BrushSuper(Tools.this, "splatters-", 7, 0.1f, 0.3f) {});
        brushes.add(new BrushSuper(Tools.this, "structure-", 4, 0.1f, 0.3f) {});
        brushes.add(new BrushSuper(Tools.this, "Texture-Hose-01-", 24, 0.1f, 0.3f) {});
        brushes.add(new BrushSuper(Tools.this, "Texture-Hose-02-", 24, 0.1f, 0.3f) {});
        brushes.add(new BrushSuper(Tools.this, "Texture-Hose-03-", 4, 0.1f, 0.3f) {});
        brushes.add(new BrushSuper(Tools.this, "Weird-", 5, 0.1f, 0.3f) {});
        brushes.add(new BrushSuper(Tools.this, "weird-smoke-", 7, 0.1f, 0.3f) {});
        brushes.add(new BrushSuper(Tools.this, "wood1-", 6, 0.1f, 0.3f) {});
        brushes.add(new BrushSuper(Tools.this, "pen-", 1, 0.02f, 0.02f) {});
        brushes.add(new BrushSuper(Tools.this, "stars-", 4, 0.2f, 0.8f) {});
        brushes.add(new BrushSuper(Tools.this, "flowers-", 5, 0.2f, 0.8f) {});
        brushes.add(new BrushSuper(Tools.this, "dots-", 5, 0.2f, 0.8f) {});
        brushes.add(new BrushSuper(Tools.this, "hearts-", 5, 0.2f, 0.8f) {});
        brushes.add(new BrushSuper(Tools.this, "american-stars-", 5, 0.2f, 0.8f) {});

        // Fixed after construction; the entries above give 33.
        brushCount = brushes.size;

        // Built from the stored packed value, so changeColor can update this one instance in place
        // and pass it to the brush.
        selectedColor = new Color(dataAccess.getFinalColor());
    }

    public Drawable getBrushIcon(int i) {
        return brushes.get(i).iconDrawable;
    }

    public Drawable getBrushIcon() {
        return brushes.get(selectedBrushI).iconDrawable;
    }

    public void setEditingImage(EditingImage editingImage) {
        this.editingImage = editingImage;
    }

    public void setPickedToolToBrush(int brushId, float opacity) {
        // Order matters: the index is stored and persisted, the tool swapped, the editing image
        // notified, and only then the opacity applied, so it lands on the newly picked brush and
        // not the previous one.
        selectedBrushI = brushId;
        DoodleMagicPen.getDataAccess().setBrushId(selectedBrushI);
        pickedTool = brushes.get(selectedBrushI);
        if (editingImage != null)
            editingImage.setTool();
        changeBrushOpacity(opacity);
    }

    /**
     * Prepares the picked tool with the current frame data, zoom and color and returns it.
     */
    public ToolSuper getPickedTool(float deltaTime, FrameBuffer paintBuffer, SpriteBatch spriteBatch, float zoom) {
        // Refreshed on every call, so the returned tool carries this call's delta time, buffer,
        // batch, zoom and the current color.
        pickedTool.setData(deltaTime, paintBuffer, spriteBatch);
        pickedTool.setZoom(zoom);
        pickedTool.setColorOnGetPickedTools(selectedColor);
        return pickedTool;
    }

    public void changeColor(float r, float g, float b) {
        // Alpha is forced to 1, with opacity set separately through changeBrushOpacity. The saved
        // value is packed RGBA8888, e.g. r=1, g=0, b=0 gives 0xFF0000FF.
        selectedColor.set(r, g, b, 1);
        pickedTool.setColor(selectedColor);
        DoodleMagicPen.getDataAccess().setFinalColor(Color.rgba8888(r, g, b, 1));
    }

    public void changeBrushOpacity(float opacity) {
        // instanceof is false for a null tool, so this does nothing before a brush is picked.
        if (pickedTool instanceof BrushSuper) {
            pickedTool.setOpacity(opacity);
        }
    }

    public void changeBrushSize() {
        if (pickedTool instanceof BrushSuper) {
            pickedTool.onChangeSize();
        }
    }

    @Override
    public void dispose() {
        for (BrushSuper brush : brushes) {
            brush.dispose();
        }
    }
}
