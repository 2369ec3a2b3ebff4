package com.calrivik.bartontiles.data;

/**
 * A text label drawn on the workspace next to a word. x and y are px in the workspace; y is the
 * top of the tile-high band the text is centred in.
 */
public class Label {

	private String text = "";
	private int x;
	private int y;
	/**
	 * Set when the label has been pushed below the bottom of the workspace.
	 */
	private boolean isViewOutside = false;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setViewOutside(boolean isViewOutside) {
		this.isViewOutside = isViewOutside;
	}

}
