/*
 * Holds login credentials, an id and the device friendly name; the strings start empty.
 */
package com.calrivik.bartontiles.data;

public class LoginData {
	
	public int id = 0;
	public String userName = "";
	public String password = "";
	public String deviceFriendlyName = "";
}
