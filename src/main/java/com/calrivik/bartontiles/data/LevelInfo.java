/*
 * Holds a level's id, name and status, with the status kept as text.
 */
package com.calrivik.bartontiles.data;

public class LevelInfo {
	
	public int levelId = 0;
	public String levelName = "";
	public String status = "";
	
}
