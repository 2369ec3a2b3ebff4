/*
 * Callback interface that receives the integer id of a clicked student name.
 */
package com.calrivik.bartontiles.interfaces;

public interface OnStudentNameClickListener {
	
	public void onStudentNameClick(int studentId);

}
