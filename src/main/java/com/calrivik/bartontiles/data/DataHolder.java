/*
 * Holds the mutable state of one tile: its letter, colour tags, position (x, y), row, z-order, and
 * flags such as common-area, overlay, deletable, pallete, blank and card. It also carries
 * second-letter, rotation and width settings. clone makes a shallow field-by-field copy through
 * Object.clone. Primitive fields become independent, while String fields are shared, which is
 * harmless because Strings are immutable.
 */
package com.calrivik.bartontiles.data;

public class DataHolder implements Cloneable
{
	public int id;
	public String letter;
	/**
	 * colourTag and colour2Tag start as empty strings, but letter and letter2 stay null until they
	 * are assigned.
	 */
	public String colourTag="";
	public int x;
	public int y;
	public int tag;
	public int rowIndex=0;
	public int showUnderLine;
	public boolean isInCommonArea=false;
	public boolean isSpaceNeeded=false;
	public boolean isDoubleTapConfirmed=false;
	public boolean isOverlay=false;
	public int zOrder=0;
	private boolean isCardTile=false;
	// member specific to Pallete Tiles
	private boolean isPalleteTile=false;
	private String colour2Tag = "";
	private String letter2;
	private boolean isBlankTile=false;
	private boolean showSecondLetter;
	private int rotatedAngle;
	private boolean supportRotation;
	private int tileWidth;
	
	public int getTileWidth() {
		return tileWidth;
	}
	public void setTileWidth(int tileWidth) {
		this.tileWidth = tileWidth;
	}
	
	public boolean isViewOutside = false;
	public boolean isDeletable=false;

	@Override
	public DataHolder clone()
	{
		DataHolder clone = null;
		// The class implements Cloneable, so super.clone does not throw here and the null return
		// is not reached.
		try
		{
			clone = (DataHolder) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		return clone;
	}
	public boolean isShowSecondLetter() {
		return showSecondLetter;
	}
	public void setShowSecondLetter(boolean showSecondLetter) {
		this.showSecondLetter = showSecondLetter;
	}
	public boolean isSupportRotation() {
		return supportRotation;
	}
	public void setSupportRotation(boolean supportRotation) {
		this.supportRotation = supportRotation;
	}
	public int getRotatedAngle() {
		return rotatedAngle;
	}
	public void setRotatedAngle(int rotatedAngle) {
		this.rotatedAngle = rotatedAngle;
	}
	
	public String getLetter2() {
		return letter2;
	}
	public void setLetter2(String letter2) {
		this.letter2 = letter2;
	}
	public String getColour2Tag() {
		return colour2Tag;
	}
	public void setColour2Tag(String colour2Tag) {
		this.colour2Tag = colour2Tag;
	}
	public boolean isPalleteTile() {
		return isPalleteTile;
	}
	public void setPalleteTile(boolean isPalleteTile) {
		this.isPalleteTile = isPalleteTile;
	}
	public boolean isBlankTile() {
		return isBlankTile;
	}
	public void setBlankTile(boolean isBlankTile) {
		this.isBlankTile = isBlankTile;
	}
	public boolean isCardTile()
	{
		return isCardTile;
	}
	public void setCardTile(boolean isCardTile)
	{
		this.isCardTile = isCardTile;
	}
}
