/*
 * Orders category names by their place in a fixed list: Regular, Math, Medicine, then Social.
 */
package com.calrivik.bartontiles.data.utils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ColorCategoryComparator implements Comparator<String> {
	String[] categories = { "Regular","Math", "Medicine", "Social" };

	@Override
	public int compare(String category1, String category2) {
		List<String> cList = Arrays.asList(categories);
		// A name not in the list gets -1, so it sorts before every listed category.
		int index1 = cList.indexOf(category1);
		int index2 = cList.indexOf(category2);
		return index1 - index2;
	}
}
