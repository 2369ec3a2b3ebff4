/*
 * Groups pallete tiles by color with two parallel lists. A color's position in colors is the index
 * of its tile list in palleteList, and every lookup depends on that pairing. addList builds the
 * groups from a flat list. The getters then find a tile's color, its PalleteData or its letter by
 * matching the tile string against letterCharacter exactly, or against letter after both sides are
 * trimmed. getColor walks the colors in ColorOrderComparator order, while the whole-palette
 * lookups walk palleteList in its stored order.
 */
package com.calrivik.bartontiles.data;

import android.util.Log;

import com.calrivik.bartontiles.data.utils.ColorComparator;
import com.calrivik.bartontiles.data.utils.ColorOrderComparator;
import com.calrivik.bartontiles.data.utils.PalleteDataComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * ColorPallete Data
 *
 */
public class ColorPallateInfo {
	
	/**
	 * Color names in insertion order; each color's index here selects its tile list in
	 * palleteList.
	 */
	ArrayList<String> colors = new ArrayList<String>();
	ArrayList<ArrayList<PalleteData>> palleteList=new ArrayList<ArrayList<PalleteData>>();
	ArrayList<Integer> maxColsInData=new ArrayList<Integer>();
	
	public ArrayList<String> getColors() {
		return colors;
	}
	
	/**
	 * Returns -1 for a color that was never added, as List.indexOf does.
	 */
	public int getColorIndex(String color) {
		return colors.indexOf(color);
	}

	public void setColors(ArrayList<String> colors) {
		this.colors = colors;
	}
	
	/**
	 * Returns null for an unknown color, and also when the lookup throws; the exception is only
	 * logged.
	 */
	public ArrayList<PalleteData> getPalleteList(String color) {
		ArrayList<PalleteData> list=null;
		try {
			// The contains check keeps an index of -1 from reaching palleteList.get.
			if (colors.contains(color)) 
				list=palleteList.get(colors.indexOf(color));
			
		} catch (Exception e) {
			Log.e("ColorpalleteInfo", "Color="+color+":Exception in getPalleteList()"+e.getLocalizedMessage());
		}
		return list;
	}

	public ArrayList<Integer> getMaxColsInData() {
		return maxColsInData;
	}

	public void setMaxColsInData(ArrayList<Integer> maxColsInData) {
		this.maxColsInData = maxColsInData;
	}

	/**
	 * Appends to both lists together so the index pairing holds. A repeated color is not rejected,
	 * but lookups by indexOf only ever reach its first entry.
	 */
	public void addColor(String color, ArrayList<PalleteData> palleteDataList) {
		palleteList.add(palleteDataList);
		colors.add(color);
	}
	
	/**
	 * Groups entries by color: the first entry of a new color starts its list, and later entries
	 * of that color append to it. An entry without a color belongs to no list and is left out.
	 */
	public void addList(ArrayList<PalleteData> list) {
		for (PalleteData palleteData : list) {
			String color=palleteData.getColor();
			if (color!=null && !color.equals("") && colors.contains(color)==false) {
				ArrayList<PalleteData> tiles=new ArrayList<PalleteData>();
				tiles.add(palleteData);
				addColor(color, tiles);
			} else if (colors.contains(color)) {
				// The color was just found in colors, so this returns the stored list itself and
				// the append changes the grouping in place.
				ArrayList<PalleteData> tiles= getPalleteList(color);
				tiles.add(palleteData);
			}
		}
	}
	
	/**
	 * Returns the color of the first entry matching the tile, or null when the tile is null or
	 * nothing matches. For example, tile " a " matches an entry whose letter is "a" through the
	 * trimmed comparison, but it cannot match letterCharacter, which needs exact equality.
	 */
	public String getColor(String tile) {
		String color=null;
		ArrayList<String> sortedColors = colors;
		try {
			// Sorting a clone leaves colors in its original order, so the pairing with palleteList
			// survives. If the clone or the sort throws, the search falls back to the unsorted
			// colors.
			sortedColors = (ArrayList<String>) colors.clone();
			Collections.sort(sortedColors, new ColorOrderComparator());
		} catch (Exception e) {
			Log.e("ColorPalleteInfo", "Exception in color clone collections sort "+e.getMessage());
		}
		for (String palleteColor : sortedColors) {
			ArrayList<PalleteData> list = getPalleteList(palleteColor);
			for (PalleteData palleteData : list) {
				if (palleteData.getLetterCharacter()!=null && tile!=null && palleteData.getLetterCharacter().equals(tile)) {
					color=palleteData.getColor();
					return color;
				} else if (palleteData.getLetter()!=null && tile!=null && palleteData.getLetter().trim().equals(tile.trim())) {
					color=palleteData.getColor();
					return color;
				}
			}
		}
		return color;
	}

	/**
	 * Limits the search to one color's list. It returns null for an unknown color or when no entry
	 * matches.
	 */
	public PalleteData getColorPalleteDataForWord(String color,String tile) {
		PalleteData colorPalleteData=null;
		ArrayList<PalleteData> list = getPalleteList(color);
		if(list!=null) {
			for (PalleteData palleteData : list) {
				if (palleteData.getLetterCharacter() != null && tile != null && palleteData.getLetterCharacter().equals(tile)) {
					colorPalleteData = palleteData;
					break;
				} else if (palleteData.getLetter() != null && tile != null && palleteData.getLetter().trim().equals(tile.trim())) {
					colorPalleteData = palleteData;
					break;
				}
			}
		}
		return colorPalleteData;
	}


	/**
	 * Finds the pallete data, in any color, whose letter matches the given tile
	 *
	 */
	public PalleteData getColorPalleteDataForWord(String tile) {
		// Scans in stored order, not in ColorOrderComparator order. If a tile appears under two
		// colors, this can return a different entry than getColor would.
		for (ArrayList<PalleteData> palleteDataList :  palleteList) {
			for (PalleteData palleteData : palleteDataList) {
				if (palleteData.getLetterCharacter() != null && tile != null && palleteData.getLetterCharacter().equals(tile)) {
					return palleteData;
				} else if (palleteData.getLetter() != null && tile != null && palleteData.getLetter().trim().equals(tile.trim())) {
					return palleteData;
				}
			}
		}
		return null;
	}

	/**
	 * Finds the letter of the pallete data, in any color, that matches the given tile
	 *
	 */
	public String getColorWord(String tile) {
		// Returns the untrimmed letter of the first match, even when the match was made on
		// letterCharacter.
		for (ArrayList<PalleteData> palleteDataList :  palleteList) {
			for (PalleteData palleteData : palleteDataList) {
				if (palleteData.getLetterCharacter() != null && tile != null && palleteData.getLetterCharacter().equals(tile)) {
					return palleteData.getLetter();
				} else if (palleteData.getLetter() != null && tile != null && palleteData.getLetter().trim().equals(tile.trim())) {
					return palleteData.getLetter();
				}
			}
		}
		return null;
	}
	/**
	 * Each list is sorted with its own comparator, so the index pairing afterwards holds only if
	 * both comparators produce matching orders.
	 */
	public void sort() {
		Collections.sort(colors, new ColorComparator());
		Collections.sort(palleteList, new PalleteDataComparator() );
	}
}
