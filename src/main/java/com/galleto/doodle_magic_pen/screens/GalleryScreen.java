/*
 * Shows saved drawings as a paged, vertically scrolling column of square images, newest first,
 * with taps opening an action popup. The default constructor lists the saved-drawings directory,
 * turns each file into a GalleryFile keyed by its numeric name, and sorts by modification time;
 * generate then builds one page of up to imagePerPage entries. Each slot first holds a loading
 * sprite, and loadImage replaces them one per posted runnable, chaining itself until the page is
 * done. Paging builds a new GalleryScreen over the same sorted list and disposes the current one,
 * while hide and show pause and resume the loading chain.
 */
package com.galleto.doodle_magic_pen.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.galleto.doodle_magic_pen.DoodleMagicPen;
import com.galleto.doodle_magic_pen.buttons.SuperLabel;
import com.galleto.doodle_magic_pen.buttons.SuperTextButton;
import com.galleto.doodle_magic_pen.other.Localizer;
import com.galleto.doodle_magic_pen.other.MyAssetManager;
import com.galleto.doodle_magic_pen.other.MySprite;
import com.galleto.doodle_magic_pen.other.Util;

import java.util.Comparator;

public class GalleryScreen extends SuperBackableScreen {

    /**
     * Set once by dispose; queued loading runnables check it so they stop building images for a
     * disposed screen.
     */
    boolean disposed = false;
    /**
     * Vertical gap between gallery images and horizontal margin of the popup buttons.
     */
    private final float padingX = EditingScreen.UNIT_WIDTH * 0.2f;
    /**
     * Vertical gap between stacked popup buttons.
     */
    private final float padingY = EditingScreen.UNIT_WIDTH * 0.1f;
    private float imgWidth;
    private Group containerScrollable;
    public static final int imagePerPage = 50;
    /**
     * start and end are inclusive indices into galleryFiles for this page; generate clamps end to
     * the last index.
     */
    private int start;
    private int end;
    private Array<GalleryFile> galleryFiles;
    private Array<MySprite> loadingSprites;
    private Group editPopup;
    private SuperLabel emptyLabel;
    /**
     * The image most recently tapped, which the continue and delete-forever buttons act on.
     */
    private EditableImage editPopupEditableImage;
    private SuperTextButton editPopupCloseButton;
    private SuperTextButton editPopupDeleteButton;
    private SuperTextButton editPopupDeleteForeverButton;
    private SuperTextButton editPopupContinueButton;
    private Image editPopupBGImage;
    private Array<EditableImage> editableImages;
    /**
     * Outer-screen reference used by the anonymous button classes.
     */
    private GalleryScreen thisVar;

    GalleryScreen() {
	super();

	FileHandle handles[];
	// Desktop reads from external storage and other platforms from local storage; loadEditableImg
	// makes the same choice.
	if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
	    handles = Gdx.files.external("doodle_magic_pen.editables").list();
	} else {
	    handles = Gdx.files.local("doodle_magic_pen.editables").list();
	}
	Array<GalleryFile> fileHandles = new Array<GalleryFile>();
	for (int a = 0; a < handles.length; a++) {
	    FileHandle handle = handles[a];
	    // The name without extension must parse as a long, otherwise Long.valueOf throws
	    // NumberFormatException and the constructor fails.
	    fileHandles.add(new GalleryFile(Long.valueOf(handle.nameWithoutExtension()), handle));
	}

	fileHandles.sort(new Comparator<GalleryFile>() {

	    @Override
	    public int compare(GalleryFile o1, GalleryFile o2) {
		// Reversed operands sort by descending modification time.
		return o2.lastModiTime.compareTo(o1.lastModiTime); // new first
	    }
	});

