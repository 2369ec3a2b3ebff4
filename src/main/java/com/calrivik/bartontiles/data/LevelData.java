/*
 * Holds one level's id, product code, title, status, creation date and its availability, demo and
 * standby-area int flags.
 */
package com.calrivik.bartontiles.data;

public class LevelData {

	public int levelId = 0;
	public int isLevelAvailable = 0;
	public int isDemoLevel = 0;
	public int isShowStandbyArea = 0;
	public int status = 0;
	public String createdDate = "";
	public String productCode = "";
	public String title = "";
	
}
