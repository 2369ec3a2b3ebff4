package com.calrivik.bartontiles;

import static android.view.MotionEvent.ACTION_CANCEL;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static com.calrivik.bartontiles.AppDriver.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrivik.bartontiles.app.BartonApp;
import com.calrivik.bartontiles.data.DataHolder;
import com.calrivik.bartontiles.data.Label;
import com.calrivik.bartontiles.data.LevelInfo;
import com.calrivik.bartontiles.data.StudentDetailsData;
import com.calrivik.bartontiles.db.access.StudentDetailsAccess;
import com.calrivik.bartontiles.ui.StudentsDetailsActivity;
import com.calrivik.bartontiles.ui.dialogs.StepsLessonDialog;
import com.calrivik.bartontiles.workspace.WorkspaceActivity;
import com.calrivik.bartontiles.workspace.WorkspaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/** Workspace jobs, started as the students screen starts the workspace, on the shipped seed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class WorkspaceTest {
	private BartonApp app;

	@Before
	public void setUp() {
		app = openDatabases();
	}

	/** What the splash screen does before any screen can reach the workspace; no level purchased. */
	static BartonApp openDatabases() {
		BartonApp app = (BartonApp) RuntimeEnvironment.getApplication();
		app.openDatabase();
		app.openStaticDatabase();
		app.levelsInfoLis = new ArrayList<>();
		for (int id = 1; id <= 11; id++) {
			app.levelsInfoLis.add(new LevelInfo());
			app.levelsInfoLis.get(id - 1).levelId = id;
		}
		return app;
	}

	/** Only test code grants a level: the stand-in service never does. */
	private void purchase(int level) {
		app.levelsInfoLis.get(level - 1).status = "Purchased";
	}

	/** The intent StudentInfoFragment sends: reading_index {level, lesson, step id, word id} and StudentId. */
	static WorkspaceActivity open(String studentId, String... readingIndex) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkspaceActivity.class);
		intent.putExtra("reading_index", readingIndex);
		intent.putExtra("StudentId", studentId);
		WorkspaceActivity activity = (WorkspaceActivity) AppDriver.start(intent);
		frame(activity);
		return activity;
	}

	/** Draws one frame, as the device does after each change (the view sets its drop zones there). */
	static void frame(Activity activity) {
		View root = activity.getWindow().getDecorView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	static void click(Activity activity, int id) {
		AppDriver.click(activity, id);
		frame(activity);
	}

	static String header(Activity activity) {
		return "" + ((TextView) activity.findViewById(R.id.txtlevelname)).getText();
	}

	static String step(Activity activity) {
		return "" + ((TextView) activity.findViewById(R.id.txt_step)).getText();
	}

	/** The tray's tile texts, "," between tiles and "/" between rows. */
	static String tray(Activity activity) {
		StringBuilder text = new StringBuilder();
		ViewGroup tray = activity.findViewById(R.id.topleft);
		for (int r = 0; r < tray.getChildCount(); r++) {
			for (int i = 0; i < ((ViewGroup) tray.getChildAt(r)).getChildCount(); i++) {
				text.append(i > 0 ? "," : r > 0 ? "/" : "").append(trayTile(activity, r, i).getText());
			}
		}
		return text.toString();
	}

	static TextView trayTile(Activity activity, int row, int column) {
		return (TextView) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.topleft)).getChildAt(row)).getChildAt(column);
	}

	/** The letters on the board, in the board's order. */
	static String board(WorkspaceActivity activity) {
		return activity.dataList.stream().map(holder -> holder.letter).collect(Collectors.joining());
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Down and up inside the tile. */
	static void tap(View tile) {
		touch(tile, ACTION_DOWN, 5, 5);
		touch(tile, ACTION_UP, 5, 5);
		AppDriver.idle();
	}

	/** A touch, then one drawn frame. */
	static void press(Activity activity, View view, int action, float x, float y) {
		touch(view, action, x, y);
		frame(activity);
	}

	/** Drags a tile (grabbed 5 px inside) and releases it over (x, y) of the board; returns the copy seen on the way. */
	static View drag(WorkspaceActivity activity, View tile, int x, int y) {
		int top = activity.findViewById(R.id.top_header_Layout).getHeight() + activity.findViewById(R.id.topleft).getHeight() + 25;
		press(activity, tile, ACTION_DOWN, 5, 5);
		press(activity, tile, ACTION_MOVE, x + 5, y + top + 5);
		View copy = ((ViewGroup) activity.findViewById(R.id.lnframe)).getChildAt(1);
		touch(tile, ACTION_UP, x + 5, y + top + 5);
		AppDriver.idle();
		frame(activity);
		return copy;
	}

	static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void openShowsLevelLessonStepAndTray() {
		WorkspaceActivity activity = open("", "1", "1", "1", "0");

		assertEquals("Level 1 - Lesson 1", header(activity));
		assertEquals("Say the sounds", step(activity));
		assertEquals("a,e,i,o,u/b,c,d,f,g,n,s,t,y,", tray(activity));
		assertEquals(null, trayTile(activity, 1, 9).getBackground());
		assertEquals(R.drawable.blue_underline, background(trayTile(activity, 1, 0)));
		assertEquals(R.drawable.blue, background(trayTile(activity, 1, 1)));
		assertEquals(R.drawable.blue_underline, background(trayTile(activity, 1, 2)));

		Activity demo = open("", "11", "16");
		assertEquals("Level 11 - Demo", header(demo));
		assertEquals("Try the tiles", step(demo));
	}

	@Test
	public void dragToBoardDeleteCornerEraserAndCommonArea() {
		WorkspaceActivity activity = open("", "1", "1", "1", "0");
		WorkspaceView view = activity.findViewById(R.id.workspaceview);

		// A drag the system cancels leaves no copy behind and refuses no later drag.
		ViewGroup frame = activity.findViewById(R.id.lnframe);
		int children = frame.getChildCount();
		press(activity, trayTile(activity, 0, 0), ACTION_DOWN, 5, 5);
		press(activity, trayTile(activity, 0, 0), ACTION_CANCEL, 5, 5);
		assertEquals(children, frame.getChildCount());

		// The copy floated over the board point the finger was at, and went on release.
		View copy = drag(activity, trayTile(activity, 0, 0), 400, 160);
		assertEquals(400, copy.getPaddingLeft());
		assertEquals(activity.findViewById(R.id.topleft).getHeight() + 160, copy.getPaddingTop());
		assertEquals(null, copy.getParent());
		assertEquals("a", board(activity));
		DataHolder a = activity.dataList.get(0);
		assertEquals("yellow", a.colourTag);
		assertEquals(0, (a.y - 10) % (view.imageHeight + 10)); // snapped to a row
		int y = a.y;
		// A board drag the system cancels refuses no later tray drag either: the copy shows.
		press(activity, view, ACTION_DOWN, a.x + 10, y + 10);
		press(activity, view, ACTION_CANCEL, a.x + 10, y + 10);
		assertNotNull(drag(activity, trayTile(activity, 0, 1), 500, 160));

		// A board tile moved onto its neighbour pushes it along.
		DataHolder e = activity.dataList.get(1);
		int x = a.x + 10, ex = e.x;
		press(activity, view, ACTION_DOWN, x, y + 10);
		press(activity, view, ACTION_MOVE, x + 100, y + 10);
		assertTrue(a.x + view.imageWidth > ex);
		assertTrue(e.x >= a.x + view.imageWidth);
		press(activity, view, ACTION_UP, x + 100, y + 10);
		drag(activity, trayTile(activity, 1, 1), view.getWidth(), view.getHeight() - 1);
		assertEquals("ae", board(activity));

		click(activity, R.id.btnExpand);
		assertTrue(view.getViewOffset() > 0);
		assertTrue(a.y > y);
		drag(activity, trayTile(activity, 1, 7), 700, 10);
		assertEquals("aet", board(activity));
		assertTrue(activity.dataList.get(2).isInCommonArea);

		click(activity, R.id.btnEraser);
		assertEquals("t", board(activity));
		// The strip's own erase icon, tapped through the window (no palette covers it), clears the strip and keeps the board.
		drag(activity, trayTile(activity, 0, 0), 400, 260);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		AppDriver.tapAt(view, at[0] + view.delCommonRect.centerX(), at[1] + view.delCommonRect.centerY());
		frame(activity);
		assertEquals("a", board(activity));
		click(activity, R.id.btnExpand);
		assertTrue(view.getViewOffset() < 0);
	}

	@Test
	public void wordsLayOutWithLabelsAndMoveNextAndPrevious() {
		WorkspaceActivity activity = open("", "1", "1", "2", "0");
		WorkspaceView view = activity.findViewById(R.id.workspaceview);
		assertEquals("cat", board(activity));

		click(activity, R.id.btnWordNext);
		assertEquals("map", board(activity));
		click(activity, R.id.btnWordNext);
		assertEquals("pat", board(activity));
		List<Label> labels = view.getLabelList();
		assertEquals(3, labels.size());
		Label noun = labels.get(0), verb = labels.get(1), adj = labels.get(2);
		assertEquals(List.of("Noun", "Verb", "Adj"), List.of(noun.getText(), verb.getText(), adj.getText()));
		// "@" puts labels side by side, "-" starts a label row; the word sits on the first row.
		assertEquals(noun.getY(), verb.getY());
		assertTrue(verb.getX() > noun.getX());
		assertEquals(noun.getX(), adj.getX());
		assertTrue(adj.getY() > noun.getY());
		assertEquals(noun.getY(), activity.dataList.get(0).y);
		assertTrue(activity.dataList.get(0).x > noun.getX());

		click(activity, R.id.btnWordPrev);
		assertEquals("map", board(activity));
		assertTrue(view.getLabelList().isEmpty());

		// Loaded with the common strip open, the labels move down with the word.
		click(activity, R.id.btnExpand);
		click(activity, R.id.btnWordNext);
		assertEquals(activity.dataList.get(0).y, view.getLabelList().get(0).getY());
	}

	@Test
	public void aWordWithoutItsOwnTilesTakesTheStepsTiles() {
		// In step 2, "map" has no tiles of its own, and the step's own "m" is red.
		BartonApp.sqLiteStaticDatabase.execSQL("DELETE FROM ZWORDTILES WHERE ZWORD = 2");
		BartonApp.sqLiteStaticDatabase.execSQL("UPDATE ZTILES SET ZCOLOR = 'red' WHERE ZPROCEDURE = 2 AND ZLETTER = 'm'");
		WorkspaceActivity activity = open("", "1", "1", "2", "0");
		assertEquals("a/c,t,m,s", tray(activity));
		click(activity, R.id.btnWordNext);
		assertEquals("map", board(activity));
		assertEquals("red", activity.dataList.get(0).colourTag);

		// Opened at "map", after a word with tiles, the tray is the step's; at "pat", after a word without, pat's own.
		assertEquals("a/c,m,p,s,t", tray(open("", "1", "1", "2", "2")));
		BartonApp.sqLiteStaticDatabase.execSQL("DELETE FROM ZWORDTILES WHERE ZWORD = 1");
		assertEquals("a/p,t,s,m,c", tray(open("", "1", "1", "2", "3")));
	}

	@Test
	public void palettesOpenGridWithCategoryTabsLockAndHide() {
		// An entry without a colour belongs to no palette.
		BartonApp.sqLiteStaticDatabase.execSQL("INSERT INTO ZWORDPALLETES (ZWORD, ZINDEX, ZROWINDEX, ZCOLOR, ZLETTER, ZLETTERCHARACTER, ZISCARDTILE, ZCATEGORY)"
				+ " VALUES (1, 9, 1, '', 'x', 'x', 0, 'Regular')");
		WorkspaceActivity activity = open("", "1", "1", "2", "0");
		ViewGroup colors = activity.findViewById(R.id.liLeftPanelColors);
		View grid = activity.findViewById(R.id.liLeftPanelGrid);

		AppDriver.click(activity, R.id.ibLeftPanelExpanded);
		idleFor(1000);
		assertEquals(View.GONE, colors.getVisibility());
		AppDriver.click(activity, R.id.ivLeftPanel); // the side handle
		idleFor(1000);
		assertEquals(View.VISIBLE, colors.getVisibility());
		View tan = colors.getChildAt(0);
		assertEquals("tan", tan.getTag());

		touch(tan, ACTION_DOWN, 5, 5);
		touch(tan, ACTION_UP, 5, 5);
		idleFor(1000);
		assertEquals(View.VISIBLE, grid.getVisibility());
		ViewGroup tables = activity.findViewById(R.id.liLeftPanelTiles);
		ViewGroup tabs = (ViewGroup) ((ViewGroup) tables.getChildAt(0)).getChildAt(0);
		assertEquals(2, tabs.getChildCount());
		tabs.getChildAt(1).performClick();
		assertEquals(View.VISIBLE, tables.findViewWithTag("table1").getVisibility());

		AppDriver.click(activity, R.id.leftUnLocked);
		ViewGroup table = (ViewGroup) ((ViewGroup) tables.findViewWithTag("table1")).getChildAt(1);
		TextView paletteTile = (TextView) ((ViewGroup) table.getChildAt(0)).getChildAt(0);
		drag(activity, paletteTile, 300, 300);
		idleFor(1000);
		assertTrue(board(activity).contains(paletteTile.getText()));
		assertEquals(View.VISIBLE, grid.getVisibility());

		AppDriver.click(activity, R.id.leftLocked);
		drag(activity, paletteTile, 500, 300);
		idleFor(1000);
		assertEquals(View.GONE, grid.getVisibility());
	}

	@Test
	public void stepListFromTitleLoadsTappedStep() {
		WorkspaceActivity activity = open("", "1", "1", "1", "0");

		AppDriver.click(activity, R.id.txt_step);
		Fragment dialog = activity.getSupportFragmentManager().getFragments().get(0);
		assertTrue(dialog instanceof StepsLessonDialog);
		ViewGroup steps = dialog.getView().findViewById(R.id.liSteps);
		assertEquals(3, steps.getChildCount());
		steps.getChildAt(2).performClick();
		AppDriver.idle();

		assertEquals("Sort by colour", step(activity));
		assertEquals("a,e,o/m,n,r,l/s,z,x", tray(activity));
		assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());

		// Created again with the list open, the workspace comes back from its intent, without the list.
		AppDriver.click(activity, R.id.txt_step);
		activity = (WorkspaceActivity) AppDriver.recreate(activity);
		assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
		assertEquals("Say the sounds", step(activity));
	}

	@Test
	public void lessonsCrossOnlyIntoPurchasedLevels() {
		purchase(2);
		WorkspaceActivity activity = open("", "2", "6");
		assertEquals("Level 2 - Review", header(activity));

		AppDriver.click(activity, R.id.btnLevelNext); // level 3 is not purchased
		assertEquals("Level 2 - Review", header(activity));
		AppDriver.click(activity, R.id.btnLevelPrev);
		assertEquals("Level 2 - Lesson 2", header(activity));
		AppDriver.click(activity, R.id.btnLevelPrev);
		AppDriver.click(activity, R.id.btnLevelPrev); // level 1 is not purchased
		assertEquals("Level 2 - Lesson 1", header(activity));

		purchase(1);
		AppDriver.click(activity, R.id.btnLevelPrev);
		assertEquals("Level 1 - Lesson 3", header(activity));
		assertEquals("Tap and say", step(activity));
		AppDriver.click(activity, R.id.btnLevelNext);
		assertEquals("Level 2 - Lesson 1", header(activity));
		assertEquals("o/d,g,h,l,p,t", tray(activity));
	}

	@Test
	public void nextAndPreviousStepReloadTitleBoardAndPalettes() {
		// Step 3 is set to pull words it does not have: the palettes of step 2's word must not stay.
		BartonApp.sqLiteStaticDatabase.execSQL("UPDATE ZPROCEDURES SET ZAUTOPULLWORD = 1 WHERE Z_PK = 3");
		WorkspaceActivity activity = open("", "1", "1", "2", "0");
		ViewGroup left = activity.findViewById(R.id.liLeftPanelColors);
		assertEquals("tan", left.getChildAt(0).getTag());

		AppDriver.click(activity, R.id.btnStepNext);
		idleFor(1000);
		assertEquals("Sort by colour", step(activity));
		assertEquals("", board(activity));
		assertEquals(2, left.getChildCount());
		assertEquals(Set.of("orange", "lavender"), Set.of(left.getChildAt(0).getTag(), left.getChildAt(1).getTag()));

		AppDriver.click(activity, R.id.btnStepPrev);
		AppDriver.click(activity, R.id.btnStepPrev);
		idleFor(1000);
		assertEquals("Say the sounds", step(activity));
		assertEquals(View.GONE, left.getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void doubleTapShowsSecondFaceAndRotation() throws InterruptedException {
		WorkspaceActivity activity = open("", "1", "1", "1", "0");
		TextView e = trayTile(activity, 0, 1);
		tap(e);
		tap(e);
		assertEquals("ee", e.getText().toString());
		drag(activity, e, 400, 160);
		assertEquals("ee", board(activity));
		assertEquals("e", e.getText().toString());

		Thread.sleep(400); // the tap timer reads the wall clock, and the drop's release counted as a tap
		TextView n = trayTile(activity, 1, 5);
		tap(n);
		assertEquals("n", n.getText().toString());
		tap(n);
		assertEquals("", n.getText().toString()); // the letter is drawn turned into the background
		drag(activity, n, 600, 160);
		assertEquals("een", board(activity));
		assertTrue(activity.dataList.get(1).isDoubleTapConfirmed);
		assertEquals(180, activity.dataList.get(1).getRotatedAngle());
	}

	@Test
	public void homeAndBackStoreReadingPosition() {
		StudentDetailsData student = new StudentDetailsData();
		student.firstName = "Ann";
		StudentDetailsAccess.insert(student);
		int id = StudentDetailsAccess.getLastInsertedId();

		WorkspaceActivity activity = open("" + id, "1", "1", "2", "0");
		AppDriver.click(activity, R.id.btnWordNext);
		AppDriver.click(activity, R.id.btnHome);
		String stored = StudentDetailsAccess.getStudentDetail(id).readingIndex;
		assertEquals("1,1,2,2", stored);
		assertEquals(StudentsDetailsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		activity = open("" + id, stored.split(","));
		assertEquals("map", board(activity));
		AppDriver.click(activity, R.id.btnStepNext);
		activity.onBackPressed();
		assertEquals("1,1,3,0", StudentDetailsAccess.getStudentDetail(id).readingIndex);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void autoArrangePutsATileAfterTheWidthOfTheTileBefore() {
		WorkspaceActivity activity = open("", "1", "1", "1", "0");
		WorkspaceView view = activity.findViewById(R.id.workspaceview);
		DataHolder wide = new DataHolder(), next = new DataHolder();
		wide.setTileWidth(2 * view.imageWidth);
		next.setTileWidth(view.imageWidth);
		wide.x = 100;
		next.x = 100 + view.imageWidth;
		wide.y = next.y = 10;
		next.tag = 1;
		activity.dataList.add(wide);
		activity.dataList.add(next);
		view.autoArrangeViews();
		assertEquals(100 + 2 * view.imageWidth + 2, next.x);
	}

	@Test
	public void deleteZonesKeepTheirSizeAfterEachCheck() {
		WorkspaceView view = open("", "1", "1", "1", "0").findViewById(R.id.workspaceview);
		DataHolder right = new DataHolder(), left = new DataHolder();
		right.setTileWidth(view.imageWidth);
		left.setTileWidth(view.imageWidth);
		right.y = view.getHeight() - view.imageHeight - 20;

		// One part of each zone, then another part of it: both are inside.
		right.x = view.getWidth() - 10;
		assertTrue(view.isInsideDelRightBounds(right));
		right.x = view.getWidth() - 60 - view.imageWidth;
		assertTrue(view.isInsideDelRightBounds(right));
		left.y = view.getHeight() - 30;
		assertTrue(view.isInsideDelLeftBounds(left));
		left.y = view.getHeight() - 36 - view.imageHeight;
		assertTrue(view.isInsideDelLeftBounds(left));
	}
}
