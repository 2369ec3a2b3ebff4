/*
 * Callback interface that receives the identifier string of a selected grade.
 */
package com.calrivik.bartontiles.interfaces;

public interface OnGradeSelectListener {
	
	public void onGradeSelect(String gradeId);

}
