/*
 * Holds one word: its text, color, owning procedure, index and row, int flags for digraphs,
 * multi-column display and labels, and an optional label. It also keeps its own ColorPallateInfo
 * and a width-to-hide value held as text.
 */
package com.calrivik.bartontiles.data;

public class WordData {

	public int id = 0;
	public String word;
	public String color;
	/**
	 * includesDigraphs and showTilesInMultipleColumns are int flags that default to 0.
	 */
	private int   includesDigraphs = 0;
	private int   showTilesInMultipleColumns = 0;
	public int procedure = 0;
	public int index = 0;
	public int rowIndex = 0;
	public int includeLabels = 0;
	
	/**
	 * Null until it is set, so a caller asking this word for its pallete must check for null
	 * first.
	 */
	private ColorPallateInfo colorPalleteInfo;
	private String label;
	/**
	 * Kept as a String; nothing here parses it into a number.
	 */
	private String widthToHide;
	
	public String getWidthToHide() {
		return widthToHide;
	}
	public void setWidthToHide(String widthToHide) {
		this.widthToHide = widthToHide;
	}
	public int getShowTilesInMultipleColumns() {
		return showTilesInMultipleColumns;
	}
	public void setShowTilesInMultipleColumns(int showTilesInMultipleColumns) {
		this.showTilesInMultipleColumns = showTilesInMultipleColumns;
	}
	public ColorPallateInfo getColorPalleteInfo() {
		return colorPalleteInfo;
	}
	public void setColorPalleteInfo(ColorPallateInfo colorPalleteInfo) {
		this.colorPalleteInfo = colorPalleteInfo;
	}
	public int getIncludesDigraphs() {
		return includesDigraphs;
	}
	public void setIncludesDigraphs(int includesDigraphs) {
		this.includesDigraphs = includesDigraphs;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	
	
	
}
