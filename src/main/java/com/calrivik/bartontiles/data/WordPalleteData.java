package com.calrivik.bartontiles.data;

/**
 * A pallete entry that also records the word it belongs to.
 */
public class WordPalleteData extends PalleteData {
	private int wordId;

	public void setWordId(int wordId) {
		this.wordId = wordId;
	}

}