	System.err.println("### Images count in gallery:" + fileHandles.size);
	// Asks for indices 0 to 49; generate lowers end when there are fewer files.
	generate(fileHandles, 0, imagePerPage - 1);

    }

    /**
     * Page constructor reusing an already sorted list, so the directory is not rescanned when
     * paging.
     */
    GalleryScreen(Array<GalleryFile> galleryFiles, int start, int end) {
	super();

	generate(galleryFiles, start, end);

    }

    private Texture nullBGTexture;
    void generate(Array<GalleryFile> galleryFiles, int start, int end) {

	// One-pixel texture shown in place of any png that fails to load in loadEditableImg.
	Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGB888);
	nullBGTexture = new Texture(pixmap);
	pixmap.dispose();

	this.galleryFiles = galleryFiles;

	this.start = start;
	// Example: 120 files, start 100 and end 149 give end 119; with no files end becomes -1 and the
	// slot loop below runs zero times.
	this.end = Math.min(end, this.galleryFiles.size - 1);
	thisVar = this;

	MyAssetManager assetManager = DoodleMagicPen.getMyAssetManager();

	assetManager.load("themes/theme.png", Texture.class);
	// Blocks until the theme texture is loaded so get can return it right away; its pixel at x 3
	// is stretched into a full-screen background.
	assetManager.finishLoadingAsset("themes/theme.png");
	TextureRegion region = new TextureRegion(assetManager.get("themes/theme.png", Texture.class));
	region.setRegion(3, 0, 1, 1);

	Image image = new Image(region);
	image.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	group.addActor(image);

	genEditPopup();

	// number of images on this page
	int i = 0;

	// Each image is a square as wide as the screen.
	imgWidth = Gdx.graphics.getWidth();

	containerScrollable = new Group();

	assetManager.load("themes/theme.png", Texture.class);
	assetManager.finishLoadingAsset("themes/theme.png");
	TextureRegion region1 = new TextureRegion(assetManager.get("themes/theme.png", Texture.class));
	region1.setRegion(1, 0, 1, 1);

	loadingSprites = new Array<MySprite>();

	float loadingSpriteSize = imgWidth * 0.1f;

	// Adds one loading sprite per file on the page; i counts slots, and slot i sits at y = i *
	// (imgWidth + padingX).
	for (int fileIndex = start; fileIndex < Math.min(this.galleryFiles.size, this.end + 1); fileIndex++) {

	    MySprite s = new MySprite("sprites/loading.png", 2, 8, 0, 0.03f, true);
	    s.setSize(loadingSpriteSize,  loadingSpriteSize);
	    // Centres the sprite in its slot: half a slot in from the left and half a slot up from the
	    // slot's bottom.
	    s.setPosition(imgWidth * 0.5f - loadingSpriteSize * 0.5f, imgWidth * 0.5f + (imgWidth + padingX) * i - loadingSpriteSize * 0.5f);
	    containerScrollable.addActor(s);
	    loadingSprites.add(s);
	    i++;

	}

	// Bottom strip kept free for the previous and next buttons.
	float reservedHeight = EditingScreen.toolBarHeight * 1.5f;
	// Content height is i images plus i - 1 gaps; for 3 images of width 480 that is 1440 + 2 *
	// padingX.
	float tempScrollPaneHeight = (imgWidth * i) + padingX * (i - 1);
	// The visible pane never extends into the reserved strip or past the screen top.
	float scrollPaneHeight = Math.min(Gdx.graphics.getHeight() - reservedHeight, tempScrollPaneHeight);
	float scrollPaneY = 0;

	ScrollPane pane = Util.genScrollPane(containerScrollable, scrollPaneY, null, Gdx.graphics.getWidth(), scrollPaneHeight, tempScrollPaneHeight, true);

	group.addActor(pane);

	// A short page is centred in the space above the reserved strip; a long one starts right on
	// top of it.
	if (Gdx.graphics.getHeight() - reservedHeight > scrollPaneHeight) {
	    pane.setY(((Gdx.graphics.getHeight() - reservedHeight) - scrollPaneHeight) * 0.5f + reservedHeight);
	} else {
	    pane.setY(reservedHeight);
	}

	Localizer localizer = DoodleMagicPen.getLocalizer();

	// Button for previous page
	if (start > 0) {
	    SuperTextButton previous = new SuperTextButton(localizer.getFontFIle(), localizer.getLocalizedString("previous"),
		    "buttons/buttons.atlas", "button", "button_on", (int)(reservedHeight * 0.8f), new Color(0xFFF70BFC), null, 0) {
		@Override
		public void onClick() {
		    // The new page is registered with the main screen and shown before this one is
		    // disposed.
		    GalleryScreen g = new GalleryScreen(GalleryScreen.this.galleryFiles, start - imagePerPage, start - 1);
		    DoodleMagicPen.getScreens().mainScreen.setGalleryScreen(g);
		    DoodleMagicPen.getScreens().setScreen(g);
		    thisVar.dispose();
		}
	    };
	    disposables.add(previous);
	    previous.setSize(Gdx.graphics.getWidth() * 0.5f, reservedHeight);
	    previous.setPosition(0, 0);
	    group.addActor(previous);
	}

	// Button for next page
	if (end < this.galleryFiles.size - 1) {
	    SuperTextButton next = new SuperTextButton(localizer.getFontFIle(), localizer.getLocalizedString("next"),
		    "buttons/buttons.atlas", "button", "button_on", (int)(reservedHeight * 0.8f), new Color(0xFFF70BFC), null, 0) {
		@Override
		public void onClick() {
		    GalleryScreen g = new GalleryScreen(GalleryScreen.this.galleryFiles, start + imagePerPage, end + imagePerPage);
		    DoodleMagicPen.getScreens().mainScreen.setGalleryScreen(g);
		    DoodleMagicPen.getScreens().setScreen(g);
		    thisVar.dispose();
		}
	    };
	    disposables.add(next);
	    next.setSize(Gdx.graphics.getWidth() * 0.5f, reservedHeight);
	    next.setPosition(Gdx.graphics.getWidth() * 0.5f, 0);
	    group.addActor(next);
	}

	editableImages = new Array<EditableImage>();
	// Starts the one-by-one loading chain at the page's first file.
	if (this.galleryFiles.size > 0) {
	    loadImage(start);
	} else {
	    // no records were found !
	    emptyLabel = new SuperLabel(localizer.getFontFIle(), localizer.getLocalizedString(
	"empty"), (int)(EditingScreen.UNIT_WIDTH * 1.2f), new Color(0xFF0BB6FC), null, 0);
	    // Zero size with centre alignment places the text's centre on the screen midpoint.
	    emptyLabel.setSize(0, 0);
	    emptyLabel.setAlignment(Align.center);
	    emptyLabel.setPosition(Gdx.graphics.getWidth() * 0.5f, Gdx.graphics.getHeight() * 0.5f);
	    group.addActor(emptyLabel);
	}
    }

    /**
     * Builds the popup once: a full-screen backdrop from theme pixel x 6 and a container whose
     * buttons addPopup restacks on each opening.
     */
    private void genEditPopup() {
	editPopup = new Group();

	Localizer localizer = DoodleMagicPen.getLocalizer();

	MyAssetManager assetManager = DoodleMagicPen.getMyAssetManager();
	{
	    assetManager.load("themes/theme.png", Texture.class);
	    assetManager.finishLoadingAsset("themes/theme.png");
	    TextureRegion region = new TextureRegion(assetManager.get("themes/theme.png", Texture.class));
	    region.setRegion(6, 0, 1, 1);

	    Image image = new Image(region);
	    image.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	    editPopup.addActor(image);
	    // Tapping the backdrop outside the buttons closes the whole popup.
	    image.addListener(new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
		    super.clicked(event, x, y);

		    editPopup.remove();

		}
	    });
	}

	editPopupContainer = new Group();
	editPopup.addActor(editPopupContainer);

	editPopupCloseButton = new SuperTextButton(localizer.getFontFIle(), localizer.getLocalizedString(
	    "close"), "buttons/buttons.atlas", "button", "button_on", (int)(EditingScreen.toolBarHeight * 0.8f), new Color(0xFFF70BFC), null, 0) {
	    @Override
	    public void onClick() {
	        editPopup.remove();
	    }
	};
	editPopupCloseButton.setSize(Gdx.graphics.getWidth() - padingX * 2, EditingScreen.toolBarHeight);
	editPopupCloseButton.setX(padingX);

	editPopupDeleteButton = new SuperTextButton(localizer.getFontFIle(), localizer.getLocalizedString(
	    "delete"), "buttons/buttons.atlas", "button", "button_on", (int) (EditingScreen.toolBarHeight * 0.8f), new Color(0xFFF70BFC), null, 0) {
	    @Override
	    public void onClick() {
	        System.err.println("delete...");
	        editPopup.remove();
	        // Replaces the first popup with the confirmation popup holding close and delete
	        // forever.
	        addPopup(true);
	    }
	};
	editPopupDeleteButton.setSize(Gdx.graphics.getWidth() - padingX * 2, EditingScreen.toolBarHeight);
	editPopupDeleteButton.setX(padingX);

	editPopupDeleteForeverButton = new SuperTextButton(localizer.getFontFIle(), localizer.getLocalizedString("delete_forever"),
	    "buttons/buttons.atlas", "button",
		"button_on", (int)(EditingScreen.toolBarHeight * 0.8f), new Color(0xFFF70BFC), null, 0) {
	    @Override
	    public void onClick() {
	        System.err.println("delete forever ...");
	        // Marks the tapped image deleted, swaps it for a label and removes its png file.
	        editPopupEditableImage.delete();
	        editPopup.remove();
	    }
	};
	editPopupDeleteForeverButton.setSize(Gdx.graphics.getWidth() - padingX * 2, EditingScreen.toolBarHeight);
	editPopupDeleteForeverButton.setX(padingX);
	// Only this button goes into disposables; dispose frees the other three directly.
	disposables.add(editPopupDeleteForeverButton);

	editPopupContinueButton = new SuperTextButton(localizer.getFontFIle(), localizer.getLocalizedString(
	    "continue"), "buttons/buttons.atlas", "button", "button_on", (int)(EditingScreen.toolBarHeight * 0.8f), new Color(0xFFF70BFC), null, 0) {
	    @Override
	    public void onClick() {
	        System.err.println("continue...");
	        // Loads the tapped drawing's texture into the editor, then opens it with this screen
	        // as the return target and the file id for saving.
	        DoodleMagicPen.getScreens().editingScreen.image.reset(editPopupEditableImage.editableTexture);
	        DoodleMagicPen.getScreens().editingScreen.show(thisVar, editPopupEditableImage.fileNameId);
	        editPopup.remove();
	    }
	};
	editPopupContinueButton.setSize(Gdx.graphics.getWidth() - padingX * 2, EditingScreen.toolBarHeight);
	editPopupContinueButton.setX(padingX);

	{
	    // The theme texture was already loaded earlier in this method, so get needs no further
	    // load call.
	    TextureRegion region = new TextureRegion(assetManager.get("themes/theme.png", Texture.class));
	    region.setRegion(3, 0, 1, 1);
	    editPopupBGImage = new Image(region);
	    editPopupBGImage.setWidth(Gdx.graphics.getWidth());
	}

    }


    // Adds images to the scrollable container one at a time
    private void loadImage(int dIndex) {
	// Slot from the top down: with start 50 and end 99, index 50 goes to slot 49, the highest, and
	// index 99 to slot 0 at the bottom.
	int i = end - dIndex; // reversed index

	// Ends the chain once the whole page is built.
	if (dIndex > end) {
	    return;
	}

	GalleryFile galleryFile = galleryFiles.get(dIndex);

	Gdx.app.postRunnable(new Runnable() {

	    @Override
	    public void run() {

		// The screen may be disposed between posting and running, so nothing is built then.
		if (!disposed) {
		    EditableImage editableImage = new EditableImage(galleryFile.fileNameId);
		    // Starts fully transparent and fades in over 0.3 seconds.
		    editableImage.setColor(1, 1, 1, 0);
		    editableImage.addAction(Actions.fadeIn(0.3f));

		    editableImage.setSize(imgWidth, imgWidth);
		    editableImage.setY(i * (imgWidth + padingX));

		    // Removes the loading sprite that occupied this same slot.
		    loadingSprites.get(i).remove();
		    containerScrollable.addActor(editableImage);

		    if (!disposed) {
			editableImages.add(editableImage);
			
			// A png missing from disk is replaced by a "deleted" label; this must run after
			// addActor because onDelete needs a parent.
			if(editableImage.deleted) {
			    editableImage.onDelete();
			}
			
			loadedImageCount++;

			if(loadedImageCount >= ((end + 1) - start)) {
			    System.err.println("end+1-start:"+((end + 1) - start));
			}
			
			// While hidden the next step is stored rather than posted, and show runs it later.
			if (pauseLoading) {
			    System.err.println("pausing loading in GalleryScreen...");
			    loadingRestarter = new Runnable() {
				
				@Override
				public void run() {
				    loadImage(dIndex + 1);
				}
			    };
			} else {
			    loadImage(dIndex + 1);
			}
		    } else {
			editableImage.dispose();
			System.err.println("loading 2 in GalleryScreen stopped as disposed...");
		    }
		} else {
		    System.err.println("loading in GalleryScreen stopped as disposed...");
		}

	    }

	});


    }

    private int loadedImageCount = 0;
    /**
     * Buttons and labels freed together in dispose, including each "deleted" label made by
     * onDelete.
     */
    private final Array<Disposable> disposables = new Array<Disposable>();

    
    private boolean pauseLoading = false;
    private Runnable loadingRestarter = null;

    @Override
    public void show() {
	super.show();
	
	// Clears the pause first so the resumed chain keeps posting new steps itself.
	pauseLoading = false;
	if(loadingRestarter != null) {
	    System.err.println("resuming loading in GalleryScreen...");
	    loadingRestarter.run();
	    loadingRestarter = null;
	}
	
	// Restarts the container's fade-in each time the screen appears.
	containerScrollable.setColor(1, 1, 1, 0);
	containerScrollable.clearActions();	
	containerScrollable.addAction(Actions.fadeIn(0.6f));
    }
    
    
    @Override
    public void hide() {
	super.hide();
	
	// A step already posted still runs but defers its successor to loadingRestarter.
	pauseLoading = true;
	
    }


    /**
     * Reloads from disk every loaded image with this id, for example after the drawing was edited;
     * only logs when none matches.
     */
    void reloadEditableImgs(long fileNameId) {
	boolean was_found = false;
	for (int b = 0; b < editableImages.size; b++) {
	    EditableImage reloaded = editableImages.get(b);
	    if (reloaded.fileNameId == fileNameId) {
	        reloaded.loadEditableImg();
	        was_found = true;
	    }
	}
	if (!was_found) {
	    System.err.println("[ERROR] editableImage was not reloaded!");
	}
    }

    @Override
    public void onBackPressed() {
	// A back press first closes the premium popup if it is open; otherwise it leaves the gallery
	// and disposes this screen.
	if (DoodleMagicPen.getPremiumButton().removePopup()) {
	    // popup removed
	} else {
	    dispose();
	    DoodleMagicPen.getScreens().setScreen(DoodleMagicPen.getScreens().mainScreen);
	}
    }

    @Override
    public void addPremiumButton() {
	DoodleMagicPen.getPremiumButton().addToGroup(group, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true, true, popupGroup);
    }

    private Group editPopupContainer;
    /**
     * Stacks the chosen buttons upward from padingY; two buttons of height h sit at padingY and 2
     * * padingY + h, giving height 3 * padingY + 2 * h.
     */
    private void addPopup(boolean deleteMode) {

	Array<SuperTextButton> buttons = new Array<SuperTextButton>();

	if (deleteMode) {
	    buttons.add(editPopupCloseButton);
	    buttons.add(editPopupDeleteForeverButton);
	} else {
	    buttons.add(editPopupCloseButton);
	    buttons.add(editPopupDeleteButton);
	    buttons.add(editPopupContinueButton);
	}

	// Drops the previous buttons and re-adds the background first so it draws behind them.
	editPopupContainer.clear();
	editPopupContainer.addActor(editPopupBGImage);

	editPopupContainer.setY(0);

	float startY = padingY;
	int b = 0;
	for (b = 0; b < buttons.size; b++) {
	    SuperTextButton button = buttons.get(b);
	    editPopupContainer.addActor(button);

	    button.setY(startY);

	    startY += padingY + button.getHeight();
	}
	editPopupBGImage.setHeight(startY);
	editPopupContainer.setHeight(startY);

	editPopupContainer.clearActions();
	editPopupContainer.setY(0);
	editPopupContainer.setColor(1, 1, 1, 0);

	// Slides the container from the bottom to the vertical centre while it fades in.
	MoveToAction moveToAction = Actions.moveTo(editPopupContainer.getX(), (Gdx.graphics.getHeight() - editPopupContainer.getHeight()) * 0.5f,
		0.2f);
	moveToAction.setInterpolation(Interpolation.fade);
	editPopupContainer.addAction(moveToAction);

	editPopupContainer.addAction(Actions.fadeIn(0.3f));

	group.addActor(editPopup);

    }

    /**
     * Snapshot of one saved file; lastModiTime is read once at construction and used as the sort
     * key.
     */
    private class GalleryFile {
	private final Long fileNameId;
	private final FileHandle fh;
	private final Long lastModiTime;

	private GalleryFile(long fileNameId, FileHandle fh) {
	    this.fileNameId = fileNameId;
	    this.fh = fh;
	    this.lastModiTime = fh.lastModified();
	}
    }

    /**
     * One gallery cell: a group holding the drawing image, reloadable from its png, that opens the
     * action popup when tapped.
     */
    private class EditableImage extends Group implements Disposable {

	private boolean deleted = false;
	private Image editableImg;
	private Texture editableTexture;
	private FileHandle fhPngImg;
	private final Long fileNameId;

	EditableImage(long fileNameId) {
	    super();
	    this.fileNameId = fileNameId;
	    addListener(new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
		    super.clicked(event, x, y);

		    onClick();

		}
	    });
	    this.loadEditableImg();
	}

	/**
	 * Frees any earlier texture and image before reading the png again; a missing file only sets
	 * deleted, leaving the cell empty.
	 */
	private void loadEditableImg() {

	    if (editableTexture != null) {
		editableTexture.dispose();
		editableTexture = null;
	    }

	    if (editableImg != null) {
		editableImg.remove();
	    }

	    String path = DoodleMagicPen.getScreens().editingScreen.getEditableImageDirPath() + "/" + fileNameId + ".png";

	    if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
		fhPngImg = Gdx.files.external(path);
	    } else {
		fhPngImg = Gdx.files.local(path);
	    }

	    if (fhPngImg.exists()) {

		try {
		    editableTexture = new Texture(fhPngImg);
		    editableTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		    editableImg = new Image(editableTexture);
		} catch (Exception e) {
		    System.err.println("################# Could not load file #################");
		    editableTexture = null;
		    // Undecodable files show the one-pixel fallback, and editableTexture stays null.
		    editableImg = new Image(nullBGTexture);
		}

		addActor(editableImg);
		// Re-applies the group size so the overridden setSize stretches the new image to the cell.
		setSize(getWidth(), getHeight());

	    } else {
		// the image was already deleted
		deleted = true;
	    }

	}

	private void onClick() {

	    editPopupEditableImage = this;
	    addPopup(false);

	}

	/**
	 * Updates the display first, then removes the png file from disk.
	 */
	private void delete() {
	    onDelete();
	    
	    fhPngImg.delete();
	}
	
	/**
	 * The label is added to the parent and centred on this cell's height, because the cell removes
	 * itself right after.
	 */
	private void onDelete() {
	    deleted = true;
	    
	    SuperLabel deletedLabel = new SuperLabel(
		DoodleMagicPen.getLocalizer().getFontFIle(), DoodleMagicPen.getLocalizer().getLocalizedString(
		"deleted"), (int) (EditingScreen.UNIT_WIDTH * 1.2f), new Color(0x344737FF), null, 0);
	    deletedLabel.setSize(0, 0);
	    deletedLabel.setAlignment(Align.center);
	    deletedLabel.setPosition(Gdx.graphics.getWidth() * 0.5f, getY() + getHeight() * 0.5f);
	    getParent().addActor(deletedLabel);

	    disposables.add(deletedLabel);
	    
	    remove();
	    
	}

	@Override
	public void setSize(float width, float height) {

	    super.setSize(width, height);

	    // Keeps the child image the same size as the cell; it may be null before the first load or
	    // when the file is missing.
	    if (editableImg != null) {
		editableImg.setSize(width, height);
	    }

	}

	@Override
	public void dispose() {
	    if (editableTexture != null) {
		editableTexture.dispose();
	    }
	    editableTexture = null;
	}

    }

    @Override
    public void dispose() {
	// Runs at most once; setting disposed first stops any queued loading steps.
	if (!disposed) {
	    disposed = true;
	    System.err.println("disposing GalleryScreen...");
	    super.dispose();

	    for (EditableImage eI : editableImages) {
		eI.dispose();
	    }
	    if (emptyLabel != null) {
		emptyLabel.dispose();
	    }
	    editPopupCloseButton.dispose();
	    editPopupDeleteButton.dispose();
	    editPopupContinueButton.dispose();
	    for(int a=0;a< disposables.size;a++) {
		disposables.get(a).dispose();
	    }
	    nullBGTexture.dispose();
	    System.gc();
	}
    }

}
