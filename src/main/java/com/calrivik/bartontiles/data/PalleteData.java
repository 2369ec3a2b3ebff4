package com.calrivik.bartontiles.data;

import com.calrivik.bartontiles.app.exception.UnSupportedMethodException;

/**
 * One tile of a colour pallete (ZPROCEDUREPALLETES or ZWORDPALLETES). rowIndex is 1-based, and
 * letterCharacter is the token a word string uses for the tile while letter is the text shown.
 */
public class PalleteData {
	/**
	 * Width of a card tile in dp: half of a 64 dp tile. Card tiles are narrow tan or grey cards
	 * that lie over the other tiles on the workspace.
	 */
	private static final int CARD_TILE_WIDTH_DP = 32;

	private int index;
	private String color;
	private String letter;
	private String letterCharacter;
	private int rowIndex;
	private boolean isCardTile = false;
	private String category;

	public void setIndex(int index) {
		this.index = index;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public String getLetterCharacter() {
		return letterCharacter;
	}

	public void setLetterCharacter(String letterCharacter) {
		this.letterCharacter = letterCharacter;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public boolean isCardTile() {
		return isCardTile;
	}

	/**
	 * Only 1 (the ZISCARDTILE flag) makes this a card tile; any other value gives a plain tile.
	 */
	public void setCardTile(int isCardTile) {
		this.isCardTile = (isCardTile == 1);
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Width in px of a card tile at the given display density, e.g. 64 px at density 2.0. A plain
	 * tile has no width of its own (it takes the standard tile width), so asking for it throws.
	 */
	public int getCardTileWidth(float density) throws UnSupportedMethodException {
		if (!isCardTile) {
			throw new UnSupportedMethodException();
		}
		return Math.round(CARD_TILE_WIDTH_DP * density);
	}

}
