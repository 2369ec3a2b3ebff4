/*
 * Draws a row-based workspace of coloured letter tiles and lets one or two fingers drag them
 * around, pushing neighbouring tiles aside, snapping dropped tiles to rows, and removing tiles
 * dropped on the delete icons. The tiles live in activity.dataList, which is owned by
 * WorkspaceActivity but sorted, edited and sometimes replaced here; setSortedlist keeps each
 * tile's tag equal to its list position, and the find*View neighbour searches depend on that. The
 * first finger's tile is tracked through holder and index, the second finger's through newholder
 * and newindex, and selectedHolder keeps a copy of a tile picked from the shared strip at the top.
 * setActivity must run before touches or setViewOffset, and onDraw draws nothing until it has.
 * onDraw also removes deleted tiles and re-spaces the rows, but only while no drag is in progress.
 */
package com.calrivik.bartontiles.workspace;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calrivik.bartontiles.R;
import com.calrivik.bartontiles.data.DataHolder;
import com.calrivik.bartontiles.data.Label;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Custom view that paints the delete icons, the optional shared strip, labels and tiles, and turns
 * touch events into tile moves on the activity's list.
 */
public class WorkspaceView extends View {

	/**
	 * Base text size in unscaled units; getTextSizeDefault multiplies it by the screen density,
	 * and it drops to 23 on seven-inch tablets with density above 1.
	 */
	private float textSizeDefault = 40;
	/**
	 * Used scaled by density as the letter's side padding, and unscaled as the x where
	 * autoArrangeViewsOnDrop parks a tile that has no room on the left.
	 */
	private final int TEXT_PADDING = 5;

	/* Bitmaps */
	private BitmapDrawable bmDrawable = null;
	/**
	 * The yellow tile fixes imageWidth and imageHeight, and its size is the reference for centring
	 * letters, labels, rotation and underlines on tiles of every colour.
	 */
	private Bitmap bmYellow = null;
	private Bitmap bmBlue = null;
	private Bitmap bmGreen = null;
	private Bitmap bmRed = null;
	private Bitmap bmOrange = null;
	private Bitmap bmLavender = null;
	private Bitmap bmGreenLite = null;
	private Bitmap bmYellowLite = null;
	private Bitmap bmGrey = null;
	private Bitmap bmTan = null;
	private Bitmap bmDeleteRight = null;
	private Bitmap bmDeleteLeft = null;
	private Bitmap bmCommonDelete = null;
	/**
	 * Strip drawn at the top when viewOffset is above 0; it is built on first draw, and its height
	 * decides whether a tile or touch counts as being in the shared area.
	 */
	public Bitmap bmCommonArea = null;

	/* Paint */
	private Paint paint = null;
	private Paint paintLine = null;
	/**
	 * Shared by tiles and labels; drawTiles shrinks it for long letters and then sets it back to
	 * the default size.
	 */
	public Paint paintText = null;

	/* Initial Values */
	private int zorder = 0;
	/**
	 * Where finger 0 (startX/startY) and finger 1 (startX1/startY1) went down, or where they were
	 * at the last re-sort; move deltas are measured from these points.
	 */
	private int startX = 0;
	private int startY = 0;
	private int startX1 = 0;
	private int startY1 = 0;
	private int currentX = 0;
	private int currentY = 0;
	private int currentX1 = 0;
	private int currentY1 = 0;
	/**
	 * Position in activity.dataList of the tile under the first finger, or -1; getHolderById also
	 * rewrites it after a re-sort changes positions.
	 */
	private int index = -1;
	/**
	 * Position of the tile under the second finger, or -1.
	 */
	private int newindex = -1;
	/**
	 * When above 0, the shared strip is drawn and tiles outside it are kept at least this far from
	 * the top.
	 */
	private int viewOffset = 0;
	private int textPadding = 10;
	/**
	 * Running x used by checkIsInsideLeftBounds while it packs a row from the left edge; it is
	 * reset to 5 on every call.
	 */
	private int adjustX = 0;

	/**
	 * Width and height of the scaled yellow bitmap; every tile is drawn imageHeight tall, and
	 * imageWidth is the slot width in the overlap tests.
	 */
	public int imageWidth = 0;
	public int imageHeight = 0;
	/**
	 * True from the first finger's down until its up; while it is set, onDraw skips its delete
	 * filtering and re-spacing so it does not move the tile being dragged.
	 */
	public boolean isDragInProgress = false;
	/**
	 * Set once two pointers are seen; it gates the recording of moved tiles into the per-finger
	 * lists, and it is cleared when a single-pointer gesture ends.
	 */
	private boolean isMultiTouch = false;

	/**
	 * The live tile being dragged by the first finger, not a copy, so changing its x and y moves
	 * it in the list; onDraw paints it last so it sits above other tiles.
	 */
	public DataHolder holder = null;
	/**
	 * Tile dropped on a blank tile; it is taken out of dataList, drawn on its own, and moved by
	 * onDraw to wherever the blank tile flagged isOverlay sits.
	 */
	public DataHolder overlayHolder = null;
	/**
	 * Copy of a tile picked inside the shared strip, still holding its original position; on
	 * release it either restores the dragged tile to that slot or joins the list as a fresh tile,
	 * so the strip keeps its tile.
	 */
	private DataHolder selectedHolder = null;
	/**
	 * Live tile under the second finger; it is looked up again on every move, so it can change
	 * while the finger slides.
	 */
	private DataHolder newholder = null;

	/**
	 * Hit areas for the two delete icons, recomputed on every draw; a dragged tile is deleted when
	 * its rectangle overlaps one of these.
	 */
	private RectF delRightRect = null;
	private RectF delLeftRect = null;
	/**
	 * Area of the erase icon in the shared strip; a tap inside it clears every tile in the strip.
	 */
	public RectF delCommonRect = null;

	private WorkspaceActivity activity = null;

	/**
	 * Scratch list that onDraw uses to rebuild activity.dataList without the deleted tiles.
	 */
	private ArrayList<DataHolder> tempList = null;

	private ArrayList<Label> labelList = new ArrayList<Label>();

	/**
	 * Card tiles only, rebuilt and ordered by zOrder on each draw so that a later-dropped card is
	 * painted above earlier ones.
	 */
	private ArrayList<DataHolder> zorderList = null;

	/**
	 * Copy of the first finger's tile taken at touch down; arrangeTiles uses its y to pick the
	 * row.
	 */
	private DataHolder dataHolder = null;
	/**
	 * Copy of the second finger's tile taken when that finger goes down.
	 */
	private DataHolder secondHolder = null;

	private ArrayList<DataHolder> list = null;
	/**
	 * Tiles moved by each finger during a two-finger drag; a tile found in both lists means the
	 * two dragged groups have run into each other.
	 */
	private ArrayList<DataHolder> firstPointerList = null;
	private ArrayList<DataHolder> secondPointerList = null;

	/**
	 * Set on the second finger's down when the two picked tiles are within imageWidth + 5 of each
	 * other horizontally; when false, colliding two-finger moves are ignored.
	 */
	private boolean isClosest = true;
	private boolean isSevenInchTab = false;

	/**
	 * Display density factor that scales text size, padding, line width and underline offsets.
	 */
	private float deviceDensity;

	public void setIsSevenInchTab(boolean isSevenInchTab) {
		this.isSevenInchTab = isSevenInchTab;
	}

	public boolean getIsSevenInchTab() {
		return isSevenInchTab;
	}

	/**
	 * Loads every tile bitmap once. Each colour is rescaled into a square of its own width, so
	 * after scaling imageHeight equals imageWidth; the delete and erase icons keep their natural
	 * size.
	 */
	public WorkspaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		deviceDensity = context.getResources().getDisplayMetrics().density;
		// retrieve bitmaps from drawable folder
		bmDrawable = (BitmapDrawable) getResources().getDrawable(
				R.drawable.yellow);
		bmYellow = bmDrawable.getBitmap();

		// Width is passed as both target width and height, which turns the tile into a square.
		bmYellow = Bitmap.createScaledBitmap(bmYellow, bmYellow.getWidth(),
				bmYellow.getWidth(), false);
		// Read after scaling, so these are the square tile's sides.
		imageWidth = bmYellow.getWidth();
		imageHeight = bmYellow.getHeight();

		bmDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.blue);
		bmBlue = bmDrawable.getBitmap();
		bmBlue = Bitmap.createScaledBitmap(bmBlue, bmBlue.getWidth(),
				bmBlue.getWidth(), false);

		bmDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.green);
		bmGreen = bmDrawable.getBitmap();
		bmGreen = Bitmap.createScaledBitmap(bmGreen, bmGreen.getWidth(),
				bmGreen.getWidth(), false);

		bmDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.red);
		bmRed = bmDrawable.getBitmap();
		bmRed = Bitmap.createScaledBitmap(bmRed, bmRed.getWidth(),
				bmRed.getWidth(), false);

		bmDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.orange);
		bmOrange = bmDrawable.getBitmap();
		bmOrange = Bitmap.createScaledBitmap(bmOrange, bmOrange.getWidth(),
				bmOrange.getWidth(), false);

		bmDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.lavender);
		bmLavender = bmDrawable.getBitmap();
		bmLavender = Bitmap.createScaledBitmap(bmLavender, bmLavender.getWidth(),
				bmLavender.getWidth(), false);

		bmDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.greenlite);
		bmGreenLite = bmDrawable.getBitmap();
		bmGreenLite = Bitmap.createScaledBitmap(bmGreenLite, bmGreenLite.getWidth(),
				bmGreenLite.getWidth(), false);

		bmDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.yellowlite);
		bmYellowLite = bmDrawable.getBitmap();
		bmYellowLite = Bitmap.createScaledBitmap(bmYellowLite, bmYellowLite.getWidth(),
				bmYellowLite.getWidth(), false);

		bmDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.grey);
		bmGrey = bmDrawable.getBitmap();
		bmGrey = Bitmap.createScaledBitmap(bmGrey, bmGrey.getWidth(),
				bmGrey.getWidth(), false);

		bmDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.tan);
		bmTan = bmDrawable.getBitmap();
		bmTan = Bitmap.createScaledBitmap(bmTan, bmTan.getWidth(),
				bmTan.getWidth(), false);

		bmDrawable = (BitmapDrawable) getResources().getDrawable(
				R.drawable.delright);
		bmDeleteRight = bmDrawable.getBitmap();

		bmDrawable = (BitmapDrawable) getResources().getDrawable(
				R.drawable.delleft);
		bmDeleteLeft = bmDrawable.getBitmap();

		bmDrawable = (BitmapDrawable) getResources().getDrawable(
				R.drawable.erase);
		bmCommonDelete = bmDrawable.getBitmap();

		// At construction isSevenInchTab still holds its default false; onDraw repeats this check
		// once setIsSevenInchTab has run.
		if (deviceDensity > 1 && isSevenInchTab) {
			textSizeDefault = 23;
		}

		// paint objects
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);

		paintText = new Paint();
		paintText.setColor(Color.BLACK);
		paintText.setAlpha(255);
		paintText.setTextSize(getTextSizeDefault());
		// Stroke width only affects stroked text; letters are drawn with whatever style the paint
		// has.
		paintText.setStrokeWidth(8);
		paintText.setAntiAlias(true);

		paintLine = new Paint();
		paintLine.setColor(Color.BLACK);
		// Underline thickness grows with density, for example 2 px at density 1 and 6 px at
		// density 3.
		paintLine.setStrokeWidth(2 * deviceDensity);
		paintLine.setAntiAlias(true);
		paintLine.setTypeface(Typeface.DEFAULT_BOLD);

		// rectangle objects initialization
		delRightRect = new RectF();
		delLeftRect = new RectF();
		delCommonRect = new RectF();

		tempList = new ArrayList<DataHolder>();

		// list initialization
		zorderList = new ArrayList<DataHolder>();
		list = new ArrayList<DataHolder>();
		firstPointerList = new ArrayList<DataHolder>();
		secondPointerList = new ArrayList<DataHolder>();

	}

	public Paint getPaintText() {
		return paintText;
	}

	public void setPaintText(Paint paintText) {
		this.paintText = paintText;
	}

	public ArrayList<Label> getLabelList() {
		return labelList;
	}

	public void clearLabels() {
		labelList.clear();
	}

	public void addLabel(Label label) {
		this.labelList.add(label);
	}

	public void setLabelList(ArrayList<Label> labelList) {
		this.labelList = labelList;
	}

	public void setActivity(WorkspaceActivity act) {
		activity = act;
	}

	/**
	 * Needs setActivity first, because activity is read directly. Each call shifts tiles and
	 * labels down by the offset again through arrangeViewsWithOffset, so calling it twice with 100
	 * moves them by 200.
	 */
	public void setViewOffset(int offset) {
		viewOffset = offset;
		if (activity.dataList != null)
			arrangeViewsWithOffset();
		invalidate();
	}

	public int getViewOffset() {
		return viewOffset;
	}

	// draw bitmaps on canvas
	protected void onDraw(Canvas canvas) {
		// Paints in a fixed order: delete icons, shared strip, labels, then tiles. When no drag is
		// running, it first rebuilds activity.dataList without tiles lying on a delete icon, pulls
		// back tiles that cross the right edge, sorts by x, and re-spaces the rows. It then draws
		// the strip copy, the cards by z-order, the plain tiles, the dragged tile and finally the
		// overlay, so later draws cover earlier ones.
		super.onDraw(canvas);

		// Nothing is drawn until setActivity has supplied the tile list.
		if (activity != null) {

			// Built here rather than in the constructor because getWidth() is 0 until layout, and
			// the strip must span the view.
			if (bmCommonArea == null)
				createCommonArea();

			// Applies the tablet text size that the constructor could not see, and resets
			// paintText in case drawTiles left it shrunk.
			if (deviceDensity > 1 && isSevenInchTab) {
				textSizeDefault = 23;
				paintText.setTextSize(getTextSizeDefault());
			}

			canvas.drawBitmap(bmDeleteRight, getWidth() - bmDeleteRight.getWidth() - 15, getHeight() - bmDeleteRight.getHeight() - 10, paint);
			// The hit area starts 5 px above the drawn icon and runs 100 px past the right edge,
			// so tiles dragged partly off screen still count. Example: width 800, height 1200,
			// icon 60x60 gives left 725, top 1125, right 900, bottom 1190.
			delRightRect.left = getWidth() - bmDeleteRight.getWidth() - 15;
			delRightRect.top = getHeight() - bmDeleteRight.getHeight() - 15;
			delRightRect.right = getWidth() + 100;
			delRightRect.bottom = getHeight() - bmDeleteRight.getHeight() - 10 + bmDeleteRight.getHeight();

			canvas.drawBitmap(bmDeleteLeft, bmDeleteLeft.getWidth() / 2 - 5, getHeight() - bmDeleteLeft.getHeight() - 10, paint);
			// Left edge sits 5 px left of where the icon is drawn, slightly widening the target.
			delLeftRect.left = bmDeleteLeft.getWidth() / 2 - 10;
			delLeftRect.top = getHeight() - bmDeleteLeft.getHeight() - 10;
			delLeftRect.right = delLeftRect.left + bmDeleteLeft.getWidth();
			delLeftRect.bottom = getHeight() - bmDeleteLeft.getHeight() - 10 + bmDeleteLeft.getHeight();

			if (viewOffset > 0) {
				// The erase icon is placed using bmDeleteRight's size, so it lines up with the
				// right delete icon's column.
				canvas.drawBitmap(bmCommonArea, 0, 0, paint);
				canvas.drawBitmap(bmCommonDelete, getWidth() - bmDeleteRight.getWidth() - 10, bmCommonArea.getHeight() - bmDeleteRight.getHeight() - 10, paint);
				delCommonRect.left = getWidth() - bmDeleteRight.getWidth() - 10;
				delCommonRect.top = bmCommonArea.getHeight() - bmDeleteRight.getHeight() - 10;
				delCommonRect.right = (getWidth() - bmDeleteRight.getWidth() - 10) + bmCommonDelete.getWidth();
				delCommonRect.bottom = (bmCommonArea.getHeight() - bmDeleteRight.getHeight() - 10) + bmCommonDelete.getHeight();
			}

			drawLabels(canvas);

			if (activity.dataList != null) {
				if (!isDragInProgress) {
					// The list is cleared and refilled in place, so activity.dataList keeps the
					// same object while the deleted tiles drop out.
					tempList.clear();
					tempList.addAll(activity.dataList);

					activity.dataList.clear();

					for (DataHolder dataHolder : tempList) {

						// A tile on the right delete icon survives only if it lives in the shared
						// strip; a tile on the left delete icon is dropped either way.
						if ((!dataHolder.isInCommonArea && isInsideDelRightBounds(dataHolder))
								|| isInsideDelLeftBounds(dataHolder)) {
							// not added to the list because it will be deleted
						} else {
							// keep tiles that would exceed the right edge inside the view
							if ((dataHolder.x + dataHolder.getTileWidth()) > getWidth()) {
								dataHolder.x = getWidth() - dataHolder.getTileWidth();
							}
							activity.dataList.add(dataHolder);
						}
					}
					tempList.clear();

					setSortedlist();

					if (isMultiTouch) {
					}

					// Passes false for refresh because this already runs inside a draw, and
					// invalidating here would queue another one.
					autoArrangeViewsOnDrop(false, false);
				}

				// The strip copy is painted first, so the original slot still shows a tile while
				// its twin is being dragged away.
				if (selectedHolder != null) {
					drawTiles(canvas, selectedHolder);
				}

				// Cards are drawn before plain tiles and in ascending zOrder.
				if (activity.dataList.size() > 0) {
					zorderList.clear();
					sortZorderList();

					for (DataHolder dataHolder : zorderList) {

						if (dataHolder.isCardTile()) {
							drawTiles(canvas, dataHolder);
						}
					}

				}

				// Plain tiles in list order; tiles in the shared strip are painted only while the
				// strip is shown.
				for (DataHolder dataHolder : activity.dataList) {

					// The overlay tracks the blank tile it covers, so moving that tile also
					// carries the overlay.
					if (overlayHolder != null && dataHolder.isOverlay) {
						overlayHolder.x = dataHolder.x;
						overlayHolder.y = dataHolder.y;
					}

					if (viewOffset > 0 && !dataHolder.isCardTile()) {

						drawTiles(canvas, dataHolder);

					} else if (!dataHolder.isCardTile()
							&& !dataHolder.isInCommonArea) {
						drawTiles(canvas, dataHolder);

					}
				}

				// The dragged tile is drawn again on top, so it stays visible above any tile it
				// passes over.
				if (holder != null) {
					drawTiles(canvas, holder);

				}

				// Overlay last, so it covers the blank tile below it.
				if (overlayHolder != null) {
					drawTiles(canvas, overlayHolder);
				}
			}

		}
	}

	/**
	 * Each label's y is the top of a tile row. The baseline is set at y + h/2 - (descent +
	 * ascent)/2, and since ascent is negative this centres the text vertically in a tile-high
	 * band.
	 */
	private void drawLabels(Canvas canvas) {

		for (Label label : labelList) {
			// Labels are always drawn at paintText's current size, with no shrinking.
			canvas.drawText(label.getText(), label.getX(),
					label.getY()
							+ ((bmYellow.getHeight() / 2) - ((paintText
									.descent() + paintText.ascent()) / 2f)),
					paintText);
		}

	}

	/**
	 * Scales the tile's colour bitmap into a rectangle getTileWidth wide and imageHeight tall,
	 * then centres the letter on it. The letter is shrunk to fit and may be rotated or underlined.
	 * A colourTag that matches none of the names paints no background, but the letter is still
	 * drawn.
	 */
	@SuppressWarnings("deprecation")
	private void drawTiles(Canvas canvas, DataHolder dataHolder) {

		Rect src = null;
		// A null source rectangle makes drawBitmap scale the whole bitmap into dest, so wide tiles
		// stretch the square image.
		Rect dest = new Rect(dataHolder.x, dataHolder.y, dataHolder.x
				+ dataHolder.getTileWidth(), dataHolder.y + imageHeight);

		if (dataHolder.colourTag.equals("yellow")) {
			canvas.drawBitmap(bmYellow, src, dest, paint);
		} else if (dataHolder.colourTag.equals("blue")) {
			canvas.drawBitmap(bmBlue, src, dest, paint);
		} else if (dataHolder.colourTag.equals("green")) {
			canvas.drawBitmap(bmGreen, src, dest, paint);
		} else if (dataHolder.colourTag.equals("red")) {
			canvas.drawBitmap(bmRed, src, dest, paint);
		} else if (dataHolder.colourTag.equals("orange")) {
			canvas.drawBitmap(bmOrange, src, dest, paint);
		} else if (dataHolder.colourTag.equals("lavender")) {
			canvas.drawBitmap(bmLavender, src, dest, paint);
		} else if (dataHolder.colourTag.equals("greenLite")) {
			canvas.drawBitmap(bmGreenLite, src, dest, paint);
		} else if (dataHolder.colourTag.equals("yellowLite")) {
			canvas.drawBitmap(bmYellowLite, src, dest, paint);
		} else if (dataHolder.colourTag.equals("grey")) {
			canvas.drawBitmap(bmGrey, src, dest, paint);
		} else if (dataHolder.colourTag.equals("tan")) {
			canvas.drawBitmap(bmTan, src, dest, paint);
		}

		// Empty or null letters give a plain coloured tile with no text and no underline.
		if (dataHolder.letter != null && dataHolder.letter.length() > 0) {

			// The size drops by one unit until the text fits inside the tile minus padding on both
			// sides. Example: tile width 80 at density 2 gives padding 10, so the text must
			// measure at most 60.
			float textWidth = paintText.measureText(dataHolder.letter);
			float textSize = getTextSizeDefault();

			// shrink the text until it fits inside the tile
			while (textWidth > dataHolder.getTileWidth() - (getTextPadding() * 2)) {
				// The shrunk size stays on paintText until the reset further down.
				paintText.setTextSize(--textSize);
				textWidth = paintText.measureText(dataHolder.letter);
			}

			// An asterisk letter draws no text but can still be underlined.
			if (!dataHolder.letter.equals("*")) {

				// Rotation turns the text only, around the centre of a yellow-sized square, and
				// only once a double tap has been confirmed; save and restore keep it from
				// affecting later draws.
				if (dataHolder.isSupportRotation() && dataHolder.isDoubleTapConfirmed) {
					canvas.save();
					canvas.rotate(dataHolder.getRotatedAngle(), dataHolder.x
							+ (bmYellow.getWidth() / 2), dataHolder.y
							+ (bmYellow.getHeight() / 2));
				}

				// Same centring as the other letters but 1 px higher; otherwise the vertical
				// centre is h/2 - 1 - (descent + ascent)/2.
				if (dataHolder.letter.equals("p")) {
					canvas.drawText(dataHolder.letter, dataHolder.x + (dataHolder.getTileWidth() / 2) - (textWidth / 2f), dataHolder.y
							+ ((bmYellow.getHeight() / 2) - 2)
							- ((paintText.descent() + paintText.ascent()) / 2f),
							paintText);
				} else
					canvas.drawText(dataHolder.letter, dataHolder.x
							+ (dataHolder.getTileWidth() / 2) - (textWidth / 2f), dataHolder.y
							+ ((bmYellow.getHeight() / 2) - 1)
							- ((paintText.descent() + paintText.ascent()) / 2f),
							paintText);

				// Puts back the size that the fitting loop lowered, so the next tile starts from
				// the default.
				paintText.setTextSize(getTextSizeDefault());
				if (dataHolder.isSupportRotation() && dataHolder.isDoubleTapConfirmed) {
					canvas.restore();
				}

			}
			// A value of 1 adds a line under the letter; its length and height depend on density
			// and tablet size.
			if (dataHolder.showUnderLine == 1) {
				// Below density 2 the line starts density*textWidth/2 left of the square's centre,
				// ends 20 px past the text's left edge, and sits 24 px below centre.
				if (deviceDensity < 2) {
					canvas.drawLine(dataHolder.x
							+ (bmYellow.getWidth() / 2) - (deviceDensity * textWidth / 2), 
							dataHolder.y
							+ (bmYellow.getHeight() / 2) + 24,
							20 + (dataHolder.x
									+ (dataHolder.getTileWidth() / 2) - (textWidth / 2f)), dataHolder.y
									+ (bmYellow.getHeight() / 2) + 24, paintLine);
				} else if (isSevenInchTab) {
					// On high-density seven-inch tablets the line is centred, reaching
					// density*textWidth*3/8 each side, 30 px below centre.
					canvas.drawLine((dataHolder.x
							+ (bmYellow.getWidth() / 2)) - (deviceDensity * textWidth * 3.0f / 8.0f),
							dataHolder.y
							+ (bmYellow.getHeight() / 2) + 30,
							(dataHolder.x
									+ (dataHolder.getTileWidth() / 2)) + (deviceDensity * textWidth * 3.0f / 8.0f), dataHolder.y
							+ (bmYellow.getHeight() / 2) + 30,
							paintLine);
				} else {
					// Otherwise the line reaches density*textWidth/4 each side and sits 24*density
					// below centre. Example: density 3 and textWidth 30 give 22.5 px each side, 72
					// px down.
					canvas.drawLine((dataHolder.x
							+ (bmYellow.getWidth() / 2)) - (deviceDensity * textWidth / 4),
							dataHolder.y
							+ (bmYellow.getHeight() / 2) + (24 * deviceDensity),
							(dataHolder.x
									+ (dataHolder.getTileWidth() / 2)) + (deviceDensity * textWidth / 4), dataHolder.y
							+ (bmYellow.getHeight() / 2) + (24 * deviceDensity),
							paintLine);
				}
			}

		}

	}

	/**
	 * Scales the strip background to the full view width and to one tile height plus 20 px,
	 * leaving 10 px margins above and below a row.
	 */
	private void createCommonArea() {
		bmDrawable = (BitmapDrawable) getResources().getDrawable(
				R.drawable.bg_midarea);
		bmCommonArea = bmDrawable.getBitmap();

		// Only valid once the view has a width, which is why onDraw calls it lazily.
		bmCommonArea = Bitmap.createScaledBitmap(bmCommonArea, getWidth(),
				bmYellow.getHeight() + 20, false);
	}

	/**
	 * Hit-tests from the end of the list so the tile painted later wins. The first plain tile
	 * found under the point is returned at once. If only cards are hit, the lowest-indexed card is
	 * returned, because each card hit on the backward scan overwrites tempIndex; with nothing hit
	 * the result is -1. Example: a card at 2 and a plain tile at 5 under the finger gives 5; cards
	 * only at 3 and 6 gives 3.
	 */
	private int getSelectedObject(int x, int y) {
		int index = -1;
		int tempIndex = -1;
		// Note that the local index and holder shadow the fields of the same names.
		for (int j = activity.dataList.size() - 1; j > -1; j--) {
			DataHolder holder = activity.dataList.get(j);

			if (x >= holder.x && x <= (holder.x + holder.getTileWidth())
					&& y >= holder.y && y <= (holder.y + imageHeight)) {
				// Cards are only fallbacks, so a plain tile lying under a card still gets picked
				// first.
				if (!holder.isCardTile()) {
					index = j;
					return index;
				} else
					// card tile
					tempIndex = j;
			}
		}

		// Used only when no plain tile was hit.
		if (tempIndex > -1)
			index = tempIndex;

		return index;
	}

	/**
	 * Inclusive test of a point against the view's own size, from 0 to width and 0 to height.
	 */
	private boolean isInsideBounds(int x, int y) {

		boolean isInside = false;

		if (x >= 0 && x <= (getWidth()) && y >= 0 && y <= (getHeight())) {
			isInside = true;
		}

		return isInside;
	}

	/**
	 * Builds the tile's rectangle, getTileWidth wide and imageHeight tall, and tests overlap with
	 * the right delete area as set by the last onDraw.
	 */
	public boolean isInsideDelRightBounds(DataHolder holder) {
		boolean isInside = false;

		RectF holderRect = new RectF();
		holderRect.left = holder.x;
		holderRect.top = holder.y;
		holderRect.right = holderRect.left + holder.getTileWidth();
		holderRect.bottom = holderRect.top + imageHeight;

		// RectF.intersects needs real overlap, so edges that only touch do not count.
		if (RectF.intersects(delRightRect, holderRect)) {
			isInside = true;
		}

		return isInside;
	}

	/**
	 * Like isInsideDelRightBounds, but against the left icon.
	 */
	public boolean isInsideDelLeftBounds(DataHolder holder) {
		boolean isInside = false;

		RectF holderRect = new RectF();
		holderRect.left = holder.x;
		// A tile partly off the left edge is tested as if it began at 0 with full width. Example:
		// x -30 and width 80 are tested as 0..80 instead of -30..50.
		if (holderRect.left < 0)
			holderRect.left = 0;
		holderRect.top = holder.y;
		holderRect.right = holderRect.left + holder.getTileWidth();
		holderRect.bottom = holderRect.top + imageHeight;

		if (RectF.intersects(delLeftRect, holderRect)) {
			isInside = true;
		}
		return isInside;
	}

	/**
	 * Inclusive point test against the erase icon area set in onDraw.
	 */
	private boolean isInsideCommonDelRightBounds(int x, int y) {
		boolean isInside = false;

		if (x >= delCommonRect.left && x <= delCommonRect.right
				&& y >= delCommonRect.top && y <= delCommonRect.bottom) {
			isInside = true;
		}

		return isInside;
	}

	/**
	 * Routes touch events to tile moves: finger 0 drives holder and finger 1 drives newholder,
	 * with start points and indices kept in fields between events. Returns false without consuming
	 * anything when there are no tiles. Coordinates are truncated to int.
	 */
	public boolean onTouchEvent(MotionEvent event) {

		int tempx = (int) event.getX();
		int tempy = (int) event.getY();
		int tempx1 = 0;
		int tempy1 = 0;
		int i = 0;
		int pointerIndex = event.getActionIndex();

		// With an empty or missing list there is nothing to drag, so the event is left for others
		// to handle.
		if (activity.dataList == null || activity.dataList.size() == 0) {
			return false;
		}

		// A second pointer switches on the bookkeeping that detects colliding groups.
		if (event.getPointerCount() == 2) {
			isMultiTouch = true;
		}

		// Masking drops the pointer index bits, so pointer down and up events from a second finger
		// match their own cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		// First finger down: either clears the shared strip through its erase icon, or picks the
		// tile to drag and takes copies of it.
		case MotionEvent.ACTION_DOWN:

			// getActionIndex is 0 for a first-finger down, so this block runs for each
			// ACTION_DOWN.
			if (pointerIndex == 0) {
				isDragInProgress = true;

				// drag two components
				startX = (int) event.getX();
				startY = (int) event.getY();

				// set index for delete right case
				if (viewOffset > 0 && isInsideCommonDelRightBounds(startX, startY)) {

					// Erasing ends the gesture at once, and no tile is picked.
					removeTilesInCommonArea();
					isDragInProgress = false;
					index = -1;
					invalidate();
					return true;

				} else {
					// -1 when the finger is not on a tile, and later stages then skip dragging.
					index = getSelectedObject(tempx, tempy);
				}

				// holder is the live object, and dataHolder is a snapshot of where the drag began.
				if (index > -1) {
					holder = activity.dataList.get(index);
					dataHolder = holder.clone();

					// Touching a blank tile that carries an overlay lifts the overlay instead: it
					// goes back into the list with a new id, and getHolderById points holder and
					// index at it.
					if (holder.isOverlay) {
						holder.isOverlay = false;
						if (overlayHolder != null) {
							// A fresh id keeps getHolderById and isAlreadyAdded from confusing it
							// with the tile it covered.
							overlayHolder.id = activity.getMaxHolderId();
							activity.dataList.add(overlayHolder);
							holder = getHolderById(overlayHolder.id);
							overlayHolder = null;
						}

					}

				}

				// When the touch is inside the shared strip, measured as y + 10 above the strip's
				// bottom, a copy is kept once per gesture so the strip can be refilled or the tile
				// put back.
				if (selectedHolder == null && viewOffset > 0 && index > -1
						&& (tempy + 10) < bmCommonArea.getHeight()) {
					selectedHolder = activity.dataList.get(index).clone();

				}
			}

			break;

		// Second finger down: picks its tile and decides whether the two dragged tiles start close
		// together.
		case MotionEvent.ACTION_POINTER_DOWN:

			// The second finger is read as pointer index 1.
			tempx1 = (int) event.getX(1);
			tempy1 = (int) event.getY(1);

			startX1 = (int) event.getX(1);
			startY1 = (int) event.getY(1);

			// Same hit rules as the first finger, so a card is picked only when no plain tile is
			// under the finger.
			newindex = getSelectedObject(tempx1, tempy1);

			if (newindex > -1) {
				newholder = activity.dataList.get(newindex);

				secondHolder = newholder.clone();
				if (holder != null) {

					// Close means the two tiles' left edges are at most one tile width plus 5 px
					// apart; only then may the two groups overlap while moving.
					if (Math.abs(holder.x - newholder.x) <= (imageWidth + 5)) {
						isClosest = true;
					} else {
						isClosest = false;
					}
				}
			}

			break;

		// For each finger, the dominant direction of the move since its start point picks one of
		// four branches. Up or down drags pass tiles between rows; right or left drags slide the
		// tile and push its row neighbours. Each branch may re-sort the list and then invalidates.
		case MotionEvent.ACTION_MOVE:

			// When the two fingers' moved groups share a tile and the tiles did not start close,
			// the move is swallowed so neither group pushes into the other.
			if (isMultiTouch) {
				if (isTilesIntersectedOnMultiTouch(firstPointerList,
						secondPointerList)) {
					// tiles are intersecting
					if (!isClosest) {
						return true;
					}
				}
			}

			int deltaX = 0;
			int deltaY = 0;

			// Handles at most two pointers: index 0 moves holder and index 1 moves newholder.
			for (i = 0; i < event.getPointerCount(); i++) {

				if (event.getPointerCount() == 2) {

					isMultiTouch = true;
				}

				// drag two components
				if (i == 0) {
					// getX() without an index reads pointer 0.
					currentX = (int) event.getX();
					currentY = (int) event.getY();

					// Deltas run from startX/startY, which orderViews resets after each re-sort,
					// so a branch sees movement since the last rearrangement.
					deltaX = currentX - startX;
					deltaY = currentY - startY;

					// Re-fetches by index because a re-sort may have moved the tile's slot;
					// orderViews keeps index current.
					if (index > -1) {
						holder = activity.dataList.get(index);

						if (holder != null) {
							// Upward drag: vertical movement is larger than horizontal and y is
							// decreasing.
							if (deltaY < 0
									&& Math.abs(deltaY) > Math.abs(deltaX)) {
								// Only moves while the finger is inside the view.
								if (holder != null && isInsideBounds(tempx, tempy)) {

									// order wrt holder x,y
									if (!holder.isInCommonArea) {
										// Re-sorts and re-spaces once the finger has moved half a
										// tile vertically or a full tile horizontally from its
										// start.
										orderViews(tempx, tempy, holder, true);
									}

									// The tile follows sideways only after the finger has moved at
									// least half its width, which damps jitter during vertical
									// drags.
									if (Math.abs(deltaX) >= holder.getTileWidth() / 2) {
										// pull tiles in x direction drag
										holder.x = tempx - holder.getTileWidth() / 2;
									}

									// With two fingers down, tiles keep their rows while moving.
									if (event.getPointerCount() == 1) {
										// drag tile and finger movement horizontal --
										// vertical restriction implemented
										holder.y = tempy - imageHeight / 2;
										adjustY(holder);
									}

									// The tile being passed in its new row is pushed right by its
									// own width; if the row has no room, checkIsInsideRightBounds
									// packs it and the move stops there.
									if (!holder.isInCommonArea) {

										// Pull the neighbouring tiles
										DataHolder topHolder = findTopView(
												holder.tag, holder.x, holder.y);
										// Found tiles are live list entries, so changing x here
										// moves them on screen.
										if (topHolder != null) {
											topHolder.x = topHolder.x
													+ topHolder.getTileWidth();

											// Called after the first push, so a full row is packed
											// with that tile's new position.
											boolean isinsideWorkSpace = checkIsInsideRightBounds(
													holder, deltaX, deltaY);

											if (!isinsideWorkSpace) {
												return true;
											}

											// Then each following tile that now touches its left
											// neighbour is shifted right by its own width.
											DataHolder rightHolder = findRightView(
													topHolder.tag, topHolder.x,
													topHolder.y, deltaX);

											if (rightHolder != null) {
												rightHolder.x = rightHolder.x
														+ rightHolder.getTileWidth();
												int itemCount = 0;

												// The loop runs at most size + 1 times, which bounds
												// it even when the same tiles keep turning up.
												while (rightHolder != null
														&& itemCount <= activity.dataList
														.size()) {
													rightHolder = findRightView(
															rightHolder.tag,
															rightHolder.x,
															rightHolder.y,
															deltaX);

													if (rightHolder != null) {
														rightHolder.x = rightHolder.x
																+ rightHolder
																.getTileWidth();
													}
													itemCount++;

												}

											}

										}
									}

									invalidate();
								}
							} else if (deltaY > 0
									&& Math.abs(deltaY) > Math.abs(deltaX)) {
								// Downward drag: same handling as upward, but with findBottomView.
								if (holder != null && isInsideBounds(tempx, tempy)) {

									// Drags that would put the tile's left edge within 5 px of the
									// left or 100 px of the screen's right are rejected, and the
									// tile stays where it was.
									if (tempx - holder.getTileWidth() / 2 < 5
											|| tempx - holder.getTileWidth()
											/ 2 > (activity.dm.widthPixels - 100)) {
										// ignore drags that come too close to the left or right edge
										return false;
									}

									// order wrt holder x,y
									if (!holder.isInCommonArea) {
										orderViews(tempx, tempy, holder, true);
									}

									if (Math.abs(deltaX) >= holder.getTileWidth() / 2) {
										// pull tiles in x direction drag
										holder.x = tempx - holder.getTileWidth() / 2;
									}

									if (event.getPointerCount() == 1) {
										// drag tile and finger movement horizontal --
										// vertical restriction implemented
										holder.y = tempy - imageHeight / 2;
										adjustY(holder);
									}

									if (!holder.isInCommonArea) {

										// Pull the neighbouring tiles
										DataHolder bottomHolder = findBottomView(
												holder.tag, holder.x, holder.y);
										// The tile in the way is shifted by the dragged tile's
										// width, not its own.
										if (bottomHolder != null) {
											// change the x coordinate
											bottomHolder.x = bottomHolder.x
													+ holder.getTileWidth();

											// Same fit check as the upward branch; a packed row
											// stops the move.
											boolean isinsideWorkSpace = checkIsInsideRightBounds(
													holder, deltaX, deltaY);

											if (!isinsideWorkSpace) {
												return true;
											}

											DataHolder rightHolder = findRightView(
													bottomHolder.tag,
													bottomHolder.x,
													bottomHolder.y, deltaX);

											// Right neighbours are each shifted by the dragged
											// tile's width.
											if (rightHolder != null) {
												rightHolder.x = rightHolder.x
														+ holder.getTileWidth();
												// This chain ends only when findRightView finds no
												// further tile.
												while (rightHolder != null) {
													rightHolder = findRightView(
															rightHolder.tag,
															rightHolder.x,
															rightHolder.y,
															deltaX);

													if (rightHolder != null) {
														rightHolder.x = rightHolder.x
																+ holder.getTileWidth();
													}

												}

											}

										}
									}

									invalidate();
								}
							} else if (deltaX > 0) // drag right
							{
								// Right drag: the tile follows the finger, and its right-hand
								// neighbours are pushed so they touch it.
								if (holder != null && isInsideBounds(tempx, tempy)) {

									// if x position of holder crosses workspace
									// borders
									deltaX = tempx - holder.getTileWidth() / 2
											- holder.x;

									// Only moves when the finger is right of the tile's centre.
									// deltaX is now the distance from the tile's left edge to the
									// finger-centred position: x 100, width 80, finger at 200
									// gives 200 - 40 - 100 = 60.
									if (deltaX > 0) {

										// Checked before moving: when the tile and the tiles to
										// its right would not fit, the row is packed against the
										// right edge and the move ends.
										boolean isinsideWorkSpace = checkIsInsideRightBounds(
												holder, deltaX, deltaY);
										if (!isinsideWorkSpace) {
											return true;
										}

										// order wrt holder x,y
										if (!holder.isInCommonArea) {
											orderViews(tempx, tempy, holder,
													true);
										}

										// pull tiles in x direction drag
										if (holder.isInCommonArea
												&& tempx - holder.getTileWidth()
												/ 2 > getWidth()
												- holder.getTileWidth()) {

											// A strip tile stops flush with the right edge instead
											// of going past it.
											holder.x = getWidth()
													- holder.getTileWidth();
										} else {
											holder.x = tempx
													- holder.getTileWidth()
													/ 2;
										}

										// Records the tile for the two-finger collision test, at
										// most once per id.
										if (!isAlreadyAdded(firstPointerList,
												holder) && isMultiTouch) {
											firstPointerList.add(holder);
										}

										// The tile follows vertically only after 5 px of drift,
										// and only with a single finger.
										if (Math.abs(deltaY) >= 5 && event.getPointerCount() == 1) {
											// drag tile and finger movement horizontal --
											// vertical restriction implemented
											holder.y = tempy - imageHeight / 2;
											adjustY(holder);
										}

										// Workspace tiles push their row: the first neighbour is
										// placed 2 px after the dragged tile, and each next one 2
										// px after the one before.
										if (!holder.isInCommonArea) {
											// Pull the neighbouring tiles
											DataHolder rightHolder = findRightView(
													holder.tag, holder.x,
													holder.y, deltaX);

											// Placed flush before the chain search, because
											// findRightView compares against this new x.
											if (rightHolder != null) {
												rightHolder.x = holder.x
														+ holder.getTileWidth()
														+ 2;
												if (!isAlreadyAdded(
														firstPointerList,
														rightHolder)
														&& isMultiTouch) {
													firstPointerList
															.add(rightHolder);
												}

												// Caps the chain at size + 1 steps.
												int itemCount = 0;

												while (rightHolder != null
														&& itemCount <= activity.dataList
														.size()) {
													// The next slot is worked out from the tile just
													// placed, before rightHolder is replaced by the next
													// find.
													int tempX = rightHolder.x
															+ rightHolder
															.getTileWidth()
															+ 2;
													rightHolder = findRightView(
															rightHolder.tag,
															rightHolder.x,
															rightHolder.y,
															deltaX);

													if (rightHolder != null) {
														rightHolder.x = tempX;
														if (!isAlreadyAdded(
																firstPointerList,
																rightHolder)
																&& isMultiTouch) {
															firstPointerList
																	.add(rightHolder);
														}

													}
													itemCount++;

												}

											}

										}

										invalidate();
									}
								}

							} else if (deltaX < 0) // drag left
							{
								if (holder != null && isInsideBounds(tempx, tempy)) {
									if (deltaX < 0) {

										// Left drag: deltaX becomes the distance between the
										// tile's left edge and the finger-centred position.
										deltaX = Math.abs(tempx
												- holder.getTileWidth() / 2
												- holder.x);

										// The fit test runs before re-sorting, but its result is
										// only acted on after orderViews.
										boolean isinsideWorkSpace = checkIsInsideLeftBounds(
												holder, deltaX, deltaY);

										if (!holder.isInCommonArea) {
											orderViews(tempx, tempy, holder,
													true);
										}

										// No room on the left: checkIsInsideLeftBounds has packed
										// the row from x = 5, so the tile is not moved any
										// further.
										if (!isinsideWorkSpace) {

											return true;
										}

										// pull tiles in x direction drag
										holder.x = tempx - holder.getTileWidth()
												/ 2;

										if (!isAlreadyAdded(firstPointerList,
												holder) && isMultiTouch) {
											firstPointerList.add(holder);
										}

										if (Math.abs(deltaY) >= 5 && event.getPointerCount() == 1) {
											// drag tile and finger movement horizontal --
											// vertical restriction implemented
											holder.y = tempy - imageHeight / 2;
											adjustY(holder);
										}

										if (!holder.isInCommonArea) {

											// Pull the neighbouring tiles
											DataHolder leftHolder = findLeftView(
													holder.tag, holder.x,
													holder.y);

											// Left neighbours chain the other way: each is placed
											// 2 px to the left of the tile before it.
											if (leftHolder != null) {

												// change the x coordinate
												leftHolder.x = holder.x
														- leftHolder
														.getTileWidth()
														- 2;
												if (!isAlreadyAdded(
														firstPointerList,
														leftHolder)
														&& isMultiTouch) {
													firstPointerList
															.add(leftHolder);
												}

												int itemCount = 0;

												while (leftHolder != null
														&& itemCount <= activity.dataList
														.size()) {
													// tempX uses the width of the tile just placed, so
													// same-width tiles are spaced evenly.
													int tempX = leftHolder.x
															- leftHolder
															.getTileWidth()
															- 2;
													leftHolder = findLeftView(
															leftHolder.tag,
															leftHolder.x,
															leftHolder.y);

													if (leftHolder != null) {
														leftHolder.x = tempX;
														if (!isAlreadyAdded(
																firstPointerList,
																leftHolder)
																&& isMultiTouch) {
															firstPointerList
																	.add(leftHolder);
														}
													}
													itemCount++;

												}

											}

										}

										invalidate();
									}
								}
							}

						}
					}

				}
				// drag two components

				if (i == 1) {
					// Second finger: the same four branches apply to newholder, but they re-space
					// with autoArrangeViews, never move the tile vertically, and record into
					// secondPointerList.
					tempx1 = (int) event.getX(1);
					tempy1 = (int) event.getY(1);

					// Re-picked on every move from the finger's current position, so sliding onto
					// another tile switches which tile is dragged.
					newindex = getSelectedObject(tempx1, tempy1);

					if (newindex > -1) {
						newholder = activity.dataList.get(newindex);
					} else {
						newholder = null;
					}

					// No tile under the second finger means nothing moves for it during this
					// event.
					if (newholder != null) {
						currentX1 = (int) event.getX(1);
						currentY1 = (int) event.getY(1);

						deltaX = currentX1 - startX1;
						deltaY = currentY1 - startY1;

						if (newindex > -1) {
							newholder = activity.dataList.get(newindex);

							if (deltaY < 0
									&& Math.abs(deltaY) > Math.abs(deltaX)) {
								if (newholder != null && isInsideBounds(tempx1, tempy1)) {

									// order wrt holder x,y
									if (!newholder.isInCommonArea) {
										// Re-spaces the rows based on their current tags, without
										// re-sorting.
										autoArrangeViews();
									}

									if (Math.abs(deltaX) >= newholder.getTileWidth() / 2) {
										// pull tiles in x direction drag
										newholder.x = tempx1
												- newholder.getTileWidth() / 2;
									}

									if (!newholder.isInCommonArea) {

										// Pull the neighbouring tiles
										DataHolder topHolder = findTopView(newholder.tag, newholder.x, newholder.y);
										if (topHolder != null) {
											// Here the tile in the way is shifted by the second
											// finger's tile width.
											topHolder.x = topHolder.x
													+ newholder.getTileWidth();

											boolean isinsideWorkSpace = checkIsInsideRightBounds(
													newholder, deltaX, deltaY);

											if (!isinsideWorkSpace) {
												return true;
											}

											DataHolder rightHolder = findRightView(
													topHolder.tag, topHolder.x,
													topHolder.y, deltaX);

											if (rightHolder != null) {
												rightHolder.x = rightHolder.x
														+ rightHolder.getTileWidth();
												int itemCount = 0;

												while (rightHolder != null
														&& itemCount <= activity.dataList
														.size()) {
													rightHolder = findRightView(
															rightHolder.tag,
															rightHolder.x,
															rightHolder.y,
															deltaX);

													if (rightHolder != null) {
														rightHolder.x = rightHolder.x
																+ rightHolder
																.getTileWidth();
													}
													itemCount++;

												}

											}

										}
									}

									invalidate();
								}
							} else if (deltaY > 0
									&& Math.abs(deltaY) > Math.abs(deltaX)) {
								if (newholder != null && isInsideBounds(tempx1, tempy1)) {

									if (tempx1 - newholder.getTileWidth() / 2 < 5
											|| tempx1 - newholder.getTileWidth()
											/ 2 > (activity.dm.widthPixels - 100)) {
										// ignore drags that come too close to the left or right edge
										return false;
									}

									// order wrt holder x,y
									if (!newholder.isInCommonArea) {
										autoArrangeViews();
									}

									if (Math.abs(deltaX) >= newholder.getTileWidth() / 2) {
										// pull tiles in x direction drag
										newholder.x = tempx1
												- newholder.getTileWidth() / 2;
									}

									if (!newholder.isInCommonArea) {
										// Pull the neighbouring tiles
										DataHolder bottomHolder = findBottomView(
												newholder.tag, newholder.x,
												newholder.y);
										if (bottomHolder != null) {
											// change the x coordinate
											bottomHolder.x = bottomHolder.x
													+ bottomHolder.getTileWidth();

											boolean isinsideWorkSpace = checkIsInsideRightBounds(
													newholder, deltaX, deltaY);

											if (!isinsideWorkSpace) {
												return true;
											}

											DataHolder rightHolder = findRightView(
													bottomHolder.tag,
													bottomHolder.x,
													bottomHolder.y, deltaX);

											if (rightHolder != null) {
												rightHolder.x = rightHolder.x
														+ rightHolder.getTileWidth();
												while (rightHolder != null) {
													rightHolder = findRightView(
															rightHolder.tag,
															rightHolder.x,
															rightHolder.y,
															deltaX);

													if (rightHolder != null) {
														rightHolder.x = rightHolder.x
																+ rightHolder
																.getTileWidth();
													}

												}

											}

										}
									}

									invalidate();
								}
							} else if (deltaX > 0) // drag right
							{
								if (newholder != null && isInsideBounds(tempx1, tempy1)) {

									deltaX = tempx1
											- newholder.getTileWidth() / 2
											- newholder.x;

									boolean isinsideWorkSpace = checkIsInsideRightBounds(
											newholder, deltaX, deltaY);

									if (!isinsideWorkSpace) {

										return true;
									}

									// order wrt holder x,y
									if (!newholder.isInCommonArea) {
										autoArrangeViews();
									}

									if (newholder.isInCommonArea
											&& tempx1
											- newholder.getTileWidth()
											/ 2 > getWidth()
											- newholder.getTileWidth()) {

										newholder.x = getWidth()
												- newholder.getTileWidth();

									} else {
										newholder.x = tempx1
												- newholder.getTileWidth() / 2;
									}

									// The second finger never changes y, so its tile keeps its row
									// while sliding.
									if (Math.abs(deltaY) >= 5) {

									}

									// Records the second group for isTilesIntersectedOnMultiTouch.
									if (!isAlreadyAdded(secondPointerList,
											newholder) && isMultiTouch) {
										secondPointerList.add(newholder);
									}

									if (!newholder.isInCommonArea) {
										// Pull the neighbouring tiles
										DataHolder rightHolder = findRightView(
												newholder.tag, newholder.x,
												newholder.y, deltaX);

										if (rightHolder != null) {

											rightHolder.x = newholder.x
													+ newholder.getTileWidth()
													+ 2;

											if (!isAlreadyAdded(
													secondPointerList,
													rightHolder)
													&& isMultiTouch) {
												secondPointerList
														.add(rightHolder);
											}

											int itemCount = 0;

											while (rightHolder != null
													&& itemCount <= activity.dataList
													.size()) {
												int tempX = rightHolder.x
														+ rightHolder
														.getTileWidth() + 2;
												rightHolder = findRightView(
														rightHolder.tag,
														rightHolder.x,
														rightHolder.y, deltaX);

												if (rightHolder != null) {
													rightHolder.x = tempX;
													if (!isAlreadyAdded(
															secondPointerList,
															rightHolder)
															&& isMultiTouch) {
														secondPointerList
																.add(rightHolder);
													}
												}
												itemCount++;

											}

										}
									}

									invalidate();
								}

							} else if (deltaX < 0) {
								if (newholder != null && isInsideBounds(tempx1, tempy1)) {
									deltaX = Math.abs(tempx1
											- newholder.getTileWidth() / 2
											- newholder.x);

									boolean isinsideWorkSpace = checkIsInsideLeftBounds(
											newholder, deltaX, deltaY);

									if (!newholder.isInCommonArea) {

										autoArrangeViews();
									}

									if (!isinsideWorkSpace) {

										return true;
									}

									// pull tiles in x direction drag
									newholder.x = tempx1
											- newholder.getTileWidth() / 2;

									if (Math.abs(deltaY) >= 5) {

									}

									if (!isAlreadyAdded(secondPointerList,
											newholder) && isMultiTouch) {
										secondPointerList.add(newholder);
									}

									if (!newholder.isInCommonArea) {

										// Pull the neighbouring tiles
										DataHolder leftHolder = findLeftView(
												newholder.tag, newholder.x,
												newholder.y);
										if (leftHolder != null) {
											// change the x coordinate
											leftHolder.x = newholder.x
													- leftHolder.getTileWidth()
													- 2;

											if (!isAlreadyAdded(
													secondPointerList,
													leftHolder)
													&& isMultiTouch) {
												secondPointerList
														.add(leftHolder);
											}

											int itemCount = 0;

											while (leftHolder != null
													&& itemCount <= activity.dataList
													.size()) {
												int tempX = leftHolder.x
														- leftHolder
														.getTileWidth()
														- 2;

												leftHolder = findLeftView(
														leftHolder.tag,
														leftHolder.x,
														leftHolder.y);

												if (leftHolder != null) {
													leftHolder.x = tempX;
													if (!isAlreadyAdded(
															secondPointerList,
															leftHolder)
															&& isMultiTouch) {
														secondPointerList
																.add(leftHolder);
													}
												}

												itemCount++;

											}

										}
									}

									invalidate();
								}
							}

						}
					}

				}

			}

			break;

		// Last finger up: resolves deletion or snaps the first finger's tile to a row, then resets
		// the drag state and re-spaces.
		case MotionEvent.ACTION_UP: // 1

			// The closeness flag applies to one gesture only.
			isClosest = false;

			// Ending a single-finger gesture forgets the two-finger bookkeeping.
			if (event.getPointerCount() == 1) {

				firstPointerList.clear();
				secondPointerList.clear();
				isMultiTouch = false;
			}

			// The pointer-0 block returns in each of its paths, so it ends the event.
			for (i = 0; i < event.getPointerCount(); i++) {

				// drag two components
				if (i == 0) {
					// Lets onDraw resume its delete filtering and re-spacing.
					isDragInProgress = false;
					if (holder != null) {
						// Tiles overlapping the right delete icon are removed, unless they came
						// from the shared strip or the finger left the view with a strip copy in
						// hand; those return to the copy's slot.
						if (isInsideDelRightBounds(holder) && index > -1) {
							// Strip tiles cannot be deleted by dropping; they go back where they
							// were.
							if (holder.isInCommonArea && selectedHolder != null) {
								holder.x = selectedHolder.x;
								holder.y = selectedHolder.y;
								holder.isInCommonArea = true;
							} else if (!isInsideBounds(tempx, tempy) && selectedHolder != null) {
								holder.x = selectedHolder.x;
								holder.y = selectedHolder.y;
								holder.isInCommonArea = true;
							} else {
								// remove view from the list if the view falls in delete right rectangle
								activity.dataList.remove(index);
							}

							// Clears the drag so later moves do not act on a tile that may be
							// gone.
							index = -1;
							invalidate();
							selectedHolder = null;
							holder = null;

							// Re-sorts so that tags match positions again after the removal.
							setSortedlist();
							autoArrangeViews();
							return true;
						} else if (isInsideDelLeftBounds(holder) && index > -1) {
							if (holder.isInCommonArea && selectedHolder != null) {

								holder.x = selectedHolder.x;
								holder.y = selectedHolder.y;
								holder.isInCommonArea = true;
							} else if (!isInsideBounds(tempx, tempy) && selectedHolder != null) {
								holder.x = selectedHolder.x;
								holder.y = selectedHolder.y;
								holder.isInCommonArea = true;
							} else {
								// remove view from the list if the view falls in delete left rectangle
								activity.dataList.remove(index);
							}

							index = -1;
							invalidate();
							selectedHolder = null;
							holder = null;

							setSortedlist();
							autoArrangeViews();
							return true;
						}

					}

					// Drop inside the view: snaps the tile to the nearest row and settles its
					// relation to the shared strip.
					if (holder != null && isInsideBounds(tempx, tempy)) {

						// Each card drop raises a shared counter, so the latest card is drawn
						// above the others.
						if (holder.isCardTile()) {

							zorder++;
							holder.zOrder = zorder;
						}

						// snap the tile to the nearest row
						int marginFactor = (tempy - ((imageHeight + 10) / 2))
								/ (imageHeight + 10);

						// Rows repeat every imageHeight + 10 px. Integer division finds the row of
						// the point half a pitch above the finger, and a remainder of at least
						// half a pitch rounds up. Example: tile height 100 gives pitch 110; finger
						// y 300 gives 245/110 = 2 remainder 25, so row 2; finger y 350 gives
						// 295/110 = 2 remainder 75, so row 3.
						if ((tempy - ((imageHeight + 10) / 2))
								% (imageHeight + 10) >= (imageHeight + 10)
								/ 2) {
							marginFactor++;
						}

						// Each row adds a 10 px gap, so y = row * (imageHeight + 10) + 10: row 2
						// gives 230 and row 3 gives 340 with height 100.
						int marginOffset = (marginFactor * 10)
								+ 10;

						// The offset is 0 only for row -1, when the finger is above the view; it
						// is then set to 10.
						if (marginOffset == 0)
							marginOffset = 10;

						// Java division truncates toward zero, so touches near the top snap to row
						// 0 at y = 10.
						holder.y = (marginFactor * imageHeight) + marginOffset;

						// With the strip showing, a workspace drop above its bottom is moved just
						// below it, and other drops move down 10 px to clear it.
						if (viewOffset > 0 && holder.y < (bmCommonArea.getHeight() - 10)) {
							holder.y = (bmCommonArea.getHeight() + 10);
							holder.isInCommonArea = false;
						} else if (viewOffset > 0) {
							holder.y = holder.y + 10;
						}

						// A tile dragged out of the strip and dropped below it becomes a workspace
						// tile, while its copy takes a new id and the next tag and stays in the
						// strip.
						if (tempy > bmCommonArea.getHeight() && selectedHolder != null) {
							selectedHolder.id = activity.getMaxHolderId();
							selectedHolder.tag = activity.dataList.size();
							selectedHolder.isInCommonArea = true;
							holder.isInCommonArea = false;

							// If the dropped tile lands on a blank tile, it becomes the overlay
							// and leaves the list; isOverlayTile flags the blank tile.
							if (isOverlayTile(holder)) {
								overlayHolder = holder;
								activity.dataList.remove(holder);
							}

							activity.dataList.add(selectedHolder);

						} else {
							// Dropped back inside the strip: the tile returns to its original
							// slot.
							if (selectedHolder != null) {
								holder.isInCommonArea = true;
								holder.y = selectedHolder.y;
								holder.x = selectedHolder.x;
							}
						}

						// A drop high in the strip puts the tile in its original column at the
						// strip's top margin.
						if (viewOffset > 0 && tempy < bmCommonArea.getHeight() - 10 && selectedHolder != null) {
							holder.x = selectedHolder.x;
							holder.y = 10;
							holder.isInCommonArea = true;
						}

						selectedHolder = null;
						invalidate();
					} else if (holder != null) {

						int marginFactor = (tempy - ((imageHeight + 10) / 2))
								/ (imageHeight + 10);
						if ((tempy - ((imageHeight + 10) / 2))
								% (imageHeight + 10) >= (imageHeight + 10)
								/ 2) {
							marginFactor++;
						}

						int marginOffset = (marginFactor * 10)
								+ 10;

						if (marginOffset == 0)
							marginOffset = 10;

						holder.y = (marginFactor * imageHeight) + marginOffset;
						if (viewOffset > 0 && holder.y < bmCommonArea.getHeight() - 10) {
							holder.y = bmCommonArea.getHeight() + 10;

						} else if (viewOffset > 0) {
							holder.y = holder.y + 10;

						}

						if (!isInsideBounds(tempx, tempy) && selectedHolder != null) {
							holder.x = selectedHolder.x;
							holder.y = selectedHolder.y;
							holder.isInCommonArea = true;
						}
					}

					// Clears all first-finger state before re-sorting, so the next gesture starts
					// fresh.
					holder = null;
					index = -1;
					selectedHolder = null;

					// Sorts and re-spaces with a redraw; passing false for drag-drop skips the
					// overlay snapping path.
					setSortedlist();
					autoArrangeViewsOnDrop(true, false);

					return true;

				}
				// drag two components

				if (i == 1) {
					// Snaps the second finger's tile with the same row rule and strip handling as
					// the first.
					tempx1 = (int) event.getX(1);
					tempy1 = (int) event.getY(1);

					if (newholder != null && isInsideBounds(tempx1, tempy1)) {

						int marginFactor = (tempy1 - ((imageHeight + 10) / 2))
								/ (imageHeight + 10);

						if ((tempy1 - ((imageHeight + 10) / 2))
								% (imageHeight + 10) >= (imageHeight + 10)
								/ 2) {
							marginFactor++;
						}

						int marginOffset = (marginFactor * 10)
								+ 10;

						if (marginOffset == 0)
							marginOffset = 10;

						newholder.y = (marginFactor * imageHeight)
								+ marginOffset;

						if (viewOffset > 0 && newholder.y < (bmCommonArea.getHeight() - 10)) {
							newholder.y = (bmCommonArea.getHeight() + 10);
							newholder.isInCommonArea = false;
						} else if (viewOffset > 0) {
							newholder.y = newholder.y + 10;
						}

						// This test uses the first finger's y, tempy, not the second finger's
						// tempy1.
						if (tempy > bmCommonArea.getHeight() && selectedHolder != null) {
							selectedHolder.id = activity.getMaxHolderId();
							selectedHolder.tag = activity.dataList.size();
							selectedHolder.isInCommonArea = true;
							newholder.isInCommonArea = false;
							activity.dataList.add(selectedHolder);

						} else {
							if (selectedHolder != null) {
								newholder.isInCommonArea = true;
								newholder.y = selectedHolder.y;
								newholder.x = selectedHolder.x;
							}
						}

						if (viewOffset > 0 && tempy1 < bmCommonArea.getHeight() - 10 && selectedHolder != null) {
							newholder.x = selectedHolder.x;
							newholder.y = 10;
							newholder.isInCommonArea = true;
						}

						selectedHolder = null;
						invalidate();
					}

					newholder = null;
					newindex = -1;
					selectedHolder = null;

					setSortedlist();
					autoArrangeViewsOnDrop(true, false);
				}
			}

			break;

		// A finger lifted while another stays down: the two-finger collision state is dropped, and
		// both tiles are settled.
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends the two-group bookkeeping.
			isClosest = false;
			firstPointerList.clear();
			secondPointerList.clear();

			// Both blocks run: the first finger's drag ends even if the lifted finger was the
			// second.
			for (i = 0; i < event.getPointerCount(); i++) {

				// drag two components
				if (i == 0) {
					// Same delete and snap rules as ACTION_UP for the first finger's tile, except
					// that a strip tile dropped on a blank tile does not become an overlay here.
					isDragInProgress = false;
					if (holder != null) {
						if (isInsideDelRightBounds(holder) && index > -1) {
							if (holder.isInCommonArea && selectedHolder != null) {
								holder.x = selectedHolder.x;
								holder.y = selectedHolder.y;
								holder.isInCommonArea = true;
							} else if (!isInsideBounds(tempx, tempy) && selectedHolder != null) {
								holder.x = selectedHolder.x;
								holder.y = selectedHolder.y;
								holder.isInCommonArea = true;
							} else {
								// remove view from the list if the view falls in delete right rectangle
								activity.dataList.remove(index);
							}

							index = -1;
							invalidate();
							selectedHolder = null;
							holder = null;

							setSortedlist();
							autoArrangeViews();
							return true;
						} else if (isInsideDelLeftBounds(holder) && index > -1) {
							if (holder.isInCommonArea && selectedHolder != null) {

								holder.x = selectedHolder.x;
								holder.y = selectedHolder.y;
								holder.isInCommonArea = true;
							} else if (!isInsideBounds(tempx, tempy) && selectedHolder != null) {
								holder.x = selectedHolder.x;
								holder.y = selectedHolder.y;
								holder.isInCommonArea = true;
							} else {
								// remove view from the list if the view falls in delete left rectangle
								activity.dataList.remove(index);
							}

							index = -1;
							invalidate();
							selectedHolder = null;
							holder = null;

							setSortedlist();
							autoArrangeViews();
							return true;
						}
					}

					// Same row rounding as ACTION_UP: pitch imageHeight + 10, rounding up at half
					// a pitch.
					if (holder != null && isInsideBounds(tempx, tempy)) {

						int marginFactor = (tempy - ((imageHeight + 10) / 2)) / (imageHeight + 10);

						if ((tempy - ((imageHeight + 10) / 2)) % (imageHeight + 10) >= (imageHeight + 10)/ 2) {
							marginFactor++;
						}

						int marginOffset = (marginFactor * 10) + 10;

						if (marginOffset == 0)
							marginOffset = 10;

						holder.y = (marginFactor * imageHeight) + marginOffset;

						if (viewOffset > 0 && holder.y < (bmCommonArea.getHeight() - 10)) {
							holder.y = (bmCommonArea.getHeight() + 10);
							holder.isInCommonArea = false;
						} else if (viewOffset > 0) {
							holder.y = holder.y + 10;
						}

						// The first finger's tile may still leave a copy in the strip, exactly as
						// on a full release.
						if (tempy > bmCommonArea.getHeight() && selectedHolder != null) {
							selectedHolder.id = activity.getMaxHolderId();
							selectedHolder.tag = activity.dataList.size();
							selectedHolder.isInCommonArea = true;
							holder.isInCommonArea = false;
							activity.dataList.add(selectedHolder);
						} else {
							if (selectedHolder != null) {
								holder.isInCommonArea = true;
								holder.y = selectedHolder.y;
								holder.x = selectedHolder.x;
							}
						}

						if (viewOffset > 0 && tempy < bmCommonArea.getHeight() - 10 && selectedHolder != null) {
							holder.x = selectedHolder.x;
							holder.y = 10;
							holder.isInCommonArea = true;
						}
						selectedHolder = null;
						invalidate();
					} else if (holder != null) {
						int marginFactor = (tempy - ((imageHeight + 10) / 2)) / (imageHeight + 10);
						if ((tempy - ((imageHeight + 10) / 2)) % (imageHeight + 10) >= (imageHeight + 10)/ 2) {
							marginFactor++;
						}

						int marginOffset = (marginFactor * 10)+ 10;

						if (marginOffset == 0)
							marginOffset = 10;

						holder.y = (marginFactor * imageHeight) + marginOffset;
						// Finger outside the view: the tile still snaps, then returns to its strip
						// slot if a copy exists.
						if (viewOffset > 0 && holder.y < bmCommonArea.getHeight() - 10) {// 10 padding
							holder.y = bmCommonArea.getHeight() + 10;
						} else if (viewOffset > 0) { // 10 padding
							holder.y = holder.y + 10;
						}

						if (!isInsideBounds(tempx, tempy)
								&& selectedHolder != null) {
							holder.x = selectedHolder.x;
							holder.y = selectedHolder.y;
							holder.isInCommonArea = true;
						}

						invalidate();
					}

					// Clears only the first finger's state here; the second finger's block below
					// then ends the event.
					holder = null;
					index = -1;
					selectedHolder = null;

				}
				// drag two components

				if (i == 1) {
					// Reads pointer 1 again, which after a lift may refer to the finger that stays
					// down.
					tempx1 = (int) event.getX(1);
					tempy1 = (int) event.getY(1);

					if (newholder != null && isInsideBounds(tempx1, tempy1)) {

						int marginFactor = (tempy1 - ((imageHeight + 10) / 2)) / (imageHeight + 10);

						if ((tempy1 - ((imageHeight + 10) / 2)) % (imageHeight + 10) >= (imageHeight + 10)/ 2) {
							marginFactor++;
						}

						int marginOffset = (marginFactor * 10)
								+ 10;

						if (marginOffset == 0)
							marginOffset = 10;

						newholder.y = (marginFactor * imageHeight)
								+ marginOffset;

						if (viewOffset > 0 && newholder.y < (bmCommonArea.getHeight() - 10)) {
							newholder.y = (bmCommonArea.getHeight() + 10);
							newholder.isInCommonArea = false;
						} else if (viewOffset > 0) {
							newholder.y = newholder.y + 10;
						}

						selectedHolder = null;
						invalidate();
					}

					// After this the second finger's tile is no longer tracked, even if that
					// finger is still down.
					newholder = null;
					newindex = -1;
					selectedHolder = null;

					setSortedlist();
					autoArrangeViewsOnDrop(true, false);
					// Ends the event after re-spacing; the remaining pointers are not processed
					// further.
					return true;
				}
			}

			break;

		// A gesture taken over by the system ends the drag where the tile stands.
		case MotionEvent.ACTION_CANCEL:
			isDragInProgress = false;
			break;
		}

		return true;
	}

	/**
	 * Gathers the tiles within one tile height of the touch-down copy's row, then, for each
	 * adjacent pair in list order, places the second one tile width plus 2 px after the first when
	 * they are closer than about one and a half tiles. Needs dataHolder to be set, and leaves
	 * cards alone.
	 */
	private void arrangeTiles() {
		int index = 0;
		list.clear();
		for (DataHolder holder : activity.dataList) {

			// The row is taken from the y at touch down, not from the tile's current y.
			if (Math.abs(holder.y - dataHolder.y) <= imageHeight) {
				list.add(holder);
			}
		}

		// Walks pairs; index counts positions so the last tile has no successor.
		for (DataHolder dataholder : list) {

			if (index < list.size() - 1) {
				DataHolder holder = list.get(index + 1);

				// Pairs count as close when the next tile's left edge, minus 1.5 widths of the
				// current tile, is within imageWidth of the current tile's left edge.
				if ((holder.x - (dataholder.getTileWidth() + dataholder.getTileWidth() / 2)) <= dataholder.x
						+ imageWidth
						&& Math.abs(dataholder.y - holder.y) <= imageHeight) {

					if (!holder.isCardTile() && !dataholder.isCardTile()) {
						if (!holder.isCardTile()) {
							// The next tile is placed by its own width plus 2 px from the current
							// tile's left edge.
							holder.x = dataholder.x + holder.getTileWidth() + 2;
						}
					}
				}

				index++;
			}
		}
	}

	/**
	 * Re-sorts and re-spaces when a finger has moved far enough since its start point, then resets
	 * that start so the next re-sort waits for another such move. The first-finger path calls
	 * getHolderById only for its side effect of updating index to the tile's new position.
	 */
	private void orderViews(int tempx, int tempy, DataHolder holder,
			boolean firstPointer) {

		if (firstPointer) {
			if (isRowChanged(tempx, tempy, firstPointer, holder)) {
				setSortedlist();
				autoArrangeViews();
				// Keeps index valid after sorting moves the dragged tile, because ACTION_MOVE
				// fetches holder by index.
				getHolderById(holder.id);
				// Resets the delta origin, so later branches measure movement from here.
				startX = tempx;
				startY = tempy;
			}
		} else {
			if (isRowChanged(tempx, tempy, firstPointer, holder)) {
				setSortedlist();
				autoArrangeViews();
				newholder = getHolderById(holder.id);
				startX1 = tempx;
				startY1 = tempy;
			}
		}
	}

	/**
	 * A row change means more than half a tile height of vertical travel, or more than the tile's
	 * width of horizontal travel, from that finger's start point. Example: height 100, start y 300
	 * and finger at 360 gives 60 > 50, so true.
	 */
	private boolean isRowChanged(int tempx, int tempy, boolean firstPointer,
			DataHolder holder) {
		boolean rowChanged = false;

		if (firstPointer) {

			// Math.abs on the coordinate only matters for negative values, which come from touches
			// above or left of the view.
			if (Math.abs(Math.abs(tempy) - startY) > (imageHeight / 2)) {
				rowChanged = true;
			}

			if (Math.abs(Math.abs(tempx) - startX) > holder.getTileWidth()) {
				rowChanged = true;
			}
		} else {

			if (Math.abs(Math.abs(tempy) - startY1) > (imageHeight / 2)) {
				rowChanged = true;
			}

			if (Math.abs(Math.abs(tempx) - startX1) > holder.getTileWidth()) {
				rowChanged = true;
			}
		}

		return rowChanged;
	}

	/**
	 * Clamps a dragged tile: at least 10 px from the top, below the strip area for workspace
	 * tiles, and fully visible at the bottom. The bottom clamp runs last, so it wins in a very
	 * short view.
	 */
	private void adjustY(DataHolder holder) {

		// Keeps the 10 px top margin that row snapping uses.
		if (holder.y < 10) {
			holder.y = 10;
		}

		// Workspace tiles may not rise into the band reserved for the strip.
		if (viewOffset > 0 && holder.y < viewOffset + 10
				&& !holder.isInCommonArea) {
			holder.y = viewOffset + 10;
		}

		// Places the tile's bottom on the view's bottom edge.
		if ((holder.y + imageHeight) >= (getHeight())) {
			holder.y = getHeight() - imageHeight;
		}

	}

	/**
	 * After release, a tile hanging past the bottom is moved to the last full row, unless
	 * arrangeViewsWithOffset has marked it as placed outside on purpose. Also enforces the 10 px
	 * top margin.
	 */
	private void adjustYOnActionRelease(DataHolder holder) {

		if (holder.y < 10) {
			holder.y = 10;
		}

		// Tiles flagged isViewOutside stay below the bottom edge.
		if ((holder.y + imageHeight) >= (getHeight()) && !holder.isViewOutside) {

			// Rows that fit in the height less 50 px; the tile goes into the last of them.
			// Example: height 1000 and tile 100 give 9 rows, row 8, so y = 800 + 80 + 10 = 890 and
			// the bottom is at 990.
			int marginFactor = (getHeight() - 50)
					/ imageHeight;

			int marginOffset = ((marginFactor - 1) * 10)
					+ 10;

			// Same formula as the release snapping: row * (imageHeight + 10) + 10.
			holder.y = ((marginFactor - 1) * imageHeight) + marginOffset;

			if (viewOffset > 0) { // 10 padding
				holder.y = holder.y + 10;
			}

		}
	}

	/**
	 * Decides whether the dragged tile and the non-card tiles to its right in its row still fit
	 * between its new x and the right edge. If not, and the tile is not a strip tile, it packs
	 * them against the right edge and returns false. Strip tiles always get true.
	 */
	private boolean checkIsInsideRightBounds(DataHolder holder, int deltaX,
			int deltaY) {
		boolean isInside = true;
		int tileCount = 1;
		// Projected left edge after the move.
		int currentX = holder.x + deltaX;
		// Space left to the right edge, keeping 5 px clear.
		double distance = ((getWidth()) - currentX) - 5;
		int rightLimit = getWidth() - 5;
		int totalTileWidth = 0;
		int cardTileWidth = 0;

		if (holder.isCardTile()) {

		}

		// Counts the tiles whose x is greater than the dragged tile's (deltaX is on both sides)
		// and whose row band overlaps; the dragged tile counts itself through the starting value
		// 1.
		for (DataHolder dataHolder : activity.dataList) {
			if (dataHolder.x + deltaX > currentX
					&& holder.y >= dataHolder.y - imageHeight
					&& holder.y <= dataHolder.y + imageHeight) {

				if (dataHolder.isCardTile()) {
					// card tile need no adjustment as it is on top of other tiles
				}

				else {
					tileCount++;
					totalTileWidth += dataHolder.getTileWidth();
				}
			}
		}

		// Fails when the space per tile, after 2 px gaps, is smaller than the dragged tile.
		// Example: width 800 and new x 560 give 235; 3 tiles give (235 - 6)/3 = 76.3, under a
		// width of 80.
		if ((distance - (tileCount * 2)) / tileCount < holder.getTileWidth()) {
			isInside = false;
		}

		// Strip tiles skip packing, and the else branch reports them as fitting.
		if (!isInside && !holder.isInCommonArea) {
			// Start x such that the other tiles plus gaps end at the right limit. Example: limit
			// 795, two others totalling 160 gives 795 - 160 - 5 = 630 for the dragged tile.
			int adjustX = rightLimit - totalTileWidth - ((tileCount * 2) - 1); // 2 = padding
			for (DataHolder dataHolder : activity.dataList) {

				// Matched by id, because the dragged tile also meets the position test.
				if (holder.id == dataHolder.id) {
					dataHolder.x = adjustX;
					cardTileWidth = dataHolder.getTileWidth();
				}

				else if (dataHolder.x + deltaX > currentX
						&& holder.y >= dataHolder.y - imageHeight
						&& holder.y <= dataHolder.y + imageHeight) {

					if (dataHolder.isCardTile()) {
					} else {
						// The tile placed right after the dragged one steps by the dragged tile's
						// width, and later ones by their own widths; all are placed in list order.
						if (cardTileWidth > 0) {
							adjustX += cardTileWidth + 2;
							cardTileWidth = 0;
						} else
							adjustX += dataHolder.getTileWidth() + 2;

						dataHolder.x = adjustX;
					}
				}
			}
		} else {
			isInside = true;
		}

		return isInside;
	}

	/**
	 * Counts the non-card tiles left of the dragged tile in its row band and checks whether they
	 * fit between x = 15 and its new left edge. If not, and it is a workspace tile, it packs the
	 * row from x = 5 rightward up to and including the dragged tile, and returns false.
	 */
	private boolean checkIsInsideLeftBounds(DataHolder holder, int deltaX,
			int deltaY) {
		boolean isInside = true;
		int tileCount = 0;
		// deltaX arrives as a distance, so subtracting it moves the projected edge left.
		int currentX = holder.x - deltaX;
		// Keeps a 15 px left margin.
		double distance = currentX - 15;
		adjustX = 5;

		// Subtracting deltaX on both sides reduces this to dataHolder.x < holder.x, which leaves
		// out the dragged tile itself.
		for (DataHolder dataHolder : activity.dataList) {
			if (dataHolder.x - deltaX < currentX
					&& holder.y >= dataHolder.y - imageHeight
					&& holder.y <= dataHolder.y + imageHeight) {

				if (dataHolder.isCardTile()) {
				} else {
					tileCount++;
				}
			}

		}

		// With no tiles to the left the division is by zero: a positive distance gives infinity
		// (fits) and a negative one gives minus infinity (does not fit). Example: new x 10 gives
		// distance -5, so it does not fit.
		if ((distance - (tileCount * 5)) / tileCount < holder.getTileWidth()) {
			isInside = false;
		}

		if (!isInside && !holder.isInCommonArea) {
			// Packs in list order; the row test here is looser at the top (y - 10) than the
			// count's band.
			for (DataHolder dataHolder : activity.dataList) {
				if (dataHolder.x <= holder.x
						&& holder.y >= dataHolder.y - 10
						&& holder.y <= dataHolder.y + imageHeight) {
					dataHolder.x = adjustX;
					// Each tile ends 2 px before the next one's start.
					adjustX += dataHolder.getTileWidth() + 2; // 2 = padding
					if (dataHolder.id == holder.id) {
						break;
					} else
						continue;

				}

			}
		}

		return isInside;
	}

	/**
	 * Keeps only tiles whose top is at or below the strip's bottom, so every strip tile is
	 * dropped; a new list replaces activity.dataList rather than editing the old one.
	 */
	private void removeTilesInCommonArea() {
		ArrayList<DataHolder> tempList = new ArrayList<DataHolder>();
		DataHolder holder = null;

		for (int i = 0; i < activity.dataList.size(); i++) {
			holder = activity.dataList.get(i);

			// Same boundary as the strip's height from createCommonArea.
			if (holder.y >= bmCommonArea.getHeight()) {
				tempList.add(holder);
			}
		}

		// Anyone holding the old list object will not see this change.
		activity.dataList = tempList;

	}

	/**
	 * Returns the first workspace, non-card tile after position location in the same row band
	 * whose left edge reaches within 2 px of x plus the previous entry's width, and whose left
	 * plus deltaX is at or past x. Relies on the list being sorted by x with tags equal to
	 * positions. Example: location 3 at x 100, the entry at 3 is 80 wide, and the tile at 4 sits
	 * at x 170: 168 ≤ 180, so it is returned.
	 */
	private DataHolder findRightView(int location, int x, int y, int deltaX) {
		int tileWidth = 0;
		for (int i = 0; i < activity.dataList.size(); i++) {

			DataHolder holder = activity.dataList.get(i);

			// The test i > location means only tiles further right in sorted order are candidates.
			if (i != location && !holder.isInCommonArea
					&& !holder.isCardTile()
					&& (holder.x - 2) <= (x + tileWidth)
					&& (holder.x + deltaX) >= x
					&& y >= holder.y - imageHeight && i > location
					&& y <= holder.y + imageHeight) {
				return holder;
			}

			// Width of entry i, used as the reach for the next entry.
			tileWidth = holder.getTileWidth();

		}

		return null;
	}

	/**
	 * Walks backward from location and returns the nearest earlier workspace, non-card tile in the
	 * same row band whose right edge reaches within 2 px of x.
	 */
	private DataHolder findLeftView(int location, int x, int y) {

		// location must be a valid position, because the loop reads it before skipping it.
		for (int i = location; i >= 0; i--) {
			DataHolder holder = activity.dataList.get(i);

			if (i != location && !holder.isInCommonArea) {

				if (!holder.isCardTile()) {
					// Touching or overlapping counts: x - 2 must be at or before the candidate's
					// right edge.
					if ((x - 2) <= (holder.x + holder.getTileWidth())
							&& (i < location && y >= holder.y - imageHeight && y <= holder.y
							+ imageHeight))
						return holder;
				}
			}

		}

		return null;

	}

	/**
	 * Returns the first other workspace, non-card tile whose left edge is within half its width of
	 * x and whose top is within one tile height plus 1 px of y, which is the tile the dragged one
	 * is moving over.
	 */
	private DataHolder findBottomView(int location, int x, int y) {
		for (int i = 0; i < activity.dataList.size(); i++) {
			DataHolder holder = activity.dataList.get(i);

			if (i != location && !holder.isInCommonArea) {

				if (!holder.isCardTile()) {
					// Works in both directions; the same test finds the tile above or below.
					if ((Math.abs(x - holder.x) <= holder.getTileWidth() / 2) && Math.abs(y - holder.y) <= imageHeight + 1)
						return holder;
				}

			}

		}

		return null;
	}

	/**
	 * Same test as findBottomView, used by the upward drags.
	 */
	private DataHolder findTopView(int location, int x, int y) {
		for (int i = 0; i < activity.dataList.size(); i++) {
			DataHolder holder = activity.dataList.get(i);

			if (i != location && !holder.isInCommonArea) {

				if (!holder.isCardTile()) {
					if ((Math.abs(x - holder.x) <= holder.getTileWidth() / 2)
							&& Math.abs(y - holder.y) <= imageHeight + 1)
						return holder;
				}

			}

		}

		return null;
	}

	/**
	 * Sorts the tiles by x and then numbers tags 0, 1, 2, and so on, so tag equals list position
	 * until the next change.
	 */
	public void setSortedlist() {
		// Collections.sort is stable, so tiles with equal x keep their previous relative order.
		Collections.sort(activity.dataList, new Comparator<DataHolder>() {
			public int compare(DataHolder h1, DataHolder h2) {
				return (h1.x - h2.x);
			}
		});

		// Tags are written after sorting; autoArrangeViews and the neighbour searches use them as
		// positions.
		int index = 0;
		for (DataHolder holder : activity.dataList) {
			holder.tag = index;
			index++;
		}

	}

	/**
	 * Sorts by y and renumbers tags; autoArrangeViewsOnDrop uses this so that rows are processed
	 * top to bottom.
	 */
	public void setSortedlistVertical() {
		Collections.sort(activity.dataList, new Comparator<DataHolder>() {
			public int compare(DataHolder h1, DataHolder h2) {
				return (h1.y - h2.y);
			}
		});

		int index = 0;
		for (DataHolder holder : activity.dataList) {
			holder.tag = index;
			index++;
		}

	}

	/**
	 * Finds a tile by id and also sets the index field to its position, which is how the drag
	 * follows a tile across re-sorts. Returns null and leaves index alone when the id is absent.
	 */
	private DataHolder getHolderById(int id) {
		int i = 0;
		DataHolder tempholder = null;

		for (DataHolder dataHolder : activity.dataList) {

			if (dataHolder.id == id) {

				tempholder = dataHolder;

				// Writes the field, not a local; callers depend on this side effect.
				index = i;
				break;
			}
			i++;

		}

		return tempholder;
	}

	/**
	 * Checks whether the given tile overlaps a blank tile in the list. The first blank tile it
	 * hits is flagged isOverlay, which onDraw then uses to position the overlay.
	 */
	public boolean isOverlayTile(DataHolder dataHolder) {

		boolean isOverlay = false;
		RectF rect = new RectF();
		RectF overlayRect = new RectF();

		if (dataHolder != null) {
			overlayRect.left = dataHolder.x;
			overlayRect.right = dataHolder.x + dataHolder.getTileWidth();
			overlayRect.top = dataHolder.y;
			overlayRect.bottom = dataHolder.y + imageHeight;
		}

		for (DataHolder holder : activity.dataList) {
			rect.left = holder.x;
			rect.right = holder.x + holder.getTileWidth();
			rect.top = holder.y;
			rect.bottom = holder.y + imageHeight;

			// RectF.intersect changes rect to the intersection, which is harmless because rect is
			// rebuilt on every pass.
			if (dataHolder != null && rect.intersect(overlayRect)
					&& !isOverlay && holder.isBlankTile()) {
				isOverlay = true;
				holder.isOverlay = true;
			}
		}
		return isOverlay;
	}

	/**
	 * Runs after a drop. It clamps tiles to visible rows, sorts by y, and then either snaps the
	 * overlay onto its blank tile or re-spaces each row left to right, or right to left when the
	 * row reaches near the right edge. It finishes by sorting by x and renumbering tags, and
	 * invalidates only when isRefreshable is true.
	 */
	public void autoArrangeViewsOnDrop(boolean isRefreshable,
			boolean isFromDragDrop) {

		int index = 0;
		DataHolder tempHolder = null;
		boolean isRight = true;
		int maxX = 0;
		// How many tile slots of imageWidth + 10 fit across the view: width 800 and tile 80 give
		// 8.
		int totalTileCount = getWidth() / (imageWidth + 10);
		int rowTileCount = 0;

		// Remembers the last tile flagged isOverlay, for the drag-drop path.
		for (DataHolder holder : activity.dataList) {
			if (holder.isOverlay) {
				tempHolder = holder;
			}

			adjustYOnActionRelease(holder);

		}

		// Vertical order puts tiles of one row next to each other in the list, so checking each
		// adjacent pair covers the rows.
		setSortedlistVertical();

		// This path requires at least one tile flagged isOverlay. Otherwise tempHolder stays null
		// when the overlay is moved onto it.
		if (isFromDragDrop && overlayHolder != null) {

			overlayHolder.x = tempHolder.x;
			overlayHolder.y = tempHolder.y;

			setSortedlist();

			if (isRefreshable)
				invalidate();
		} else {
			// Finds the largest x among tiles that touch their predecessor in y order and share
			// its row band.
			for (DataHolder holder : activity.dataList) {

				if (index < activity.dataList.size() - 1) {

					DataHolder holder1 = activity.dataList.get(index + 1);

					// Touching means the next tile starts no more than 5 px after the current
					// tile's right edge.
					if (holder1.x - 5 <= holder.x + holder.getTileWidth()
							&& Math.abs(holder.y - holder1.y) <= imageHeight) {
						if (holder1.x > maxX) {
							maxX = holder1.x;
						}
					}
				}

				index++;
			}

			// When the last touching tile plus one tile and 100 px would pass the right edge, the
			// rows are packed right to left instead.
			if ((imageWidth + maxX + 100) > getWidth()) {
				isRight = false;
			}

			index = 0;

			// Strip tiles are re-spaced in a separate pass so that they only line up with each
			// other.
			ArrayList<DataHolder> tempList = new ArrayList<DataHolder>();

			// Left-to-right packing: each touching successor is placed 2 px after its predecessor.
			if (isRight) {
				for (DataHolder holder : activity.dataList) {

					if (holder.isInCommonArea) {
						tempList.add(holder);
					}

					if (index < activity.dataList.size() - 1
							&& !holder.isCardTile()) {

						DataHolder holder1 = activity.dataList.get(index + 1);

						// Leaves the method early if one object sits at two adjacent positions.
						if (holder == holder1)
							return;

						// Here the overlap test uses imageWidth rather than the tile's own width.
						if (holder1.x - 5 <= holder.x + imageWidth
								&& Math.abs(holder.y - holder1.y) <= imageHeight) {

							if (!holder1.isCardTile() && !holder.isCardTile()) {

								if (!holder1.isInCommonArea
										&& !holder.isInCommonArea) {
									holder1.x = holder.x + holder.getTileWidth()
											+ 2;
									rowTileCount++;
								}
							}
						}

					}

					index++;
				}

				index = 0;

				// Packs the strip tiles among themselves with the same rule, regardless of their
				// isInCommonArea flags.
				for (DataHolder holder : tempList) {

					if (index < tempList.size() - 1 && !holder.isCardTile()) {

						DataHolder holder1 = tempList.get(index + 1);
						if (holder == holder1)
							return;

						if (holder1.x - 5 <= holder.x + imageWidth
								&& Math.abs(holder.y - holder1.y) <= imageHeight) {

							if (!holder1.isCardTile() && !holder.isCardTile()) {

								holder1.x = holder.x + holder.getTileWidth()
										+ 2;
								rowTileCount++;

							}
						}

					}

					index++;
				}

			} else {
				// Right-to-left packing: each predecessor that overlaps is placed 2 px before the
				// tile after it, or at x = 5 when there is no room.
				for (int i = activity.dataList.size() - 1; i > -1; i--) {
					DataHolder holder = activity.dataList.get(i);

					if (i > 0) {
						DataHolder holder1 = activity.dataList.get(i - 1);
						if (holder == holder1)
							return;

						// Overlap here means the later tile starts before the earlier one's left
						// edge plus imageWidth.
						if (holder.x < holder1.x + imageWidth
								&& Math.abs(holder.y - holder1.y) <= imageHeight) {
							if (!holder1.isCardTile() && !holder.isCardTile()) {
								rowTileCount++;
								// Needs room for the tile's width plus 5 px on the left; otherwise
								// the predecessor goes to the left margin.
								if (holder.x - (holder.getTileWidth() + 5) > 0) {
									holder1.x = holder.x
											- (holder.getTileWidth() + 2);
								} else
									holder1.x = TEXT_PADDING; // 5 = margin
							}
						}
					}

				}

			}

			// When the rows were packed leftward but fewer tiles moved than fit across the view, a
			// left-to-right pass runs again; index is 0 here because the leftward loop does not
			// advance it.
			if (!isRight && rowTileCount < totalTileCount) {
				for (DataHolder holder : activity.dataList) {

					if (index < activity.dataList.size() - 1) {

						DataHolder holder1 = activity.dataList.get(index + 1);

						if (holder == holder1)
							return;

						if (holder1.x - 5 <= holder.x + imageWidth
								&& Math.abs(holder.y - holder1.y) <= imageHeight) {

							// Non-blank successors are placed after their predecessor.
							if (!holder1.isBlankTile() && !holder1.isCardTile()
									&& !holder.isCardTile()) {
								holder1.x = holder.x + holder.getTileWidth() + 2;
                                
							} else if (holder1.x - 5 <= holder.x + imageWidth
									&& Math.abs(holder.y - holder1.y) <= imageHeight
									&& holder1.isBlankTile() && !holder1.isCardTile()
									&& !holder.isCardTile()) {
								// A blank successor takes the predecessor's x, so the two are
								// stacked.
								holder1.x = holder.x;
							}
						}

					}

					index++;
				}
			}

			// Leaves the list in x order with fresh tags, as the drag code expects.
			setSortedlist();

			if (isRefreshable) {
				invalidate();
			}
		}

	}

	/**
	 * Clamps every tile to the visible rows. Then, for each tile, it takes the first later-tagged
	 * tile that overlaps it in the same row band and places that one 2 px after it. Depends on the
	 * tags set by setSortedlist. Invalidates at the end unless it returns early.
	 */
	public void autoArrangeViews() {

		int index = 0;

		for (DataHolder holder : activity.dataList) {

			// Same clamping as on release, so tiles pushed past the bottom come back up.
			adjustYOnActionRelease(holder);

		}

		for (DataHolder holder : activity.dataList) {

			if (index < activity.dataList.size() - 1) {

				DataHolder holder1 = null;

				// If no later-tagged tile overlaps, holder1 is left as the last later-tagged tile
				// seen, and the test below then leaves it alone.
				for (DataHolder tempholder : activity.dataList) {

					if (tempholder.tag > holder.tag) {
						holder1 = tempholder;

						if (holder1.x - 5 <= holder.x + imageWidth
								&& Math.abs(holder.y - holder1.y) <= imageHeight
								&& !holder1.isCardTile() && !holder.isCardTile()
								&& !holder1.isCardTile()) {

							break;
						}
					}
				}

				// No later-tagged tile at all ends the method here, before the redraw.
				if (holder1 == null)
					return;

				// Cards never move and never push other tiles.
				if (holder1.x - 5 <= holder.x + imageWidth
						&& Math.abs(holder.y - holder1.y) <= imageHeight
						&& !holder1.isCardTile() && !holder.isCardTile()
						&& !holder1.isCardTile()) {
					holder1.x = holder.x + holder.getTileWidth() + 2;
				}
			}

			index++;
		}

		invalidate();

	}

	/**
	 * Shifts tiles and labels down for the strip and marks those that fall past the bottom as
	 * outside. Each call adds viewOffset again, so it is not idempotent. Ends with an x sort.
	 */
	private void arrangeViewsWithOffset() {
		for (DataHolder holder : activity.dataList) {

			// Workspace tiles move down when they sit above the offset or when activity.level is 1
			// or more; strip tiles stay put.
			if (!holder.isInCommonArea && holder.y < viewOffset) {
				holder.y = holder.y + viewOffset;
			} else if (!holder.isInCommonArea && activity.level == 1) {
				holder.y = holder.y + viewOffset;
			} else if (!holder.isInCommonArea && activity.level > 1) {
				holder.y = holder.y + viewOffset;
			}

			// The flag stops adjustYOnActionRelease from pulling these tiles back into view.
			if ((holder.y + imageHeight) >= (getHeight()))
				holder.isViewOutside = true;
			else
				holder.isViewOutside = false;

		}

		setSortedlist();

		// Labels move by the same offset, and those past the bottom are marked outside.
		for (Label label : labelList) {

			label.setY(label.getY() + viewOffset);

			if (label.getY() > getHeight()) {
				label.setViewOutside(true);
			} else {
				label.setViewOutside(false);
			}
		}
	}

	/**
	 * Maps a colour name to its loaded bitmap using the same names as drawTiles; an unknown name
	 * returns null.
	 */
	public Bitmap getTileBitmap(String color) {
		Bitmap bmTile = null;
		if (color.equals("yellow")) {
			bmTile = bmYellow;
		} else if (color.equals("blue")) {
			bmTile = bmBlue;
		} else if (color.equals("green")) {
			bmTile = bmGreen;
		} else if (color.equals("red")) {
			bmTile = bmRed;
		} else if (color.equals("orange")) {
			bmTile = bmOrange;
		} else if (color.equals("lavender")) {
			bmTile = bmLavender;
		} else if (color.equals("greenLite")) {
			bmTile = bmGreenLite;
		} else if (color.equals("yellowLite")) {
			bmTile = bmYellowLite;
		} else if (color.equals("grey")) {
			bmTile = bmGrey;
		} else if (color.equals("tan")) {
			bmTile = bmTan;
		}
		return bmTile;
	}

	/**
	 * Adds every card tile to zorderList and orders them by zOrder, lowest first. It appends
	 * without clearing, so callers clear the list first, as onDraw does.
	 */
	private void sortZorderList() {

		for (DataHolder holder : activity.dataList) {
			if (holder.isCardTile()) {
				zorderList.add(holder);
			}
		}

		Collections.sort(zorderList, new Comparator<DataHolder>() {
			public int compare(DataHolder h1, DataHolder h2) {
				return (h1.zOrder - h2.zOrder);
			}
		});

	}

	/**
	 * Scales the base size by density and rounds: 40 at density 2 gives 80, and 23 at density 1.5
	 * gives 34.5, which rounds to 35.
	 */
	public float getTextSizeDefault() {
		return Math.round(textSizeDefault * deviceDensity);
	}

	public void setTextSizeDefault(float textsize) {
		textSizeDefault = textsize;
	}

	/**
	 * The padding of 5 scaled by density: 7.5 at density 1.5 rounds to 8.
	 */
	public int getTextPadding() {
		return Math.round(TEXT_PADDING * deviceDensity);
	}

	/**
	 * Membership by id, so a copy with the same id counts as already added.
	 */
	private boolean isAlreadyAdded(ArrayList<DataHolder> list,
			DataHolder dataHolder) {
		boolean isAdded = false;

		for (DataHolder holder : list) {
			if (holder.id == dataHolder.id) {
				isAdded = true;
				break;
			}
		}

		return isAdded;
	}

	/**
	 * True when any tile id appears in both lists, meaning the two fingers' groups share a tile.
	 */
	private boolean isTilesIntersectedOnMultiTouch(
			ArrayList<DataHolder> list1, ArrayList<DataHolder> list2) {
		boolean isIntersected = false;
		for (DataHolder holder : list1) {

			for (DataHolder dataHolder : list2) {
				if (holder.id == dataHolder.id) {
					isIntersected = true;
					break;
				}
			}
		}

		return isIntersected;
	}

}
