/*
 * Response holder with a status, extra data and a nested result carrying a type.
 */
package com.dalvetra.teacher.bean;

public class ConnectionStatusEntity{

	public String status;
	public ConnectionResult result;
	public String newData;
	
	public class ConnectionResult{

		public String type;
	}
}
