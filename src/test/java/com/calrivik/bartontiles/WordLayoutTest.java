package com.calrivik.bartontiles;

import static com.calrivik.bartontiles.WorkspaceTest.board;
import static com.calrivik.bartontiles.WorkspaceTest.open;
import static org.junit.Assert.assertEquals;

import com.calrivik.bartontiles.app.BartonApp;
import com.calrivik.bartontiles.data.DataHolder;
import com.calrivik.bartontiles.workspace.WorkspaceActivity;
import com.calrivik.bartontiles.workspace.WorkspaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/** The rules loadWords lays a word out by: rows, groups, underlines and colours. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class WordLayoutTest {

	@Before
	public void setUp() {
		WorkspaceTest.openDatabases();
	}

	/** For each tile in reading order (rows top down): what the property gives, joined by ",". */
	static String tiles(WorkspaceActivity activity, Function<DataHolder, Object> property) {
		return activity.dataList.stream().sorted(Comparator.comparingInt((DataHolder h) -> h.y).thenComparingInt(h -> h.x))
				.map(h -> "" + property.apply(h)).collect(Collectors.joining(","));
	}

	/** The heights of the word's rows, top down. */
	static List<Integer> rows(WorkspaceActivity activity) {
		return activity.dataList.stream().map(h -> h.y).distinct().sorted().collect(Collectors.toList());
	}

	@Test
	public void rowsGroupsAndUnderlines() {
		WorkspaceActivity activity = open("", "1", "2", "5", "0");
		int row = ((WorkspaceView) activity.findViewById(R.id.workspaceview)).imageHeight + 10;
		// One row sits in the middle of five; "b", "d" and "p" are underlined.
		assertEquals("bag", board(activity));
		assertEquals(List.of(10 + 2 * row), rows(activity));
		assertEquals("1,0,0", tiles(activity, h -> h.showUnderLine));

		// "-" starts a row; at level 1 an empty row is left between rows.
		WorkspaceTest.click(activity, R.id.btnWordNext);
		assertEquals("c,a,p,m,a,p", tiles(activity, h -> h.letter));
		assertEquals(List.of(10 + row, 10 + 3 * row), rows(activity));
		assertEquals("0,0,1,0,0,1", tiles(activity, h -> h.showUnderLine));

		// "+" joins letters into one tile; above level 1 one row also sits in the middle.
		activity = open("", "3", "7", "11", "0");
		assertEquals("sh,i,p", tiles(activity, h -> h.letter));
		assertEquals(List.of(10 + 2 * row), rows(activity));
	}

	@Test
	public void colourStringBeatsTileColoursAndRepeatsPerRowWhenShort() {
		BartonApp.sqLiteStaticDatabase.execSQL("UPDATE ZWORDS SET ZCOLOR = 'green-red-green' WHERE Z_PK = 4");
		BartonApp.sqLiteStaticDatabase.execSQL("UPDATE ZWORDS SET ZCOLOR = 'red-green-red' WHERE Z_PK = 5");
		WorkspaceActivity activity = open("", "1", "2", "5", "0");
		assertEquals("green,red,green", tiles(activity, h -> h.colourTag));

		WorkspaceTest.click(activity, R.id.btnWordNext);
		assertEquals("red,green,red,red,green,red", tiles(activity, h -> h.colourTag));
	}
}
