package com.calrivik.bartontiles.data;

public class WordTileData {

	public int id = 0;
	/**
	 * letter is private and reached only through getLetter and setLetter, unlike the public
	 * letterCharacter.
	 */
	private String letter;
	public String letterCharacter;
	public String color;
	public int word = 0;
	public int index = 0;
	public int hidden = 0; // 0 = using actual tile; 1 = using common pool tile
	public int rowIndex = 0;
	public String letter2; // second character below main letter of Tile(e.g. E)
	public String letter2Character; // second character below main letter of Tile(e.g. E)
	public String color2; // color of letter (i.e. single e vs double e)
	/**
	 * Flags such as showSecondLetter and supportRotation are ints that default to 0.
	 */
	public int showSecondLetter = 0;
	public int rotatedAngle = 0;
	public int supportRotation = 0;
	public boolean isDoubleTapConfirmed=false;
	public int showUnderLine;
	
	public String getLetter() {
		return letter;
	}
	public void setLetter(String letter) {
		this.letter = letter;
	}
	
}
