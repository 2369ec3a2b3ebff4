/*
 * Holds one lesson's id, level, order position, index, title, title-use flag and creation date.
 */
package com.calrivik.bartontiles.data;

public class LessonsData {
	
	public int lessonId = 0;
	public int orderPosition = 0;
	public int levelId = 0;
	public int isUseTitle = 0;
	public int lessonIndex = 0;
	public String title = "";
	public String createdDate = "";
	
}
