package com.calrivik.bartontiles.data;

/**
 * Numeric flags such as showSecondLetter stay ints here, while DataHolder holds the boolean forms.
 */
public class TileData {

	public int id = 0;
	public String letter;
	public String letterCharacter;
	public String color = "";
	public int procedure = 0;
	public int hidden = 0; 
	public int rowIndex=0;
	public String letter2; // second character below main letter of Tile(e.g. E)
	public String letter2Character; // second character below main letter of Tile(e.g. E)
	public String color2; // color of letter (i.e. single e vs double e)
	public int showSecondLetter = 0;
	public int rotatedAngle = 0;
	public int supportRotation = 0;
	public boolean isDoubleTapConfirmed=false;
	public int showUnderline;
	
	
}
