/*
 * Sorts color names by their place in a fixed nine-entry list, where greenLite comes before
 * yellowLite.
 */
package com.calrivik.bartontiles.data.utils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ColorComparator implements Comparator<String> {
	String[] colors = { "yellow", "orange", "lavender", "tan", "blue", "red",
			"greenLite", "yellowLite", "grey" };

	@Override
	public int compare(String color1, String color2) {
		List<String> colorList = Arrays.asList(colors);
		// An unlisted or null name gets -1 from indexOf and sorts ahead of every listed color.
		int index1 = colorList.indexOf(color1);
		int index2 = colorList.indexOf(color2);
		return index1 - index2;
	}
}
