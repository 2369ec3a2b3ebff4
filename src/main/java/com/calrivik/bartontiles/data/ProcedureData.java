/*
 * Holds one procedure's id, title, index, lesson and auto-pull setting, plus the ColorPallateInfo
 * that groups its pallete tiles by color. The pallete-availability flags are set from ints but
 * read back as booleans.
 */
package com.calrivik.bartontiles.data;

public class ProcedureData {
	
	public int id = 0;
	public String title = "";
	/**
	 * Null until setColorPalleteInfo is called, so callers must check before reading it.
	 */
	private ColorPallateInfo colorPalleteInfo;
	private boolean isLeftPalleteAvailable = false;
	private boolean isRightPalleteAvailable;
	public int index;
	public int autoPullWord;
	public int lesson;
	
	public ColorPallateInfo getColorPalleteInfo() {
		return colorPalleteInfo;
	}
	public void setColorPalleteInfo(ColorPallateInfo colorPalleteInfo) {
		this.colorPalleteInfo = colorPalleteInfo;
	}
	
	public boolean isLeftPalleteAvailable() {
		return isLeftPalleteAvailable;
	}
	/**
	 * Only 1 gives true; 0, 2 or -1 all give false.
	 */
	public void setLeftPalleteAvailable(int isLeftPalleteAvailable) {
		this.isLeftPalleteAvailable = (isLeftPalleteAvailable==1);
	}
	public boolean isRightPalleteAvailable() {
		return isRightPalleteAvailable;
	}
	public void setRightPalleteAvailable(int isRightPalleteAvailable) {
		this.isRightPalleteAvailable = (isRightPalleteAvailable==1);
	}
	
}
