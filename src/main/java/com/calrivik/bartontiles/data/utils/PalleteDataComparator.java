/*
 * Orders lists of palette entries by the color of each list's first entry, using the same fixed
 * color order as ColorComparator.
 */
package com.calrivik.bartontiles.data.utils;

import com.calrivik.bartontiles.data.PalleteData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class PalleteDataComparator implements Comparator<ArrayList<PalleteData>> {
	String[] colors = { "yellow", "orange", "lavender", "tan", "blue", "red",
			"greenLite", "yellowLite", "grey" };

	@Override
	public int compare(ArrayList<PalleteData> list1,
			ArrayList<PalleteData> list2) {
		List<String> colorList = Arrays.asList(colors);
		// Each list must hold at least one entry, because get(0) on an empty list throws.
		int index1 = colorList.indexOf(list1.get(0).getColor());
		int index2 = colorList.indexOf(list2.get(0).getColor());
		return index1 - index2;
	}
}
