package com.calrivik.bartontiles;

import static com.calrivik.bartontiles.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.calrivik.bartontiles.app.BartonApp;
import com.calrivik.bartontiles.billing.utils.ResponseCode;
import com.calrivik.bartontiles.data.LevelInfo;
import com.calrivik.bartontiles.data.StudentDetailsData;
import com.calrivik.bartontiles.db.access.StudentDetailsAccess;
import com.calrivik.bartontiles.ui.StudentsDetailsActivity;
import com.calrivik.bartontiles.ui.dialogs.ExpandableListDialog;
import com.calrivik.bartontiles.ui.dialogs.LevelsDialog;
import com.calrivik.bartontiles.ui.fragments.StudentInfoFragment;
import com.calrivik.bartontiles.workspace.WorkspaceActivity;

import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Issue 5: level statuses, the lesson line and picker, the levels dialog, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class LevelsTest {

	private String user, password;
	private int studentId;

	@Test
	public void infoPaneFillsLevelStatusesFromService() {
		List<LevelInfo> levels = levels(studentsScreen("2", ""));
		assertEquals(11, levels.size());
		for (int i = 0; i < 11; i++) {
			assertEquals(i + 1, levels.get(i).levelId);
			assertEquals(i == 1 ? "Requested" : "Disabled", levels.get(i).status);
		}
	}

	@Test
	public void lessonLineStepsThroughLessonsAndLevelsAndHandButtonIsStored() {
		StudentsDetailsActivity screen = studentsScreen("", "1,2");
		assertEquals("Proceed to Level 1 - Lesson 2", lessonLine(screen));
		steps(screen, R.id.ibNext, "Level 1 - Posttest", "Level 2 - Lesson 1");
		steps(screen, R.id.ibPrev, "Level 1 - Posttest", "Level 1 - Lesson 2");

		View hand = screen.findViewById(R.id.ibWordLeftRight);
		assertEquals(R.drawable.selector_btn_right, shadowOf(hand.getBackground()).getCreatedFromResId());
		for (boolean left : new boolean[] { true, false }) {
			click(screen, R.id.ibWordLeftRight);
			assertEquals(left ? R.drawable.selector_btn_left : R.drawable.selector_btn_right,
					shadowOf(hand.getBackground()).getCreatedFromResId());
			assertEquals(left, screen.getSharedPreferences("BartonPref", 0).getBoolean("leftHanded", !left));
		}
	}

	/** Lesson picker and single tap: which statuses open lessons, the tick, when the demo level shows. */
	@Test
	public void pickerAndSingleTapOpenOnlyLessonsOfPurchasedLevels() {
		StudentsDetailsActivity screen = studentsScreen("", "1,2");
		String[] statuses = { "Purchased", "Purchased Manually", "Enabled", "Requested", "Disabled" };
		setStatus(screen, statuses);
		setStatus(screen, 11, "Purchased Manually");
		ExpandableListView list = openPicker(screen);
		assertEquals(10, list.getExpandableListAdapter().getGroupCount());
		assertEquals(3, list.getExpandableListAdapter().getChildrenCount(0));
		assertTicked(list, 0, 1);
		for (int group = 0; group < statuses.length; group++) {
			int color = screen.getResources().getColor(group < 2 ? R.color.black : R.color.gray);
			assertEquals(statuses[group], color, ((TextView) lessonRow(list, group, 0).findViewById(R.id.tvChild)).getCurrentTextColor());
			if (group >= 2) {
				clickLesson(list, group, 0);
				assertNull(shadowOf(screen).getNextStartedActivity());
			}
		}
		picker(screen).getDialog().dismiss();
		click(screen, R.id.ibNext);
		tapLine(screen, 1);
		assertWorkspace(screen, "1", "3", "0", "0");
		assertEquals("1,3", readingIndex());

		// Back from the workspace the screen starts again; the demo level is listed once purchased.
		setStatus(screen, 11, "Purchased");
		screen = (StudentsDetailsActivity) launch();
		list = openPicker(screen);
		assertEquals(11, list.getExpandableListAdapter().getGroupCount());
		assertTicked(list, 0, 2);
		clickLesson(list, 1, 1);
		assertWorkspace(screen, "2", "5", "0", "0");
		assertEquals("2,5", readingIndex());
		assertNull(picker(screen));
	}

	@Test
	public void buyingNeedsStoreStaysUnpaidUntilPurchaseCompletesThenRowOpensLevel() {
		StudentsDetailsActivity screen = studentsScreen("", "");
		setStatus(screen, 3, "Enabled");
		ListView list = openLevels(screen);
		String[] versions = { null, "3.5.15", "5.1.2" };
		String[] answers = { "The store app is not installed on this device, so the level cannot be bought here.",
				"Please update the store app on this device to buy the level.",
				"The purchase did not complete. Payment not made for bartontilesapp.level03 (response 1)" };
		for (int i = 0; i < versions.length; i++) {
			if (versions[i] != null) {
				PackageInfo store = new PackageInfo();
				store.packageName = "com.android.vending";
				store.versionName = versions[i];
				shadowOf(screen.getPackageManager()).installPackage(store);
			}
			buyButton(list, 2).performClick();
			assertEquals(answers[i], awaitAlert());
			dismissAlert();
		}
		assertEquals("Enabled", levels(screen).get(2).status);

		// As InAppBilling reports a paid purchase: with the purchase's JSON.
		screen.onPurchaseCompleted(ResponseCode.SUCCESS_PURCHASE, "{\"productId\":\"bartontilesapp.level03\"}");
		assertEquals("Thank you. Level 3 is purchased and ready to use.", awaitAlert());
		assertEquals("Purchased", levels(screen).get(2).status);
		assertNull(levelsDialog(screen));
		dismissAlert();

		// Tapping a row opens the level in the workspace only when it is purchased.
		list = openLevels(screen);
		tapOn(levelRow(list, 3));
		assertEquals("Level 4 is not purchased yet.", awaitAlert());
		assertNull(shadowOf(screen).getNextStartedActivity());
		dismissAlert();

		list = openLevels(screen);
		tapOn(levelRow(list, 2));
		assertWorkspace(screen, "3", "7");
	}

	/** The levels dialog: one row per level showing its status; a Disabled level is requested at the service. */
	@Test
	public void levelsDialogShowsEachStatusAndRequestsDisabledLevel() {
		StudentsDetailsActivity screen = studentsScreen("2", "");
		setStatus(screen, "Disabled", "Requested", "Enabled", "Purchased", "Purchased Manually");
		setStatus(screen, 11, "Enabled");
		ListView list = openLevels(screen);
		assertEquals(11, list.getAdapter().getCount());
		assertRow(list, 1, false, R.drawable.buy_btn_disabled, Typeface.ITALIC);
		assertRow(list, 2, true, R.drawable.selector_buy_btn, Typeface.ITALIC);
		assertRow(list, 3, true, 0, Typeface.BOLD);
		assertRow(list, 4, true, 0, Typeface.BOLD);
		assertEquals(View.INVISIBLE, buyButton(list, 10).getVisibility());
		assertEquals(View.GONE, levelRow(list, 10).findViewById(R.id.txtLevel).getVisibility());

		assertRow(list, 0, true, R.drawable.selector_purchase_btn, Typeface.ITALIC);
		tapOn(buyButton(list, 0)); // the row takes taps, and so does its button
		waitFor(() -> levels(screen).get(0).status.equals("Requested"));
		idle();
		assertRow(list, 0, false, R.drawable.buy_btn_disabled, Typeface.ITALIC);
		assertTrue(service("GetLevels").contains("{\"LevelId\":1,\"LevelName\":\"Level 1\",\"Status\":\"Requested\"}"));
	}

	/** The lesson line at level ends: wrapping around, posttest labels, and a level that is not purchased. */
	@Test
	public void lessonLineAtLevelEnds() {
		StudentsDetailsActivity screen = studentsScreen("", "1,1");
		setStatus(screen, 1, "Purchased");
		steps(screen, R.id.ibPrev, "Level 11 - Lesson 1", "Level 10 - Posttest");
		steps(screen, R.id.ibNext, "Level 11 - Lesson 1", "Level 1 - Lesson 1", "Level 1 - Lesson 2", "Level 1 - Posttest",
				"Level 2 - Lesson 1");
		// Level 1 leads on to level 2, which is not purchased: a tap opens nothing.
		tapLine(screen, 1);
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals("1,1", readingIndex());
		steps(screen, R.id.ibNext, "Level 2 - Lesson 2", "Level 2 - Posttest", "Level 3 - Lesson 1", "Level 3 - Lesson 2",
				"Level 4 - Lesson 1");
	}

	/** After a student at Level 4 - Lesson 1 (its only lesson), a student with no position starts at Level 1 - Lesson 1. */
	@Test
	public void lessonLineFollowsTheSelectedStudent() {
		StudentsDetailsActivity screen = studentsScreen("", "4,9");
		StudentsScreenTest.add(screen, "Ann", "Older");
		StudentsScreenTest.tapRow(screen, 0);
		assertEquals("Proceed to Level 4 - Lesson 1", lessonLine(screen));
		StudentsScreenTest.tapRow(screen, 1);
		assertEquals("Proceed to Level 1 - Lesson 1", lessonLine(screen));
		steps(screen, R.id.ibNext, "Level 1 - Lesson 2");
	}

	/** A lesson picked away from the stored one (step 2, word 3 after Home) opens at its first step. */
	@Test
	public void otherLessonOpensAtItsFirstStep() {
		StudentsDetailsActivity screen = studentsScreen("", "1,1,2,3");
		setStatus(screen, "Purchased", "Purchased", "Purchased");
		clickLesson(openPicker(screen), 2, 0);
		Intent intent = shadowOf(screen).peekNextStartedActivity();
		assertWorkspace(screen, "3", "7", "0", "0");
		assertEquals("Level 3 - Lesson 1", ((TextView) start(intent).findViewById(R.id.txtlevelname)).getText().toString());
	}

	/** Registers a new account, stores one student, signs in and waits for the level statuses. */
	private StudentsDetailsActivity studentsScreen(String ticked, String readingIndex) {
		user = "lvtest-" + System.nanoTime();
		password = registerAtService(user, ticked);

		Activity login = launch();
		StudentDetailsData student = new StudentDetailsData();
		student.firstName = "Lena";
		student.readingIndex = readingIndex;
		StudentDetailsAccess.insert(student);
		studentId = StudentDetailsAccess.getLastInsertedId();
		StudentsDetailsActivity screen = (StudentsDetailsActivity) logIn(login, user, password);
		waitFor(() -> levels(screen) != null);
		return screen;
	}

	/** Calls the service directly (not through the app's proxy) with this test's account. */
	private String service(String method) {
		try (InputStream in = new URL("http://127.0.0.1:" + AppDriver.server().port() + "/Service/UserAuthentication.php?Method="
				+ method + "&UserName=" + user + "&Password=" + password).openConnection(Proxy.NO_PROXY).getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static List<LevelInfo> levels(Activity screen) {
		return ((BartonApp) screen.getApplication()).levelsInfoLis;
	}

	/** Sets level statuses as the maker's back office would; the service never grants one. */
	private static void setStatus(Activity screen, int levelId, String status) {
		levels(screen).get(levelId - 1).status = status;
	}

	private static void setStatus(Activity screen, String... fromLevel1) {
		for (int i = 0; i < fromLevel1.length; i++) {
			setStatus(screen, i + 1, fromLevel1[i]);
		}
	}

	private String readingIndex() {
		return StudentDetailsAccess.getStudentDetail(studentId).readingIndex;
	}

	private static String lessonLine(Activity screen) {
		return ((TextView) screen.findViewById(R.id.etLessons)).getText().toString();
	}

	private static void steps(Activity screen, int button, String... expected) {
		for (String line : expected) {
			click(screen, button);
			assertEquals("Proceed to " + line, lessonLine(screen));
		}
	}

	/** Taps the lesson line, then lets 400 ms pass (the line waits 300 ms for a second tap). */
	private static void tapLine(Activity screen, int taps) {
		for (int i = 0; i < taps; i++) {
			long now = SystemClock.uptimeMillis();
			screen.findViewById(R.id.etLessons).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		}
		idleFor(400);
	}

	private void assertWorkspace(Activity screen, String... readingIndex) {
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(WorkspaceActivity.class.getName(), intent.getComponent().getClassName());
		assertArrayEquals(readingIndex, intent.getStringArrayExtra("reading_index"));
		assertEquals("" + studentId, intent.getStringExtra("StudentId"));
	}

	private static ExpandableListDialog picker(StudentsDetailsActivity screen) {
		return ((StudentInfoFragment) screen.getSupportFragmentManager().findFragmentById(R.id.studentDetailsContainer)).expandableListDialog;
	}

	private static ExpandableListView openPicker(StudentsDetailsActivity screen) {
		tapLine(screen, 2);
		return picker(screen).getDialog().findViewById(R.id.listView);
	}

	/** Only the given lesson of the level is ticked. */
	private static void assertTicked(ExpandableListView list, int group, int ticked) {
		for (int child = 0; child < list.getExpandableListAdapter().getChildrenCount(group); child++) {
			assertEquals(child == ticked ? View.VISIBLE : View.INVISIBLE, lessonRow(list, group, child).findViewById(R.id.ivSelected).getVisibility());
		}
	}

	/** The on-screen row of a lesson, its level scrolled to the top (a level opens as its row is shown). */
	private static View lessonRow(ExpandableListView list, int group, int child) {
		list.setSelectedGroup(group);
		idleFor(50); // the next frame lays the rows out where a finger finds them
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		return levelRow(list, flat);
	}

	private static void clickLesson(ExpandableListView list, int group, int child) {
		tapOn(lessonRow(list, group, child));
	}

	/** The levels dialog, which the screen shows under the tag "". */
	private static LevelsDialog levelsDialog(StudentsDetailsActivity screen) {
		return (LevelsDialog) screen.getSupportFragmentManager().findFragmentByTag("");
	}

	private static ListView openLevels(StudentsDetailsActivity screen) {
		click(screen, R.id.btnLevels);
		return levelsDialog(screen).getDialog().findViewById(R.id.listviewLevels);
	}

	/** The on-screen row at a list position, scrolled into view. */
	private static View levelRow(ListView list, int position) {
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			idleFor(50);
		}
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static ImageButton buyButton(ListView list, int position) {
		return levelRow(list, position).findViewById(R.id.btnBuy);
	}

	/** A level's row: buy button enabled, its picture (0: hidden) and the text style. */
	private static void assertRow(ListView list, int position, boolean enabled, int picture, int style) {
		ImageButton buy = buyButton(list, position);
		assertEquals(picture == 0 ? View.INVISIBLE : View.VISIBLE, buy.getVisibility());
		assertEquals(enabled, buy.isEnabled());
		assertEquals(picture, picture == 0 ? 0 : shadowOf(buy.getBackground()).getCreatedFromResId());
		assertEquals(style, ((TextView) levelRow(list, position).findViewById(R.id.txtLevel)).getTypeface().getStyle());
	}
}
